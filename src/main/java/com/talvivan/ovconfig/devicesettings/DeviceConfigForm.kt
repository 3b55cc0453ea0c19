/*
 * Fills a device settings form from a device configuration and writes the user's choices back into
 * it. showDeviceDetails binds the spinners and NTP inputs, gives them adapters, then restores
 * selections from the config when it is an XRDeviceConfig. updateTimeZone later reads those same
 * views, along with the firmware list kept from the first call, to pick a firmware in the view
 * model and to write time zone, DST, time source, NTP and display color values into the config.
 * The view fields are lateinit, so updateTimeZone must only run after showDeviceDetails. Spinner
 * positions map to device constants the same way in both directions.
 */
package com.talvivan.ovconfig.devicesettings

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.talvivan.ovconfig.R
import com.talvivan.ovconfig.device.DeviceViewPresenter
import com.talvivan.ovconfig.device.FirmwareAdapter
import com.talvivan.ovconfig.model.Account
import com.talvivan.ovconfig.model.AvailableFirmware
import com.talvivan.ovconfig.model.TimeZone
import com.talvivan.ovconfig.viewmodel.DeviceSetupViewModel
import com.talvivan.ovconfigbluetooth.model.DeviceConfig
import com.talvivan.ovconfigbluetooth.model.xr.AntennaConstants
import com.talvivan.ovconfigbluetooth.model.xr.XRDeviceConfig

class DeviceConfigForm: DeviceViewPresenter {

    /**
     * Set from the config passed to showDeviceDetails and stays null for any other DeviceConfig
     * type, in which case every restore step below is skipped and each spinner keeps its default
     * position.
     */
    private var xrConfig: XRDeviceConfig? = null
    private lateinit var timeSourceSpinner: Spinner
    private lateinit var displayModeSpinner: Spinner
    private lateinit var timeColorSpinner: Spinner
    private lateinit var dateColorSpinner: Spinner
    private lateinit var timerColorSpinner: Spinner
    private lateinit var firmwareSpinner: Spinner
    private lateinit var ntpOneLayout: TextInputLayout
    private lateinit var ntpOneInput: TextInputEditText
    private lateinit var ntpTwoLayout: TextInputLayout
    private lateinit var ntpTwoInput: TextInputEditText
    private lateinit var ntpThreeLayout: TextInputLayout
    private lateinit var ntpThreeInput: TextInputEditText
    private lateinit var firmwareAdapter: FirmwareAdapter
    /**
     * Kept from showDeviceDetails so updateTimeZone can index into the full list rather than only
     * reading the spinner's selected item.
     */
    private var availableFirmware: List<AvailableFirmware>? = null

    override fun showDeviceDetails(
        view: View,
        deviceConfig: DeviceConfig,
        context: Context,
        isManualTimeEnabled: Boolean,
        availableFirmware: List<AvailableFirmware>,
        account: Account?,
        deviceInfoTextView: TextView?
    ) {
        xrConfig = deviceConfig as? XRDeviceConfig
        this.availableFirmware = availableFirmware
        timeSourceSpinner = view.findViewById(R.id.time_source_spinner)
        displayModeSpinner = view.findViewById(R.id.display_mode_spinner)
        timeColorSpinner = view.findViewById(R.id.time_color_spinner)
        dateColorSpinner = view.findViewById(R.id.date_color_spinner)
        timerColorSpinner = view.findViewById(R.id.timer_color_spinner)
        firmwareSpinner = view.findViewById(R.id.info_board_fw_spinner)
        ntpOneLayout = view.findViewById(R.id.ib_ntp_one_layout)
        ntpOneInput = view.findViewById(R.id.ib_ntp_one_input)
        ntpTwoLayout = view.findViewById(R.id.ib_ntp_two_layout)
        ntpTwoInput = view.findViewById(R.id.ib_ntp_two_input)
        ntpThreeLayout = view.findViewById(R.id.ib_ntp_three_layout)
        ntpThreeInput = view.findViewById(R.id.ib_ntp_three_input)
        val connManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connManager.activeNetworkInfo
        // With no active network, or one that is neither connected nor connecting, no adapter is
        // set on the firmware spinner, so in updateTimeZone its selectedItem is null and its
        // selected position is not 1.
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting) {
            val firmwareLabel: TextView = view.findViewById(R.id.info_board_fw_label)
            val firmwareMsg: TextView =
                view.findViewById(R.id.info_board_fw_no_internet_message)
            firmwareSpinner.visibility = View.GONE
            firmwareLabel.visibility = View.GONE
            firmwareMsg.visibility = View.VISIBLE
        } else {
            firmwareAdapter = FirmwareAdapter(context, availableFirmware)
            firmwareSpinner.adapter = firmwareAdapter
        }
        val displayModeAdapter = ArrayAdapter(
            context,
            android.R.layout.simple_spinner_item,
            context.resources.getStringArray(R.array.display_modes)
        )
        displayModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        displayModeSpinner.adapter = displayModeAdapter
        // Passing false sets a default without animation before any stored value is applied
        // further down.
        displayModeSpinner.setSelection(0, false)

