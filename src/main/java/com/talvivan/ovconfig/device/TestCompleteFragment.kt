/*
 * Builds the end screen shown after a device test, in one of three modes chosen by two boolean
 * arguments: a status check, a finished NTP test, or another finished test. newInstance stores the
 * flags under the fragment's keys and onAttach reads them back, so they are set before
 * onCreateView builds the view. In status-check mode the screen lists the device's status log and
 * offers device configuration. Otherwise it offers further tests, each of which resets the shared
 * workflow view model before the activity moves on. Both view models are scoped to the hosting
 * activity.
 */
package com.talvivan.ovconfig.device

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.talvivan.ovconfig.MainConfigActivity
import com.talvivan.ovconfig.R
import com.talvivan.ovconfig.viewmodel.DeviceSetupViewModel
import com.talvivan.ovconfig.viewmodel.ViewModelFactory
import com.talvivan.ovconfig.viewmodel.ConfigViewModel
import com.talvivan.ovconfigbluetooth.model.xr.AntennaConstants
import com.talvivan.ovconfigbluetooth.model.xr.XRDeviceConfig
import javax.inject.Inject

class TestCompleteFragment : Fragment() {

    /**
     * Set from the arguments in onAttach and read only while the view is built, so changing it
     * afterwards has no effect on the screen.
     */
    private var ntpTest = false
    val ntpTestKey = "ntp_test"
    private var statusCheck = false
    val statusCheckKey = "status_check"

    private lateinit var deviceViewModel: DeviceSetupViewModel
    private lateinit var workflowViewModel: ConfigViewModel
    @Inject lateinit var viewModelFactory: ViewModelFactory

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(
            R.layout.test_complete_fragment,
            container,
            false
        )
        (requireActivity() as MainConfigActivity).configActivityComponent.inject(this)
        // Injection must run first because the factory is lateinit. Passing the activity as owner
        // returns the same instances that other fragments of that activity use.
        deviceViewModel = ViewModelProvider(requireActivity(), viewModelFactory)[DeviceSetupViewModel::class.java]
        workflowViewModel = ViewModelProvider(requireActivity(), viewModelFactory)[ConfigViewModel::class.java]

