/*
 * Holds the current configuration flow state in LiveData for the UI to observe. applyOptions
 * creates a fresh state from the factory. setStatus and stop change that same object in place and
 * then reassign it so observers are notified, and reset clears it to null.
 */
package com.talvivan.ovconfig.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talvivan.ovconfig.state.ConfigState
import com.talvivan.ovconfig.state.ConfigStateFactory
import com.talvivan.ovconfig.state.FlowStatus

class ConfigViewModel(application: Application) : AndroidViewModel(application) {
    private var busy = false
    private var configured = false
    private val state: MutableLiveData<ConfigState> = MutableLiveData()

    val appState: LiveData<ConfigState> get()  = state

    fun reset() {
        this.state.value = null
    }

    fun stop() {
        if (!busy) {
            val currState = state.value
            currState?.let {
                it.callback = FlowStatus.NOT_STARTED
                it.reset()
            }

            // Reassigning the same object is what makes LiveData notify observers of the in-place
            // change.
            state.value = currState
        }
    }

    fun applyOptions(
            isEdit: Boolean,
            runRequest: Boolean,
            firmwareUpdate: Boolean,
            isNtpUpdate: Boolean,
            isCheckin: Boolean
    ) {
        busy = false
        configured = true
        state.value =
                ConfigStateFactory.getInstance(
                        isEdit,
                        runRequest,
                        firmwareUpdate,
                        isNtpUpdate,
                        isCheckin
                )
    }

    fun setStatus(status: FlowStatus, message: String?) {
        val currState = state.value
        currState?.let {
            it.callback = status
            // A null or empty message keeps the previous one, so a status change alone does not
            // wipe the text.
            if (!message.isNullOrEmpty()) {
                it.message = message
            }
        }

        state.value = currState
    }
}