        val colorAdapter = ArrayAdapter(
            context,
            android.R.layout.simple_spinner_item,
            context.resources.getStringArray(R.array.xr_color_options)
        )
        colorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // One adapter backs all three color spinners, so each offers the same entries in the same
        // order, which the white, red and green positions used below rely on.
        timeColorSpinner.adapter = colorAdapter
        dateColorSpinner.adapter = colorAdapter
        timerColorSpinner.adapter = colorAdapter
        timeColorSpinner.setSelection(0, false)
        timerColorSpinner.setSelection(0, false)
        dateColorSpinner.setSelection(0, false)
        // The list always holds exactly two entries: position 0 is transmitter time and position 1
        // is one of the two labels chosen below.
        val timeSourceList = ArrayList<String>()
        timeSourceList.add(context.getString(R.string.transmitter_time))
        // The second entry's label depends on isManualTimeEnabled, but either label saves as
        // NTP_MODE.
        if (isManualTimeEnabled) {
            timeSourceList.add(context.getString(R.string.manual_ntp_time))
        } else {
            timeSourceList.add(context.getString(R.string.one_vue_time))
        }
        val timeSourceAdapter = ArrayAdapter(
            context,
            android.R.layout.simple_spinner_item,
            timeSourceList.toTypedArray()
        )
        timeSourceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        timeSourceSpinner.adapter = timeSourceAdapter
        timeSourceSpinner.setSelection(0, false)
        // Hidden up front so the form starts in the transmitter time state; the listener below
        // shows them again.
        ntpOneLayout.visibility = View.GONE
        ntpTwoLayout.visibility = View.GONE
        ntpThreeLayout.visibility = View.GONE
        // NTP server fields are shown only for the second time source entry
        timeSourceSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                selectedItemView: View?,
                position: Int,
                id: Long
            ) {
                // Position 0 is the transmitter time entry; with only two entries, any other
                // position is 1, which shows all three layouts.
                if (position == 0) {
                    ntpOneLayout.visibility = View.GONE
                    ntpTwoLayout.visibility = View.GONE
                    ntpThreeLayout.visibility = View.GONE
                } else {
                    ntpOneLayout.visibility = View.VISIBLE
                    ntpTwoLayout.visibility = View.VISIBLE
                    ntpThreeLayout.visibility = View.VISIBLE
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        // The listener is attached before this step so that choosing position 1 here makes the NTP
        // fields visible, which updateTimeZone checks before saving them. A null time source
        // leaves position 0 selected.
        if (xrConfig?.timeSource != null) {
            if (xrConfig?.timeSource != AntennaConstants.NTP_MODE) {
                timeSourceSpinner.setSelection(0)
            } else {
                timeSourceSpinner.setSelection(1)
            }
        }
        // Only the first firmware entry is ever preselected, and only when the spinner is showing,
        // which rules out the offline case.
        if (xrConfig?.packageFirmwareVersion != null && availableFirmware.isNotEmpty()) {
            if (firmwareSpinner.visibility == View.VISIBLE) {
                firmwareSpinner.setSelection(0)
            }
        }
        if (xrConfig?.displayConfigTimeFormat != null) {
            // The stored time format is used directly as the spinner position: a stored 2 selects
            // the third entry of the display modes array, and updateTimeZone writes the position
            // back unchanged.
            displayModeSpinner.setSelection(xrConfig?.displayConfigTimeFormat!!, false)
        }
        if (xrConfig?.displayConfigDateColor != null) {
            // Mask to position: WHITE_MASK is 0, RED_MASK is 1, GREEN_MASK is 2; any other value
            // leaves the default of 0.
            if (xrConfig?.displayConfigDateColor == AntennaConstants.WHITE_MASK) {
                dateColorSpinner.setSelection(0, false)
            } else if (xrConfig?.displayConfigDateColor == AntennaConstants.RED_MASK) {
                dateColorSpinner.setSelection(1, false)
            } else if (xrConfig?.displayConfigDateColor == AntennaConstants.GREEN_MASK) {
                dateColorSpinner.setSelection(2, false)
            }
        }
        if (xrConfig?.displayConfigTimeColor != null) {
            // Same mask to position mapping as the date color.
            if (xrConfig?.displayConfigTimeColor == AntennaConstants.WHITE_MASK) {
                timeColorSpinner.setSelection(0, false)
            } else if (xrConfig?.displayConfigTimeColor == AntennaConstants.RED_MASK) {
                timeColorSpinner.setSelection(1, false)
            } else if (xrConfig?.displayConfigTimeColor == AntennaConstants.GREEN_MASK) {
                timeColorSpinner.setSelection(2, false)
            }
        }
        if (xrConfig?.displayConfigTimerColor != null) {
            // Same mask to position mapping as the date color.
            if (xrConfig?.displayConfigTimerColor == AntennaConstants.WHITE_MASK) {
                timerColorSpinner.setSelection(0, false)
            } else if (xrConfig?.displayConfigTimerColor == AntennaConstants.RED_MASK) {
                timerColorSpinner.setSelection(1, false)
            } else if (xrConfig?.displayConfigTimerColor == AntennaConstants.GREEN_MASK) {
                timerColorSpinner.setSelection(2, false)
            }
        }
        // With manual time, the device's stored servers fill editable inputs. Otherwise the inputs
        // are disabled and show the account's servers, and because updateTimeZone saves whatever
        // the inputs hold when they are visible, choosing position 1 then writes the account
        // servers into the config.
        if (isManualTimeEnabled) {
            if (xrConfig?.ntpServer1 != null) {
                ntpOneInput.setText(xrConfig?.ntpServer1)
            }
            if (xrConfig?.ntpServer2 != null) {
                ntpTwoInput.setText(xrConfig?.ntpServer2)
            }
            if (xrConfig?.ntpServer3 != null) {
                ntpThreeInput.setText(xrConfig?.ntpServer3)
            }
            // The display group is shown only in manual time mode; if it contains the display
            // spinners, their visibility checks in updateTimeZone skip saving them while it is
            // hidden.
            view.findViewById<Group>(R.id.display_group_props).visibility = View.VISIBLE
        } else {
            ntpOneInput.isEnabled = false
            ntpOneInput.setText(account?.ntpServerOne)
            ntpTwoInput.isEnabled = false
            ntpTwoInput.setText(account?.ntpServerTwo)
            ntpThreeInput.isEnabled = false
            ntpThreeInput.setText(account?.ntpServerThree)
            view.findViewById<Group>(R.id.display_group_props).visibility = View.GONE
        }
    }

    /**
     * Needs showDeviceDetails to have run first. The firmware choice goes to the view model, while
     * every other value is written into deviceConfig only when it is an XRDeviceConfig.
     */
    override fun updateTimeZone(
        deviceConfig: DeviceConfig,
        timeZone: TimeZone,
        deviceViewModel: DeviceSetupViewModel
    ) {
        deviceViewModel.setFirmware(firmwareSpinner.selectedItem as? AvailableFirmware)
        // Copying the field to a local lets the null check smart-cast the list for the index
        // below.
        val firmwares = availableFirmware
        // The second spinner entry maps to the third available firmware
        if (firmwareSpinner.selectedItemPosition == 1 && firmwares != null && firmwares.size > 2){
            deviceViewModel.setFirmware(firmwares[2])
        }
        else{
            deviceViewModel.setFirmware(firmwareSpinner.selectedItem as? AvailableFirmware)
        }
        if (deviceConfig is XRDeviceConfig) {
            // hasDst is compared with true, so a null counts as no DST and only sets dstRuleEnable
            // to 0, leaving the other DST fields as they were.
            if (timeZone.hasDst == true) {
                deviceConfig.dstRuleEnable = 1
                // Seconds become minutes by integer division: a gmtOffsetSeconds of -18000 gives
                // -300 and a change amount of 3600 gives 60. The !! throws if either value is null
                // while hasDst is true. timeZoneOffset is written only in this branch, so a zone
                // without DST leaves the config's earlier offset in place.
                deviceConfig.timeZoneOffset = timeZone.gmtOffsetSeconds!! / 60
                deviceConfig.dstChangeAmount = timeZone.dstStartChangeAmountSeconds!! / 60
                deviceConfig.dstStartMonthOfChange = timeZone.dstStartMonth
                deviceConfig.dstStartWeekOfChange = timeZone.dstStartWeek
                deviceConfig.dstStartDayOfChange = timeZone.getDstStartDayOrdinal()
                deviceConfig.dstStartTimeOfChange = timeZone.dstStartHour
                deviceConfig.dstEndMonthOfChange = timeZone.dstEndMonth
                deviceConfig.dstEndWeekOfChange = timeZone.dstEndWeek
                deviceConfig.dstEndDayOfChange = timeZone.getDstEndDayOrdinal()
                deviceConfig.dstEndTimeOfChange = timeZone.dstEndHour
                deviceConfig.dstTimeZoneId = timeZone.index
            } else {
                deviceConfig.dstRuleEnable = 0
            }
            // The three layouts always change visibility together, so the first one's state stands
            // for all of them. With transmitter time selected, the stored NTP servers are left
            // untouched.
            if (ntpOneLayout.visibility == View.VISIBLE) {
                deviceConfig.ntpServer1 = ntpOneInput.text.toString()
                deviceConfig.ntpServer2 = ntpTwoInput.text.toString()
                deviceConfig.ntpServer3 = ntpThreeInput.text.toString()
            }

            // Position 1 always saves NTP_MODE and every other position saves REPEATER_MODE. On load,
            // any stored time source other than NTP_MODE selects position 0, so a device holding
            // some third value is saved back as REPEATER_MODE.
            deviceConfig.timeSource = if (timeSourceSpinner.selectedItemPosition == 1) {
                AntennaConstants.NTP_MODE
            } else {
                AntennaConstants.REPEATER_MODE
            }
            // A field whose spinner is not visible keeps its current config value.
            if (displayModeSpinner.visibility == View.VISIBLE) {
                deviceConfig.displayConfigTimeFormat = displayModeSpinner.selectedItemPosition
            }
            if (dateColorSpinner.visibility == View.VISIBLE) {
                // This is the inverse of the mapping used when the form is filled: 0 is white, 1
                // is red, 2 is green. A stored color matching none of the masks leaves position 0
                // selected, so saving it writes WHITE_MASK.
                deviceConfig.displayConfigDateColor = when (dateColorSpinner.selectedItemPosition) {
                    1 -> AntennaConstants.RED_MASK
                    2 -> AntennaConstants.GREEN_MASK
                    else -> AntennaConstants.WHITE_MASK
                }
            }
            // Same position to mask mapping as the date color.
            if (timeColorSpinner.visibility == View.VISIBLE) {
                deviceConfig.displayConfigTimeColor =
                    when (timeColorSpinner.selectedItemPosition) {
                        1 -> AntennaConstants.RED_MASK
                        2 -> AntennaConstants.GREEN_MASK
                        else -> AntennaConstants.WHITE_MASK
                    }
            }
            // Same position to mask mapping as the date color.
            if (timerColorSpinner.visibility == View.VISIBLE) {
                deviceConfig.displayConfigTimerColor =
                    when (timerColorSpinner.selectedItemPosition) {
                        1 -> AntennaConstants.RED_MASK
                        2 -> AntennaConstants.GREEN_MASK
                        else -> AntennaConstants.WHITE_MASK
                    }
            }
        }
    }

    override fun updateRfChannel(rfChannel: Int, context: Context) {

    }
}
