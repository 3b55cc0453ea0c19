/*
 * Turns each ConfigState emitted by ConfigViewModel.appState into screen updates in updateUi. The
 * step sets the title and the firmware group, and a NOT_STARTED status makes
 * DeviceSetupViewModel.runWorkflowStep start that step. As the view models emit the next state
 * after each run, the flow advances step by step until COMPLETE hands over to MainConfigActivity.
 * NTP_UPDATE starts only when its warning dialog is dismissed, and FAILURE shows the error with
 * exit and restart buttons. Both view models are activity-scoped, and dialogShown is kept in the
 * saved state.
 */
package com.talvivan.ovconfig.device

import timber.log.Timber
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.talvivan.ovconfig.MainConfigActivity
import com.talvivan.ovconfig.R
import com.talvivan.ovconfig.state.ConfigState
import com.talvivan.ovconfig.state.FlowStatus
import com.talvivan.ovconfig.state.FlowStep
import com.talvivan.ovconfig.viewmodel.ConfigViewModel
import com.talvivan.ovconfig.viewmodel.DeviceSetupViewModel
import com.talvivan.ovconfig.viewmodel.ViewModelFactory
import javax.inject.Inject

/*
 * This class runs the workflow steps for the device configuration.  The state machine
 * for the device configuration resides in the ConfigViewModel.
 *
 * Each time a step transitions, we will try to run the next step until we reach the
 * COMPLETE state.
 */
class SaveConfigStatusFragment : Fragment() {
    /**
     * Filled in onCreateView, which must happen before either view model is looked up.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var title:TextView
    private lateinit var errorMessage:TextView
    private lateinit var logMessage:TextView
    private lateinit var firmwareGroup:Group
    private lateinit var updateProgressBar: ProgressBar
    private lateinit var exitButton: MaterialButton
    private lateinit var restartConfigButton:MaterialButton
    private lateinit var deviceViewModel: DeviceSetupViewModel
    private lateinit var workflowViewModel:ConfigViewModel

    /**
     * Only ever set to true here and restored in onCreateView, so the NTP dialog appears at most
     * once across recreations.
     */
    private var dialogShown = false                     //Saved with the instance state
    private val dialogShownKey = "dialog_shown"

    //Check the automation state to see if we need to re-run the last workflow step
    private fun updateUi(config: ConfigState?) {
        if (config != null) {
            when (config.callback) {
                // FAILURE is handled whatever the step: the message is shown, the progress bar and
                // firmware group are hidden, and no further step is started.
                FlowStatus.FAILURE -> {
                    Timber.e("Error configuring device: ${config.message}")
                    errorMessage.text = config.message
                    errorMessage.visibility = View.VISIBLE
                    updateProgressBar.visibility = View.GONE
                    exitButton.visibility = View.VISIBLE
                    restartConfigButton.visibility = View.VISIBLE
                    firmwareGroup.visibility = View.GONE
                }
                else -> {
                    // ntpWarning is true only for NTP_UPDATE; it blocks the automatic start below,
                    // so that step is started by the dialog's dismissal instead.
                    val ntpWarning = when (config.result) {
                        FlowStep.ADD_DEVICE      -> {
                            title.text = getString(R.string.adding_device_to_ov)
                            false
                        }
                        FlowStep.WRITE_CONFIG    -> {
                            title.text = getString(R.string.saving_device_config)
                            false
                        }
                        FlowStep.DEVICE_CHECKIN  -> {
                            title.text = getString(R.string.waiting_for_check_in)
                            // Hides the firmware progress group that FIRMWARE_UPDATE shows.
                            firmwareGroup.visibility = View.GONE
                            false
                        }
                        FlowStep.EDIT_DEVICE     -> {
                            title.text = getString(R.string.updating_device_on_ov)
                            false
                        }
                        FlowStep.NTP_UPDATE      -> {
                            title.text = getString(R.string.checking_ntp_server_update)
                            // Only a NOT_STARTED emission shows the dialog, and only once, so a
                            // repeated emission or later status changes do not show it again.
                            if (config.callback == FlowStatus.NOT_STARTED && !dialogShown) {
                                dialogShown = true
                                // Worked case: the first NTP_UPDATE state with NOT_STARTED shows
                                // the dialog; a repeat of that state after the flag is set neither
                                // shows it nor runs the step, since ntpWarning is still true.
                                displayNtpUpdateWarning(config)
                            }
                            true
                        }
                        FlowStep.FIRMWARE_UPDATE -> {
                            title.text = getString(R.string.updating_firmware)
                            firmwareGroup.visibility = View.VISIBLE
                            false
                        }
                        // COMPLETE only notifies the activity and is excluded from the automatic
                        // start below.
                        FlowStep.COMPLETE        -> {
                            (requireActivity() as MainConfigActivity).onConfigurationComplete()
                            false
                        }
                        else                     -> {
                            false
                        }
                    }
                    if (!ntpWarning) {
                        val step = config.result
                        // Only a NOT_STARTED status starts a step; any other status only updates
                        // the title. The step must be non-null here or the !! throws.
                        if (config.callback == FlowStatus.NOT_STARTED && step != FlowStep.COMPLETE) {
                            deviceViewModel.runWorkflowStep(step!!)
                        }
                    }
                }
            }
        }
    }

