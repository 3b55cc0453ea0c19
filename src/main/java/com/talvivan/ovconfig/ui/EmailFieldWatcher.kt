package com.talvivan.ovconfig.ui

import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.widget.EditText

class EmailFieldWatcher(
        val listener: Listener?
) : TextWatcher, View.OnFocusChangeListener {
    interface Listener {
        fun onEmailValidated(valid: Boolean)
    }

    private var valid = false
    /**
     * Handler() uses the constructing thread's looper, so build the watcher on the main thread.
     */
    private val handler = Handler()
    private val validationTask: Runnable =
            object : Runnable {
                override fun run() {
                    // Reads valid when the task runs, not when it was posted.
                    listener?.onEmailValidated(valid)
                }
            }

    override fun afterTextChanged(s: Editable) {
        if (!TextUtils.isEmpty(s) && Patterns.EMAIL_ADDRESS.matcher(s).matches()) {
            valid = true
            // A valid address is reported at once; onTextChanged, which runs first, already
            // removed any delayed report.
            handler.post(validationTask)
        } else {
            // Wait for a while in case the user is still typing the value in.
            valid = false
            handler.postDelayed(validationTask, 1500L)
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // Intentionally Blank
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Cancel validation events while the user is still typing.
        handler.removeCallbacks(validationTask)
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (!hasFocus) {
            val edittext = v as EditText
            // A non-empty field leaving focus keeps whatever report is pending.
            if (edittext.text.toString().isEmpty()) {
                // If losing focus with empty field mark as invalid straight away.
                valid = false
                handler.post(validationTask)
            }
        }
    }
}