        if (ntpTest) {
            val message =  rootView.findViewById<TextView>(R.id.test_finished_title)
            message.text = getString(R.string.ntp_test_finished)

        }
        // Status-check mode takes precedence over the NTP flag. If both flags are true, this title
        // replaces the NTP title set above, and the button layout below follows the status-check
        // branch.
        if (statusCheck) {
            val message =  rootView.findViewById<TextView>(R.id.test_finished_title)
            message.text = getString(R.string.current_status_title)
            val config = deviceViewModel.getDeviceConfig().value
            // A null or non-XR config yields an empty message. Because that differs from the OK
            // string, the empty text is still coloured red below.
            val statusMessage =  when (config is XRDeviceConfig) {
                true -> {
                    val log = (config as XRDeviceConfig).statusLog
                    if (log.isNullOrEmpty()) {
                        getString(R.string.ok)
                    } else {
                        // Only the first ten log entries are shown
                        val nMessages = 10
                        // Each entry becomes one line ending in a newline, so the text ends with a
                        // trailing break. For example, a log of 12 entries produces 10 lines and
                        // the last 2 are dropped.
                        buildString {
                            for((i,status) in log.withIndex()) {
                                if (i >= nMessages) {
                                   break
                                }
                                val statusCode = status.code
                                // A null code and any code not listed here both map to the
                                // unknown-error text, so several entries can show the same line.
                                val errorResource =  when (statusCode) {
                                    null -> R.string.unknown_error
                                    AntennaConstants.TIME_SYNC_FAILURE -> R.string.time_sync_failure
                                    AntennaConstants.BAD_OUTPUT_POWER -> R.string.bad_ouput_power_error
                                    AntennaConstants.PLL_UNLOCKED -> R.string.pll_unlocked_error
                                    AntennaConstants.VSWR_ERROR -> R.string.vswr_error
                                    AntennaConstants.INVALID_GPS_TIME -> R.string.invalid_gps_time_error
                                    AntennaConstants.PPS_NOT_PRESENT -> R.string.pps_not_present_error
                                    AntennaConstants.GPS_CONNECTION_ERROR -> R.string.gps_connection_error
                                    AntennaConstants.MASTER_TIME_SYNC_ERROR -> R.string.master_time_sync_error
                                    AntennaConstants.BAD_GPS_DATE -> R.string.bad_gps_date_error
                                    AntennaConstants.RADIO_PPS_NOT_SYNCED -> R.string.radio_pps_not_synced_error
                                    else -> R.string.unknown_error
                                }
                                val error =  getString(errorResource)
                                append(error)
                                append("\n")
                            }
                        }
                    }
                }
                false -> ""
            }
            val explanationMessage = rootView.findViewById<TextView>(R.id.test_finished_message)
            explanationMessage.text = statusMessage
            // Red is applied by comparing against the localized OK string, so only an empty or
            // missing log keeps the default colour.
            if (statusMessage != getString(R.string.ok)) {
                val red = ContextCompat.getColor(requireContext(), R.color.medium_red)
                explanationMessage.setTextColor(red)
            }
            val checkOVButton = rootView.findViewById<MaterialButton>(R.id.test_success_check_ov_connection)
            checkOVButton.visibility = View.GONE
            val diagnosticsTitle = rootView.findViewById<TextView>(R.id.diagnostics_title)
            diagnosticsTitle.visibility = View.GONE
            // In this mode the NTP button is reused with a new label and a new action, so its NTP
            // click handler from the other branch is never attached.
            val configureOptionButton = rootView.findViewById<MaterialButton>(R.id.test_success_check_ntp_servers)
            configureOptionButton.text = getString(R.string.configure_device_option)
            configureOptionButton.setOnClickListener {
                (requireActivity() as MainConfigActivity).showNetworkProfile()
            }
        } else {
            val ovTestButton =
                rootView.findViewById<MaterialButton>(R.id.test_success_check_ov_connection)
            // The connection-test button stays visible only after an NTP test on a device that is
            // not yet registered. In every other case it is hidden.
            if (ntpTest) {
                if (deviceViewModel.isDeviceRegistered()) {
                    ovTestButton.visibility = View.GONE
                }
            } else {
                ovTestButton.visibility = View.GONE
            }
            // The workflow state is reset before navigating, so the next test starts from a clean
            // state. The NTP button below follows the same order.
            ovTestButton.setOnClickListener {
                workflowViewModel.reset()
                (requireActivity() as MainConfigActivity).showCheckInTest()
            }



            val ntpTestButton =
                rootView.findViewById<MaterialButton>(R.id.test_success_check_ntp_servers)
            if (ntpTest) {
                ntpTestButton.visibility = View.GONE
            }
            ntpTestButton.setOnClickListener {
                workflowViewModel.reset()
                (requireActivity() as MainConfigActivity).showNtpTest()
            }
        }



        val closeButton = rootView.findViewById<MaterialButton>(R.id.test_finished_button)
        closeButton.setOnClickListener {
            (requireActivity() as MainConfigActivity).exitApp()
        }

        val anotherDeviceButton = rootView.findViewById<MaterialButton>(R.id.test_another_device_button)
        // The tag must not be null, so this fragment has to be added with a tag. Otherwise the
        // click throws.
        anotherDeviceButton.setOnClickListener {
            (requireActivity() as MainConfigActivity).navigateBackTo(tag!!)
        }

        return rootView
    }

    /**
     * The keys are instance properties, and they match the ones newInstance used because every
     * instance holds the same literals. A missing key reads as false.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.let {
            ntpTest = it.getBoolean(ntpTestKey)
        }
        arguments?.let {
            statusCheck = it.getBoolean(statusCheckKey)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {
        fun newInstance(ntpTest: Boolean, statusCheck: Boolean): TestCompleteFragment {
            // The apply receiver is the new fragment, which lets the companion reach its instance
            // key properties.
            return TestCompleteFragment().apply {
                val args = Bundle()
                args.putBoolean(ntpTestKey, ntpTest)
                args.putBoolean(statusCheckKey, statusCheck)
                arguments = args
            }
        }
    }

}
