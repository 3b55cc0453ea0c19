/*
 * Fills and reads back a radio settings page for an XRDeviceConfig. The page has five preset
 * contact checkboxes, a startup transmit spinner, schedule start and end hour spinners, a repeater
 * channel spinner and a firmware spinner. showDeviceDetails must run first, because it assigns
 * every lateinit view and fills channelNumbers, which updateTimeZone and updateRfChannel then
 * read. updateTimeZone copies the on-screen choices and the given time zone into the config and
 * hands the firmware choice to the view model. updateRfChannel rebuilds the repeater list whenever
 * the transmit channel changes, so the repeater can never be set to that channel or its neighbors.
 */
package com.talvivan.ovconfig.devicesettings

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.Spinner
import android.widget.TextView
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

internal class RadioConfigPanel : DeviceViewPresenter {

    /**
     * One instance is shared by all five preset boxes, and it relabels whichever box fired. A null
     * buttonView is ignored.
     */
    inner class PresetCheckListener : CompoundButton.OnCheckedChangeListener {
        /**
         * Change the button text to match the checked state
         */
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            buttonView?.let {
                val context = it.context
                it.text = if (isChecked) context?.getString(R.string.normally_open) else context?.getString(R.string.normally_closed)
            }
        }
    }

    /**
     * Row 0 of the repeater list is "off", so it shows the RF channel title. Any other row is a
     * repeater channel and shows the receive title. This matches the title that showDeviceDetails
     * picks before the listener is attached.
     */
    class RepeaterChannelListener(
        private val channelTitle: TextView?,
        private val context: Context
    ) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            if (position == 0) {
                channelTitle?.text = context.getString(R.string.rf_channel)
            } else {
                channelTitle?.text = context.getString(R.string.receive_channel)
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }
    }

    /**
     * Null when the config passed in is not an XRDeviceConfig. Every read below uses ?. and falls
     * back to a default in that case.
     */
    private var deviceConfig: XRDeviceConfig? = null
    /**
     * Kept for the firmware special case in updateTimeZone, which indexes into this list directly.
     */
    private var availableFirmware: List<AvailableFirmware>? = null

    /**
     * These are assigned only in showDeviceDetails. Calling updateTimeZone or updateRfChannel
     * before it throws UninitializedPropertyAccessException.
     */
    private lateinit var presetOneCheckBox: CheckBox
    private lateinit var presetTwoCheckBox: CheckBox
    private lateinit var presetThreeCheckBox: CheckBox
    private lateinit var presetFourCheckBox: CheckBox
    private lateinit var presetFiveCheckBox: CheckBox
    private lateinit var startupTransmitSpinner: Spinner
    private lateinit var normalTransmitStartSpinner: Spinner
    private lateinit var normalTransmitEndSpinner: Spinner
    private lateinit var repeaterChannelSpinner: Spinner
    private lateinit var firmwareSpinner: Spinner

    /**
     * Assigned only when a network is connected or connecting. Otherwise it stays uninitialized.
     */
    private lateinit var firmwareAdapter: FirmwareAdapter

    /**
     * Holds the channel numbers 1 to 25 and 51 to 74 as strings, 49 entries in all. Both repeater
     * lists are filtered from it, and updateRfChannel uses positions in it.
     */
    private val channelNumbers: ArrayList<String> = ArrayList()

    /**
     * Get an array of neighboring channels
     */
    private fun neighborChannels(channel: Int): ArrayList<String> {
        // Returns the channel itself followed by its lower and higher neighbors in SUPPORTED_CODES.
        val neighbors = arrayListOf(channel.toString())
        val index = AntennaConstants.SUPPORTED_CODES.indexOf(channel)
        if (index > 0) {
            neighbors.add(AntennaConstants.SUPPORTED_CODES[index - 1].toString())
        }
        // A channel missing from SUPPORTED_CODES gives index -1, so only the first supported code
        // is added beside it. For the last code, nothing above it is added.
        if (index != AntennaConstants.SUPPORTED_CODES.size - 1) {
            neighbors.add(AntennaConstants.SUPPORTED_CODES[index + 1].toString())
        }
        // The values are returned as strings so they can be compared directly with the string
        // entries of channelNumbers.
        return neighbors
    }

    /**
     * Binds the views, fills each adapter and selects the saved values. The isClickable and
     * account parameters are not read here.
     */
    override fun showDeviceDetails(
        pageView: View,
        deviceConfig: DeviceConfig,
        context: Context,
        isClickable: Boolean,
        availableFirmware: List<AvailableFirmware>,
        account: Account?,
        channelTitle: TextView?
    ) {
        this.deviceConfig = deviceConfig as? XRDeviceConfig
        this.availableFirmware = availableFirmware

        /**
         * region Preset checkboxes
         */
        presetOneCheckBox = pageView.findViewById<View>(R.id.preset_one_checkbox) as CheckBox
        presetTwoCheckBox = pageView.findViewById<View>(R.id.preset_two_checkbox) as CheckBox
        presetThreeCheckBox = pageView.findViewById<View>(R.id.preset_three_checkbox) as CheckBox
        presetFourCheckBox = pageView.findViewById<View>(R.id.preset_four_checkbox) as CheckBox
        presetFiveCheckBox = pageView.findViewById<View>(R.id.preset_five_checkbox) as CheckBox
        // A single listener serves every box, because it only reads the box that changed.
        val presetCheckListener = PresetCheckListener()
        presetOneCheckBox.setOnCheckedChangeListener(presetCheckListener)
        presetTwoCheckBox.setOnCheckedChangeListener(presetCheckListener)
        presetThreeCheckBox.setOnCheckedChangeListener(presetCheckListener)
        presetFourCheckBox.setOnCheckedChangeListener(presetCheckListener)
        presetFiveCheckBox.setOnCheckedChangeListener(presetCheckListener)
        /**
         * endregion
         */

        /**
         * Initialize the spinners and default selections
         */
        startupTransmitSpinner = pageView.findViewById<View>(R.id.transmit_continuously_spinner) as Spinner
        normalTransmitStartSpinner = pageView.findViewById<View>(R.id.normal_transmit_start_spinner) as Spinner
        normalTransmitEndSpinner = pageView.findViewById<View>(R.id.normal_transmit_end_spinner) as Spinner
        // Channels 26 to 50 are skipped. The field is appended to on every call, not cleared
        // first.
        for (i in 1..74) {
            if (i in 26..50) {
                continue
            }
            channelNumbers.add(i.toString())
        }
        repeaterChannelSpinner = pageView.findViewById<View>(R.id.repeater_channel_spinner) as Spinner
        val repeaterLabel = pageView.findViewById<TextView>(R.id.repeater_channel_label)
        val repeaterTitle = pageView.findViewById<TextView>(R.id.repeater_channel_title)
        firmwareSpinner = pageView.findViewById<View>(R.id.firmware_spinner) as Spinner
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        val isConnected: Boolean = activeNetwork?.isConnectedOrConnecting == true
        // The firmware choice is offered only with a live connection. Otherwise the spinner and
        // its label are hidden and the no-internet message is shown. updateTimeZone checks this
        // visibility, so firmware reaches the view model only in the connected case.
        if (isConnected) {
            firmwareAdapter = FirmwareAdapter(context, availableFirmware)
            firmwareSpinner.adapter = firmwareAdapter
            firmwareSpinner.setSelection(0)
        } else {
            val firmwareLabel = pageView.findViewById<View>(R.id.firmware_label) as TextView
            val firmwareMessage = pageView.findViewById<View>(R.id.firmware_no_internet_message) as TextView
            firmwareSpinner.visibility = View.GONE
            firmwareLabel.visibility = View.GONE
            firmwareMessage.visibility = View.VISIBLE
        }
        val transmitContinuouslyOptionsArray = context.resources.getStringArray(R.array.transmit_continuously_options)
        val transmitContinuouslyAdapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, transmitContinuouslyOptionsArray)
        transmitContinuouslyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        startupTransmitSpinner.adapter = transmitContinuouslyAdapter
        // Row 3 is a first default, replaced just below by the saved value when there is one.
        startupTransmitSpinner.setSelection(3, false)
        // transmitterType is counted from 1, unlike the enum ordinal, so 1 is subtracted before
        // comparing. A null config gives null, which matches neither type, so the repeater views
        // stay visible.
        if (this.deviceConfig?.transmitterType?.toInt()?.minus(1) == AntennaConstants.Companion.AntennaType.HighPower.ordinal ||
            this.deviceConfig?.transmitterType?.toInt()?.minus(1) == AntennaConstants.Companion.AntennaType.Remote.ordinal) {
            repeaterLabel.visibility = View.GONE
            repeaterTitle.visibility = View.GONE
            repeaterChannelSpinner.visibility = View.GONE
        }
        if (this.deviceConfig?.powerUpTransmitHours != null) {
            val options = context.resources.getStringArray(R.array.transmit_continuously_options).toList()
            // The saved hours are matched by their text against the option strings. updateTimeZone
            // later parses the selected option with toLong, so every option must be a numeric
            // string.
            startupTransmitSpinner.setSelection(options.indexOf(this.deviceConfig?.powerUpTransmitHours.toString()))
        } else {
            startupTransmitSpinner.setSelection(3)
        }

        /**
         * Get nearby channels to exclude and display channel select
         */
        val channel = this.deviceConfig?.transmitterRfChannel ?: 0
        val nearbyChannels = neighborChannels(channel)
        val edittedChannelNums = ArrayList<String>()
        // Row 0 is always "off". The channel listener, updateTimeZone and updateRfChannel all
        // treat position 0 as repeater off and parse any other row as a channel number.
        edittedChannelNums.add(context.getString(R.string.off))
        // The transmit channel and its neighbors are removed, so they cannot be picked as a
        // repeater channel.
        edittedChannelNums.addAll(
            channelNumbers.filter { !nearbyChannels.contains(it) })
        val repeaterChannelAdapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, edittedChannelNums.toTypedArray())
        repeaterChannelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        repeaterChannelSpinner.adapter = repeaterChannelAdapter
        channelTitle?.text = context.getString(R.string.rf_channel)
        val spinnerPosition: Int = when {
            // The saved repeater channel is selected, and the title switched to the receive label,
            // only when repeaterMode equals ONE_MODE. Otherwise row 0 is used.
            this.deviceConfig?.repeaterMode != null && this.deviceConfig?.repeaterMode is Long && this.deviceConfig?.repeaterMode == AntennaConstants.ONE_MODE.toLong() -> {
                // A null repeaterRfChannel falls back to row 0. A saved channel that was filtered
                // out gives indexOf -1.
                val rfChannel: Int? = this.deviceConfig?.repeaterRfChannel?.toInt()
                rfChannel?.let {
                    channelTitle?.text = context.getString(R.string.receive_channel)
                    edittedChannelNums.indexOf(rfChannel.toString())
                } ?: 0
            }
            else -> {
                0
            }
        }

        /**
         * If this is a high power or remote antenna, disable the repeater channel select
         */
        if (this.deviceConfig?.transmitterType?.toInt()?.minus(1) == AntennaConstants.Companion.AntennaType.HighPower.ordinal ||
            this.deviceConfig?.transmitterType?.toInt()?.minus(1) == AntennaConstants.Companion.AntennaType.Remote.ordinal) {
            repeaterChannelSpinner.isEnabled = false
            // Row 0 is forced, so updateTimeZone writes repeaterMode 0. The spinner is disabled,
            // which also makes updateRfChannel skip it.
            repeaterChannelSpinner.setSelection(0, false)
        } else {
            repeaterChannelSpinner.setSelection(spinnerPosition, false)
        }
        // The listener is attached only after the initial selection has been made.
        repeaterChannelSpinner.onItemSelectedListener = RepeaterChannelListener(channelTitle, context)

        /**
         * Set the spinner values for transmit start/end times
         */
        val hourArray = ArrayList<String>()
        // There are 24 rows and each row's position equals its hour, so a saved hour can be used
        // directly as the selection index.
        for (i in 0..23) {
            hourArray.add(i.toString())
        }
        normalTransmitStartSpinner.tag = "normalStart"
        val normalTransmitStartAdapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, hourArray.toTypedArray())
        normalTransmitStartAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        normalTransmitStartSpinner.adapter = normalTransmitStartAdapter
        var spinnerIndex: Int = this.deviceConfig?.transmitScheduleStartHour?.toInt() ?: 0
        normalTransmitStartSpinner.setSelection(spinnerIndex, false)

        normalTransmitEndSpinner.tag = "normalEnd"
        val normalTransmitEndAdapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, hourArray.toTypedArray())
        normalTransmitEndAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        normalTransmitEndSpinner.adapter = normalTransmitEndAdapter
        // With no saved value, the end hour defaults to the last row, 23. The start hour defaults
        // to 0.
        spinnerIndex = this.deviceConfig?.transmitScheduleStopHour?.toInt() ?: hourArray.size - 1
        normalTransmitEndSpinner.setSelection(spinnerIndex, false)

        /**
         * Set the values and text for the preset checkboxes
         */
        if (this.deviceConfig?.preset1ContactPosition != null) {
            presetOneCheckBox.isChecked = this.deviceConfig?.preset1ContactPosition == AntennaConstants.DEFAULT_MODE
            presetOneCheckBox.text = if (presetOneCheckBox.isChecked) context.getString(R.string.normally_open) else context.getString(R.string.normally_closed)
        }
        if (this.deviceConfig?.preset2ContactPosition != null) {
            presetTwoCheckBox.isChecked = this.deviceConfig?.preset2ContactPosition == AntennaConstants.DEFAULT_MODE
            presetTwoCheckBox.text = if (presetTwoCheckBox.isChecked) context.getString(R.string.normally_open) else context.getString(R.string.normally_closed)
        }
        if (this.deviceConfig?.preset3ContactPosition != null) {
            presetThreeCheckBox.isChecked = this.deviceConfig?.preset3ContactPosition == AntennaConstants.DEFAULT_MODE
            presetThreeCheckBox.text = if (presetThreeCheckBox.isChecked) context.getString(R.string.normally_open) else context.getString(R.string.normally_closed)
        }
        if (this.deviceConfig?.preset4ContactPosition != null) {
            presetFourCheckBox.isChecked = this.deviceConfig?.preset4ContactPosition == AntennaConstants.DEFAULT_MODE
            presetFourCheckBox.text = if (presetFourCheckBox.isChecked) context.getString(R.string.normally_open) else context.getString(R.string.normally_closed)
        }
        if (this.deviceConfig?.preset5ContactPosition != null) {
            presetFiveCheckBox.isChecked = this.deviceConfig?.preset5ContactPosition == AntennaConstants.DEFAULT_MODE
            presetFiveCheckBox.text = if (presetFiveCheckBox.isChecked) context.getString(R.string.normally_open) else context.getString(R.string.normally_closed)
        }
    }

    /**
     * Besides the time zone, this writes every panel choice into the config. It assumes
     * showDeviceDetails has already run.
     */
    override fun updateTimeZone(
        deviceConfig: DeviceConfig,
        localTimeZone: TimeZone,
        deviceViewModel: DeviceSetupViewModel
    ) {
        if (firmwareSpinner.visibility == View.VISIBLE) {
            // When row 1 is selected and the list has more than two entries, the third entry is
            // sent instead of the selected item. For example, with position 1 and three entries,
            // availableFirmware[2] is sent. Otherwise the selected item is cast, giving null if it
            // is not an AvailableFirmware.
            val version: AvailableFirmware? = if (firmwareSpinner.selectedItemPosition == 1 && availableFirmware != null && availableFirmware!!.size > 2) availableFirmware!![2] else firmwareSpinner.selectedItem as? AvailableFirmware
            deviceViewModel.setFirmware(version)
        }

        // A config of any other type receives nothing beyond the firmware choice above.
        if (deviceConfig is XRDeviceConfig) {
            // Checked saves DEFAULT_MODE and unchecked saves DEFAULT_FLAG, matching how the boxes
            // were loaded.
            deviceConfig.preset1ContactPosition = (if (presetOneCheckBox.isChecked) AntennaConstants.DEFAULT_MODE else AntennaConstants.DEFAULT_FLAG)
            deviceConfig.preset2ContactPosition = (if (presetTwoCheckBox.isChecked) AntennaConstants.DEFAULT_MODE else AntennaConstants.DEFAULT_FLAG)
            deviceConfig.preset3ContactPosition = (if (presetThreeCheckBox.isChecked) AntennaConstants.DEFAULT_MODE else AntennaConstants.DEFAULT_FLAG)
            deviceConfig.preset4ContactPosition = (if (presetFourCheckBox.isChecked) AntennaConstants.DEFAULT_MODE else AntennaConstants.DEFAULT_FLAG)
            deviceConfig.preset5ContactPosition = (if (presetFiveCheckBox.isChecked) AntennaConstants.DEFAULT_MODE else AntennaConstants.DEFAULT_FLAG)
            // Each spinner row is parsed back from its text, so every row must be numeric.
            deviceConfig.powerUpTransmitHours = startupTransmitSpinner.selectedItem.toString().toLong()
            deviceConfig.transmitScheduleStartHour = normalTransmitStartSpinner.selectedItem.toString().toLong()
            deviceConfig.transmitScheduleStopHour = normalTransmitEndSpinner.selectedItem.toString().toLong()
            // Choosing "off" writes mode 0 and leaves repeaterRfChannel as it was. Any other row
            // writes mode 1 and the channel parsed from the row text. showDeviceDetails reads the
            // channel back only when the mode equals ONE_MODE.
            if (repeaterChannelSpinner.selectedItemPosition == 0) {
                deviceConfig.repeaterMode = 0L
            } else {
                deviceConfig.repeaterMode = 1L
                deviceConfig.repeaterRfChannel = repeaterChannelSpinner.selectedItem.toString().toInt()
            }
            // The !! throws if gmtOffsetSeconds is null. Integer division turns seconds into
            // minutes, for example -18000 becomes -300.
            deviceConfig.timeZoneOffset = localTimeZone.gmtOffsetSeconds!! / 60
            deviceConfig.dstTimeZoneId = localTimeZone.index
            // A null hasDst counts as false, so the DST rule is disabled.
            if (localTimeZone.hasDst == true) {
                deviceConfig.dstRuleEnable = 1
                // The change amount is converted from seconds to minutes, for example 3600 becomes
                // 60.
                deviceConfig.dstChangeAmount = localTimeZone.dstStartChangeAmountSeconds!! / 60
                deviceConfig.dstStartMonthOfChange = localTimeZone.dstStartMonth
                deviceConfig.dstStartWeekOfChange = localTimeZone.dstStartWeek
                deviceConfig.dstStartDayOfChange = localTimeZone.getDstStartDayOrdinal()
                deviceConfig.dstStartTimeOfChange = localTimeZone.dstStartHour
                deviceConfig.dstEndMonthOfChange = localTimeZone.dstEndMonth
                deviceConfig.dstEndWeekOfChange = localTimeZone.dstEndWeek
                deviceConfig.dstEndDayOfChange = localTimeZone.getDstEndDayOrdinal()
                deviceConfig.dstEndTimeOfChange = localTimeZone.dstEndHour
            } else {
                deviceConfig.dstRuleEnable = 0
            }
        }
    }

    /**
     * Rebuilds the repeater list around a new transmit channel. A disabled spinner, as for high
     * power or remote antennas, is left untouched.
     */
    override fun updateRfChannel(
        adjustedChannel: Int,
        context: Context
    ) {
        // The result is -1 if adjustedChannel is not in channelNumbers. Because -1 is at most size
        // - 3, the search branch below is then taken.
        val index = channelNumbers.indexOf(adjustedChannel.toString())
        val nearbyChannels = neighborChannels(adjustedChannel)
        if (repeaterChannelSpinner.isEnabled) {
            // A row reading "off", compared without case, counts as channel 0.
            var currentSelected: Int =
                if (repeaterChannelSpinner.selectedItem.toString().equals(context.getString(R.string.off), true)) 0 else repeaterChannelSpinner.selectedItem.toString().toInt()
            if (nearbyChannels.contains(currentSelected.toString())) {
                // An index of at most size - 3 means adjustedChannel is not one of the last two
                // entries, 73 or 74. In that case the next higher channel in the list clear of the
                // neighbors is taken. Otherwise the selection moves to two below adjustedChannel.
                currentSelected = if (index <= channelNumbers.size - 3) {
                    // For example, with neighbors 20, 19 and 21 and a current selection of 19, the
                    // first list entry above 19 that is not a neighbor is 22. If nothing
                    // qualifies, the current value is kept. In the other branch, 74 becomes 72.
                    channelNumbers.map { it.toInt() }.firstOrNull { it > currentSelected && !nearbyChannels.contains(it.toString()) } ?: currentSelected
                } else {
                    adjustedChannel - 2
                }
            }
            val edittedChannelNums = ArrayList<String>()
            edittedChannelNums.add(context.getString(R.string.off))
            edittedChannelNums.addAll(
                channelNumbers.filter { !nearbyChannels.contains(it) })
            val repeaterChannelAdapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, edittedChannelNums.toTypedArray())
            repeaterChannelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            repeaterChannelSpinner.adapter = repeaterChannelAdapter
            // The list is rebuilt with the same "off" first row as in showDeviceDetails, and the
            // possibly moved selection is found by its text.
            repeaterChannelSpinner.setSelection(edittedChannelNums.indexOf(currentSelected.toString()), false)
        }
    }
}
