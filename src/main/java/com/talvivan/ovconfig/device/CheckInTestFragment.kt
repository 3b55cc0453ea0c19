/*
 * Shows the device check-in test. onCreateView injects the fragment, gets the activity's
 * DeviceSetupViewModel and ConfigViewModel, and renders each ConfigState that appState publishes.
 * updateStatus shows a failure, hands a COMPLETE result to
 * MainConfigActivity.showTestResult(false), or shows the waiting title and, for a NOT_STARTED
 * state, starts the step that the state names. When no state exists yet, the fragment starts the
 * flow with beginDeviceCheckIn.
 */
package com.talvivan.ovconfig.device

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.talvivan.ovconfig.MainConfigActivity
import com.talvivan.ovconfig.R
import com.talvivan.ovconfig.state.ConfigState
import com.talvivan.ovconfig.state.FlowStatus
import com.talvivan.ovconfig.state.FlowStep
import com.talvivan.ovconfig.viewmodel.ConfigViewModel
import com.talvivan.ovconfig.viewmodel.DeviceSetupViewModel
import com.talvivan.ovconfig.viewmodel.ViewModelFactory
import javax.inject.Inject
import timber.log.Timber

/**
 * A [Fragment] that shows the progress of the configuration workflow.
 *
 * The workflow state from [ConfigViewModel] drives the display, and [DeviceSetupViewModel]
 * runs the next workflow step.
 */
class CheckInTestFragment : Fragment() {
    /**
     * These views are looked up in onCreateView and belong to the current view only.
     */
    private lateinit var title: TextView
    private lateinit var errorMessage: TextView
    private lateinit var firmwareGroup: Group
    private lateinit var updateProgressBar: ProgressBar
    private lateinit var deviceViewModel: DeviceSetupViewModel
    private lateinit var workflowViewModel: ConfigViewModel

    @Inject
    lateinit var viewModelFactory: ViewModelFactory


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The host must be MainConfigActivity, or this cast throws ClassCastException.
        val activity = requireActivity() as MainConfigActivity
        // Injection must come before the ViewModelProvider calls, which read viewModelFactory.
        activity.configActivityComponent.inject(this)

        // Both view models are activity-scoped, so the workflow state survives this fragment being
        // recreated.
        deviceViewModel = ViewModelProvider(requireActivity(), viewModelFactory)
            .get(DeviceSetupViewModel::class.java)

        workflowViewModel = ViewModelProvider(requireActivity(), viewModelFactory)
            .get(ConfigViewModel::class.java)

        // Reuses the save-status layout, so the ids looked up below must exist in it.
        val view = inflater.inflate(R.layout.save_config_status_fragment, container, false)

        title = view.findViewById(R.id.save_status_title)
        errorMessage = view.findViewById(R.id.save_status_error)
        firmwareGroup = view.findViewById(R.id.firmware_in_progress_group)
        updateProgressBar = view.findViewById(R.id.save_status_progress_bar)

        // The same LiveData feeds the observer and the check for an existing state below.
        val status = workflowViewModel.appState

        // Null states are ignored. Each non-null state may start the next workflow step through
        // updateStatus.
        status.observe(
            viewLifecycleOwner,
            Observer {
                if (it != null) {
                    updateStatus(it)
                }
            })


        // If a state already exists, the display is rebuilt from it. Check-in is begun only when
        // no state exists yet.
        status.value?.let {
            updateStatus(it)
        }
            ?: deviceViewModel.beginDeviceCheckIn(workflowViewModel)


        return view
    }

    private fun updateStatus(status: ConfigState) {
        // A FAILURE state shows its message and hides the progress bar, and no further step is
        // started.
        if (status.callback == FlowStatus.FAILURE) {
            Timber.e("Error testing OneVue connection: ${status.message}")
            errorMessage.text = status.message
            errorMessage.visibility = View.VISIBLE
            updateProgressBar.visibility = View.GONE
        } else {
            // COMPLETE hands over to the activity with false, where NtpTestFragment passes true to
            // the same call.
            when (status.result) {
                FlowStep.COMPLETE -> {
                    (requireActivity() as MainConfigActivity).showTestResult(false)
                }
                else -> {
                    title.setText(getString(R.string.waiting_for_check_in))
                    firmwareGroup.visibility = View.GONE
                }
            }
            // A step starts only for a state that is NOT_STARTED and not COMPLETE. The result must
            // be non-null here, or the !! throws.
            if (status.callback == FlowStatus.NOT_STARTED && status.result != FlowStep.COMPLETE) {
                // Start the next step in the workflow
                deviceViewModel.runWorkflowStep(status.result!!)
            }
        }
    }
}