    private fun displayNtpUpdateWarning(config:ConfigState) {
        val ntpDialogBuilder = AlertDialog.Builder(requireContext())
        with (ntpDialogBuilder) {
            setTitle(R.string.ntp_update_title)
            setMessage(R.string.ntp_update_message)
            setPositiveButton(android.R.string.ok, null)  //onDismiss listener will start the next step
            setOnDismissListener(object: DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface?) {
                    // Runs on any dismissal, whether by OK, back or a tap outside, using the step
                    // from the state that opened the dialog.
                    deviceViewModel.runWorkflowStep(config.result!!)
                }
            })
            show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (requireActivity() as MainConfigActivity).configActivityComponent.inject(this)
        // Both view models come from the activity's store, so the workflow state outlives this
        // fragment's view and is found again on recreation.
        deviceViewModel = ViewModelProvider(requireActivity(),viewModelFactory).get(DeviceSetupViewModel::class.java)
        workflowViewModel = ViewModelProvider(requireActivity(),viewModelFactory).get(ConfigViewModel::class.java)

        // Restores the flag so a recreated fragment does not repeat the NTP dialog.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(dialogShownKey)) {
                dialogShown = savedInstanceState.getBoolean(dialogShownKey)
            }
        }
        return inflater.inflate(R.layout.save_config_status_fragment, container, false).apply {
            title = findViewById(R.id.save_status_title)
            errorMessage = findViewById(R.id.save_status_error)
            logMessage = findViewById(R.id.save_status_log_message)

            exitButton = findViewById<MaterialButton>(R.id.error_finish_button)
            exitButton.setOnClickListener {
                (requireActivity() as MainConfigActivity).exitApp()
            }

            restartConfigButton = findViewById<MaterialButton>(R.id.error_next_device_button)
            // Returns to this fragment's own back-stack entry by tag, so the fragment must have
            // been added with a tag or the !! throws.
            restartConfigButton.setOnClickListener {
                (requireActivity() as MainConfigActivity).navigateBackTo(this@SaveConfigStatusFragment.tag!!)
            }

            //Warning for firmware update
            findViewById<TextView>(R.id.firmware_update_warning).also {
                // Parsed as HTML so the character entities and <br/> line breaks render in the
                // TextView.
                it.text = Html.fromHtml("&#9;&#8226; Do not power off the connected device.<br/>" +
                        "&#9;&#8226; Do not exit this application.<br/>" +
                        "&#9;&#8226; Do not power down your phone/tablet.<br/>" +
                        "&#9;&#8226; Please wait.<br/>" +
                        "&#9;&#8226; A new screen will appear when the operation has been completed<br/>"
                )
            }
            updateProgressBar = findViewById(R.id.save_status_progress_bar)
            firmwareGroup = findViewById(R.id.firmware_in_progress_group)

            //Show log and error messages
            deviceViewModel.getLogMessage().observe(viewLifecycleOwner, Observer<String?> { message ->
                logMessage.text = message
                // Each message replaces the previous one, and these observers never hide the views
                // again.
                logMessage.visibility = View.VISIBLE
            })
            deviceViewModel.getErrorMessage().observe(viewLifecycleOwner, Observer<String?> { message ->
                errorMessage.text = message
                errorMessage.visibility = View.VISIBLE
            })

            //Each new workflow state updates the UI and may start the next step
            val flowState = workflowViewModel.appState
            // Bound to the view lifecycle, so the observer is removed with the view and receives
            // the latest state again when a new view starts.
            flowState.observe(viewLifecycleOwner, Observer<ConfigState> { state ->
                updateUi(state)
            })

            // Each true value schedules a reconnect dialog 243 * 1000 ms, that is 243 seconds,
            // later; the context check makes it do nothing if the fragment is no longer attached
            // by then.
            deviceViewModel.getBusyState().observe(viewLifecycleOwner, { firmwareUpdateStarted ->
                if (firmwareUpdateStarted) {
                    Handler().postDelayed(object:Runnable {
                        override fun run() {
                            if (this@SaveConfigStatusFragment.context != null) {
                                val dialog = AlertDialog.Builder(requireContext())
                                with(dialog) {
                                    setTitle(R.string.firmware_reconnect_title)
                                    setMessage(R.string.firmware_reconnect_message)
                                    setPositiveButton(android.R.string.ok, null)
                                    show()
                                }
                            }
                        }
                    }, 243 * 1000L)
                }
            })

            //Resume from the current state, or attach the workflow if there is none
            val currentState = flowState.value
            // When appState already holds a state, as after recreation, the UI is rebuilt from it
            // at once; otherwise attachWorkflow is called with the workflow view model.
            if (currentState != null) updateUi(currentState) else deviceViewModel.attachWorkflow(workflowViewModel)
        }
    }

    /**
     * Saving the flag lets dialogShown survive configuration changes and process recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(dialogShownKey, dialogShown)
        super.onSaveInstanceState(outState)
    }

    /**
     * Adds nothing to the superclass; observers tied to viewLifecycleOwner are removed by the
     * lifecycle itself.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
