/*
 * Shows the NTP server test, using the same layout and the same two activity-scoped view models as
 * the check-in screen. onCreateView injects the fragment, observes ConfigViewModel.appState, and
 * either renders the state already present or, when there is none, starts the flow with
 * beginNtpUpdate. showResult shows a failure, hands COMPLETE to
 * MainConfigActivity.showTestResult(true), or shows the pending title. For a NOT_STARTED state it
 * asks the user through a dialog first, and the step runs only when that dialog is dismissed.
 */
package com.talvivan.ovconfig.device

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.talvivan.ovconfig.MainConfigActivity
import com.talvivan.ovconfig.R
import com.talvivan.ovconfig.state.ConfigState
import com.talvivan.ovconfig.state.FlowStatus
import com.talvivan.ovconfig.state.FlowStep
import com.talvivan.ovconfig.viewmodel.DeviceSetupViewModel
import com.talvivan.ovconfig.viewmodel.ViewModelFactory
import com.talvivan.ovconfig.viewmodel.ConfigViewModel
import javax.inject.Inject
import timber.log.Timber

/**
 * Its only state of its own is dialogShown; everything else comes from the view models each time
 * the view is created.
 */
class NtpTestFragment : Fragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var titleView: TextView
    private lateinit var errorMessageView: TextView
    private lateinit var inProgressGroup: Group
    private lateinit var progressBar: ProgressBar
    private lateinit var deviceViewModel: DeviceSetupViewModel
    private lateinit var workflowViewModel: ConfigViewModel
    /**
     * Lives as long as the fragment instance, not its view: a view rebuilt on the same instance
     * won't show the dialog again, while a new instance will.
     */
    private var dialogShown = false

    /**
     * Checked in order: a failure wins, then a COMPLETE result hands off to the result screen, and
     * anything else is still pending.
     */
    private fun showResult(status: ConfigState) {
        if(status.callback == FlowStatus.FAILURE) {
            Timber.e("Error testing NTP Servers: ${status.message}")
            // The message is shown as given, so a null message leaves the error view empty.
            errorMessageView.text = status.message
            errorMessageView.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
        }
        else if(status.result == FlowStep.COMPLETE) {
            (requireActivity() as MainConfigActivity).showTestResult(true)
        }
        else {
            titleView.text = getString(R.string.checking_ntp_server_update)
            // Only NOT_STARTED shows the dialog, once. Dismissing it, by OK or any other way, runs
            // the step, so the step waits for the user. status.result!! throws if result is null.
            if(status.callback == FlowStatus.NOT_STARTED && !dialogShown) {
                dialogShown = true
                AlertDialog.Builder(requireContext())
                    .setTitle(R.string.ntp_update_title)
                    .setMessage(R.string.ntp_update_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .setOnDismissListener { deviceViewModel.runWorkflowStep(status.result!!) }
                    .show()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        (requireActivity() as MainConfigActivity).configActivityComponent.inject(this)

        // Scoped to the activity, so the workflow state outlives this fragment's view and
        // instance.
        deviceViewModel = ViewModelProvider(
            requireActivity(),
            viewModelFactory
        )[DeviceSetupViewModel::class.java]

        workflowViewModel = ViewModelProvider(
            requireActivity(),
            viewModelFactory
        )[ConfigViewModel::class.java]

        val view = inflater.inflate(
            R.layout.save_config_status_fragment, container, false
        )

        titleView = view.findViewById(R.id.save_status_title);
        errorMessageView = view.findViewById(R.id.save_status_error);
        inProgressGroup = view.findViewById(R.id.firmware_in_progress_group);
        progressBar = view.findViewById(R.id.save_status_progress_bar);

        val state = workflowViewModel.appState
        // Bound to viewLifecycleOwner, so updates stop with the view. Null states are skipped.
        state.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            showResult(it)
        }

        // Nothing reported yet, so the workflow is started
        state.value?.let {
            // A state that is already present is rendered right away, as well as through the
            // observer; dialogShown keeps its dialog from showing twice.
            showResult(it)
        } ?: deviceViewModel.beginNtpUpdate(workflowViewModel)

        return view;
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
