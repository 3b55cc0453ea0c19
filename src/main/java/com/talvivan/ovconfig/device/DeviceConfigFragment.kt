/*
 * Builds an editing screen for one device's configuration from the config held in an
 * activity-scoped view model, and writes the edited values back as a new XRDeviceConfig when the
 * user saves. onCreateView injects dependencies, gets the view models, looks up the widgets and
 * then picks a model-specific branch that inflates a details panel and hands it to a
 * DeviceViewPresenter. The visibility set in that branch matters later, because saveConfig copies
 * the NTP, call sign and RF channel fields only when their widgets are visible. The save button
 * may first ask the user to confirm a changed time zone. saveConfig then tells the hosting
 * MainConfigActivity that saving has started.
 */
package com.talvivan.ovconfig.device

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.talvivan.ovconfig.MainConfigActivity
import com.talvivan.ovconfig.R
import com.talvivan.ovconfig.devicesettings.DeviceConfigForm
import com.talvivan.ovconfig.devicesettings.RadioConfigPanel
import com.talvivan.ovconfig.model.TimeZone
import com.talvivan.ovconfig.ui.TimeZoneAdapter
import com.talvivan.ovconfig.viewmodel.AccountViewModel
import com.talvivan.ovconfig.viewmodel.DeviceSetupViewModel
import com.talvivan.ovconfig.viewmodel.ViewModelFactory
import com.talvivan.ovconfigbluetooth.model.DeviceConfig
import com.talvivan.ovconfigbluetooth.model.xr.AntennaConstants
import com.talvivan.ovconfigbluetooth.model.xr.XRDeviceConfig
import javax.inject.Inject

/**
 * The host must be a MainConfigActivity, because onCreateView and saveConfig cast
 * requireActivity() to it and any other host throws ClassCastException.
 */
class DeviceConfigFragment : Fragment() {

    /**
     * Set by configActivityComponent.inject at the start of onCreateView, which has to run before
     * either ViewModelProvider lookup uses the factory.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Holds the device's current time zone code, starting at 220 and replaced in onCreateView from
     * the info board attributes or dstTimeZoneId. The save button compares it with the spinner
     * selection to decide whether to ask for confirmation.
     */
    private var timeZoneCode: Int = 220
    /**
     * populateNtpFields makes these three layouts visible and the info board branch hides them.
     * saveConfig checks only ntpOneLayout to decide whether all three servers are copied.
     */
    private lateinit var ntpOneLayout: TextInputLayout
    private lateinit var ntpTwoLayout: TextInputLayout
    private lateinit var ntpThreeLayout: TextInputLayout
    private lateinit var ntpOneInput: TextInputEditText
    private lateinit var ntpTwoInput: TextInputEditText
    private lateinit var ntpThreeInput: TextInputEditText
    private lateinit var deviceNameInput: TextInputEditText
    private lateinit var timezoneSpinner: Spinner
    private lateinit var rfChannelSpinner: Spinner
    private lateinit var callSignLayout: TextInputLayout
    private lateinit var callSignInput: TextInputEditText
    /**
     * Both view models are scoped to the activity, so this fragment shares their state with
     * anything else that uses the same activity's ViewModelProvider.
     */
    private lateinit var deviceViewModel: DeviceSetupViewModel
    private lateinit var accountViewModel: AccountViewModel
    /**
     * Only the TX400 and info board branches of onCreateView assign these, which is why every
     * later use checks isInitialized first.
     */
    private lateinit var detailsView: DeviceViewPresenter
    private lateinit var detailStub: View

    /**
     * Builds a new XRDeviceConfig instead of editing the stored one, so only the fields assigned
     * here come from the old config or the widgets, and every other field keeps XRDeviceConfig's
     * own default.
     */
    private fun saveConfig() {
        // When the view model holds no config, nothing is written, but onSaveStarted at the end is
        // still called.
        val changedConfig: DeviceConfig? = deviceViewModel.getDeviceConfig().value
        if (changedConfig != null) {
            val newDeviceConfig = XRDeviceConfig()
            val xrOldConfig: XRDeviceConfig? = changedConfig as? XRDeviceConfig
            newDeviceConfig.modelType = changedConfig.modelType
            // This is a case-insensitive match against a string resource, while onCreateView picks
            // its transmitter branch from AntennaConstants.TX400_MODEL. The fields shown in that
            // branch are saved only when both name the same model.
            if (changedConfig.modelType.equals(getString(R.string.xr_transmitter_model_code), true)) {
                if (xrOldConfig != null && xrOldConfig.timeSource != null) { // Don't overwrite if null
                    // In NTP and remote mode the NTP servers are copied only if populateNtpFields
                    // made them visible.
                    if ((xrOldConfig.timeSource == AntennaConstants.NTP_MODE
                        || xrOldConfig.timeSource == AntennaConstants.REMOTE_MODE) && ntpOneLayout.isVisible
                    ) {
                        // Set the NTP server fields
                        newDeviceConfig.ntpServer1 = ntpOneInput.text.toString()
                        newDeviceConfig.ntpServer2 = ntpTwoInput.text.toString()
                        newDeviceConfig.ntpServer3 = ntpThreeInput.text.toString()
                    }
                    // The time source is carried over unchanged for every mode, since this screen
                    // has no control for changing it.
                    newDeviceConfig.timeSource = xrOldConfig.timeSource
                }
                // call_sign_layout is set visible in the TX400 branch of onCreateView.
                if (callSignLayout.isVisible) {
                    if (callSignInput.text?.toString().isNullOrEmpty()) {
                        // An empty call sign is sent as null
                        newDeviceConfig.callSign = null

                    } else {
                        // The text is not trimmed, so a call sign made only of spaces is not
                        // treated as empty and is sent as typed.
                        newDeviceConfig.callSign = callSignInput.text?.toString()
                    }

                }
                // Every spinner item comes from the channels list, so toInt always parses. For
                // example, the item "51" is saved as 51.
                if (rfChannelSpinner.isVisible) {
                    newDeviceConfig.transmitterRfChannel =
                        rfChannelSpinner.selectedItem.toString().toInt()
                }

            }
            // The name is saved as typed, even when it is empty.
            newDeviceConfig.name = deviceNameInput.text.toString()
            // accountID becomes null when the account view model has no account.
            newDeviceConfig.accountID = accountViewModel.account?.uuid
            // The view model's time zone is updated separately from the config object.
            if (timezoneSpinner.selectedItem != null) {
                deviceViewModel.setTimeZone(timezoneSpinner.selectedItem as TimeZone)
            }
            // This call runs before setDeviceConfig, so any change the presenter makes to
            // newDeviceConfig is part of the stored config.
            if (::detailsView.isInitialized) detailsView.updateTimeZone(newDeviceConfig, timezoneSpinner.selectedItem as TimeZone, deviceViewModel )


            // Propagate changes to the view model
            deviceViewModel.setDeviceConfig(newDeviceConfig)
        }
        (requireActivity() as MainConfigActivity).onSaveStarted()

    }

    /**
     * Makes all three NTP fields visible and fills them. A standalone device keeps them editable
     * and fills them from its own config, and a null server leaves that field's text as it was.
     * Any other device disables them and fills each one on its own, from the first info board
     * attribute or else from the account. For example, an attribute with ntpServerOne set and
     * ntpServerTwo null gives field one from the device and field two from the account.
     */
    private fun populateNtpFields(xrDeviceConfig: XRDeviceConfig) {
        //Set to visible
        ntpOneLayout.visibility = View.VISIBLE
        ntpTwoLayout.visibility = View.VISIBLE
        ntpThreeLayout.visibility = View.VISIBLE

        if (deviceViewModel.getShouldQueryDevice()) { // Standalone device

            xrDeviceConfig.ntpServer1?.let {
                ntpOneInput.setText(it)
            }
            xrDeviceConfig.ntpServer2?.let {
                ntpTwoInput.setText(it)
            }
            xrDeviceConfig.ntpServer3?.let {
                ntpThreeInput.setText(it)
            }
        } else { // Non-standalone device

            // The field is disabled but still visible, so saveConfig still copies its text back
            // into the new config.
            ntpOneInput.isEnabled = false

            // The list must be non-empty before get(0) is reached; the safe calls also cover a
            // null device.
            if (deviceViewModel.getDevice()?.infoBoardAttributes.isNullOrEmpty().not() && deviceViewModel.getDevice()?.infoBoardAttributes?.get(0)?.ntpServerOne != null) {
                ntpOneInput.setText(deviceViewModel.getDevice()?.infoBoardAttributes?.get(0)?.ntpServerOne)
            } else {
                // A missing account passes null, which leaves the field empty.
                ntpOneInput.setText(accountViewModel.account?.ntpServerOne)
            }

            ntpTwoInput.isEnabled = false

            if (deviceViewModel.getDevice()?.infoBoardAttributes.isNullOrEmpty().not() && deviceViewModel.getDevice()?.infoBoardAttributes?.get(0)?.ntpServerTwo != null) {
                ntpTwoInput.setText(deviceViewModel.getDevice()?.infoBoardAttributes?.get(0)?.ntpServerTwo)

            } else {
                ntpTwoInput.setText(accountViewModel.account?.ntpServerTwo)
            }

            ntpThreeInput.isEnabled = false

            if (deviceViewModel.getDevice()?.infoBoardAttributes.isNullOrEmpty().not() && deviceViewModel.getDevice()?.infoBoardAttributes?.get(0)?.ntpServerThree != null) {
                ntpThreeInput.setText(deviceViewModel.getDevice()?.infoBoardAttributes?.get(0)?.ntpServerThree)
            } else {
                ntpThreeInput.setText(accountViewModel.account?.ntpServerThree)
            }
        }
    }

    /**
     * The order matters: injection comes first, then the view model lookups, then the widget
     * lookups that the model branches and the saveConfig closures depend on.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        (requireActivity() as MainConfigActivity).configActivityComponent.inject(this)
        // Passing requireActivity() scopes the view model to the activity, not to this fragment.
        deviceViewModel = ViewModelProvider(
            requireActivity(),
            viewModelFactory
        )[DeviceSetupViewModel::class.java]
        accountViewModel = ViewModelProvider(
            requireActivity(),
            viewModelFactory
        )[AccountViewModel::class.java]

        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        val rootView = inflater.inflate(R.layout.device_configuration_fragment, container, false)

        val serialRef = rootView.findViewById<TextView>(R.id.serial_number_value)
        val modelRef = rootView.findViewById<TextView>(R.id.model_value)
        // Device name input
        deviceNameInput = rootView.findViewById(R.id.device_name_input)
        //XR transmitter elements
        val xrTimeSource = rootView.findViewById<TextView>(R.id.time_source_text)
        val txMode = rootView.findViewById<TextView>(R.id.tx_mode_value)
        val txModeLabel = rootView.findViewById<TextView>(R.id.tx_mode_label)
        val transmitPropertyTitle =
            rootView.findViewById<TextView>(R.id.transmit_property_title)
        val rfChannelLabel = rootView.findViewById<TextView>(R.id.rf_channel_label)
        rfChannelSpinner = rootView.findViewById(R.id.rf_channel_spinner)
        callSignLayout = rootView.findViewById(R.id.call_sign_layout)
        callSignInput = rootView.findViewById(R.id.call_sign_entry)
        val advancedSettingsButton = rootView.findViewById<MaterialButton>(R.id.advanced_button)
        val deviceSaveChangesButton = rootView.findViewById<MaterialButton>(R.id.save_button)

        //Timing
        timezoneSpinner = rootView.findViewById(R.id.timezone_spinner)
        ntpOneLayout = rootView.findViewById(R.id.ntp_one_layout)
        ntpOneInput = rootView.findViewById(R.id.ntp_one_input)
        ntpTwoLayout = rootView.findViewById(R.id.ntp_two_layout)
        ntpTwoInput = rootView.findViewById(R.id.ntp_two_input)
        ntpThreeLayout = rootView.findViewById(R.id.ntp_three_layout)
        ntpThreeInput = rootView.findViewById(R.id.ntp_three_input)

        val activity: Context = requireContext()
        // The adapter starts empty and is filled either right away or when the time zone LiveData
        // emits.
        var codesAdapter = TimeZoneAdapter(activity, arrayListOf())

        timezoneSpinner.apply {
            adapter = codesAdapter
        }

        val timezones = accountViewModel.getTimeZonesLiveData()
        // When the list has already loaded it is applied directly. Otherwise the observer is tied
        // to viewLifecycleOwner. In that later case the selection block further down has already
        // seen a null value and selects nothing.
        timezones.apply {
            if (value != null) {
                codesAdapter.setTimeZones(value!!)
            } else {
                observe(viewLifecycleOwner) { newTimeZones ->
                    codesAdapter.setTimeZones(newTimeZones)
                }
            }
        }
        // Builds channels 1 to 25 and 51 to 74, 49 entries in all. Index 0 is "1", index 24 is
        // "25" and index 25 is "51".
        val channels: MutableList<String> = ArrayList()
        for (i in 1..74) {
            //Remove 26 to 50 inclusive
            if (i < 26 || i > 50) {
                channels.add(i.toString())
            }
        }
        // The adapter and the RF listener both index the same channels list, so a spinner position
        // maps straight to a channel string.
        val channelAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, channels.toTypedArray())
        channelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        rfChannelSpinner.adapter = channelAdapter

        // Read once here. The save button's closure captures this same value, not whatever the
        // view model holds later.
        val deviceConfig: DeviceConfig? = deviceViewModel.getDeviceConfig().value
        if (deviceConfig != null) {
            val xrDeviceConfig: XRDeviceConfig? =
                deviceConfig as? XRDeviceConfig

            // modelType must be non-null here, because the !! throws otherwise.
            val availableFirmware =
                accountViewModel.getAvailableFirmware(deviceConfig.modelType!!)



            // Each branch assigns detailsView and detailStub, which the advanced button, the RF
            // channel listener and saveConfig use. Any other model type, or no config, leaves them
            // uninitialized, and those uses are skipped.
            when {
                // A case-insensitive model match selects the transmitter layout. Any other model
                // falls through to the info board check.
                deviceConfig.modelType.equals(
                    AntennaConstants.TX400_MODEL,
                    true
                ) -> {

                    // Looks up the same id as rfChannelLabel and passes it to the presenter.
                    val rfLabel = rootView.findViewById<TextView>(R.id.rf_channel_label)
                    //Inflate the view specific to this transmitter type
                    val deviceDetailsStub =
                        rootView.findViewById<ViewStub>(R.id.transmitter_details)
                    // A ViewStub can be inflated only once, and each new view from onCreateView
                    // brings a fresh stub.
                    detailStub = deviceDetailsStub.inflate()

                    detailsView = RadioConfigPanel()
                    detailsView.showDeviceDetails(
                        detailStub,
                        deviceConfig,
                        requireContext(),
                        deviceViewModel.getShouldQueryDevice(),
                        availableFirmware,
                        accountViewModel.account,
                        rfLabel
                    )

                    // The panel starts hidden until the advanced button toggles it.
                    detailStub.visibility = View.GONE

                    // Showing these transmitter-only widgets also lets saveConfig read the call
                    // sign and RF channel.
                    txModeLabel.visibility = View.VISIBLE
                    txMode.visibility = View.VISIBLE
                    rfChannelSpinner.visibility = View.VISIBLE
                    rfChannelLabel.visibility = View.VISIBLE
                    transmitPropertyTitle.visibility = View.VISIBLE
                    callSignLayout.visibility = View.VISIBLE
                    if (xrDeviceConfig != null) {
                        // Show the transmitter mode
                        if (xrDeviceConfig.transmitterType != null) {
                            // For example, a transmitterType of 2 gives the label at index 1.
                            txMode.text =
                                // The ordinal value is one less than the device response value
                                AntennaConstants.Companion.AntennaType.values()[xrDeviceConfig.transmitterType!! - 1].label
                        } else {
                            // A missing transmitter type shows the first AntennaType label.
                            txMode.text = AntennaConstants.Companion.AntennaType.values()[0].label
                        }

                        // Populate call sign
                        if (deviceViewModel.getDevice()?.infoBoardAttributes.isNullOrEmpty()
                                .not() && deviceViewModel.getDevice()?.infoBoardAttributes?.get(0)?.callSign?.isNotEmpty() == true
                        ) {
                            // A non-empty call sign from the first info board attribute wins;
                            // otherwise the config's call sign is used, and a null one leaves the
                            // field empty.
                            callSignInput.setText(deviceViewModel.getDevice()?.infoBoardAttributes?.get(0)?.callSign)
                        } else {
                            callSignInput.setText(xrDeviceConfig.callSign)
                        }
                        // Set the RF channel

                        if (xrDeviceConfig.transmitterRfChannel != null) {
                            // The channel number is matched as a string. For example, channel 51
                            // selects index 25. Passing false skips the selection animation.
                            rfChannelSpinner.setSelection(
                                channels.indexOf(
                                    xrDeviceConfig.transmitterRfChannel.toString()
                                ), false
                            )
                        } else {
                            // A missing channel selects the first entry, "1".
                            rfChannelSpinner.setSelection(0, false)
                        }


                        // A null status log gives null here, and the branches below treat that as
                        // having no status to check.
                        val lastStatuses = xrDeviceConfig.statusLog?.map { it.code }
                            ?.toSet()

                        // Chooses the time source message by mode. A null timeSource skips this
                        // whole block, including the critical error override at its end.
                        xrDeviceConfig.timeSource?.let {
                            if (it == AntennaConstants.GPS_MODE) {
                                xrTimeSource.text = getString(R.string.gps_puck_working)
                            } else if (it == AntennaConstants.NTP_MODE) {
                                // A logged time sync failure takes priority over the standalone
                                // and account messages.
                                if (lastStatuses?.contains(AntennaConstants.TIME_SYNC_FAILURE) == true) {
                                    xrTimeSource.text = getString(R.string.time_sync_failure)
                                    xrTimeSource.setTextColor(
                                        ContextCompat.getColor(
                                            requireContext(),
                                            R.color.medium_red
                                        )
                                    )
                                } else if (deviceViewModel.getShouldQueryDevice()) {
                                    xrTimeSource.text = getString(R.string.no_gps_no_repeater_standalone)
                                } else {
                                    xrTimeSource.text = getString(R.string.no_gps_no_repeater_onevue)
                                }
                                // In NTP mode the NTP fields are shown only when timeSyncFailure
                                // differs from DEFAULT_MODE.
                                if (xrDeviceConfig.timeSyncFailure != AntennaConstants.DEFAULT_MODE) {
                                    populateNtpFields(xrDeviceConfig)
                                }
                            } else if (it == AntennaConstants.REPEATER_MODE) {
                                xrTimeSource.text = getString(R.string.repeater_connected_and_working)
                            } else if (it == AntennaConstants.REMOTE_MODE) {
                                // Remote mode always shows the NTP fields, whatever the status log
                                // holds.
                                populateNtpFields(xrDeviceConfig)
                                // The status codes are checked in a fixed order and the first
                                // match sets the text. For example, a log with both
                                // INVALID_GPS_TIME and BAD_GPS_DATE shows the invalid GPS time
                                // message. If no listed code is present, the text is left
                                // unchanged.
                                if (lastStatuses != null) {
                                    if (lastStatuses.contains(AntennaConstants.TIME_SYNC_FAILURE)) {
                                        xrTimeSource.text = getString(R.string.time_sync_failure)
                                        xrTimeSource.setTextColor(
                                            ContextCompat.getColor(
                                                requireContext(),
                                                R.color.medium_red
                                            )
                                        )
                                    } else if (lastStatuses.contains(AntennaConstants.INVALID_GPS_TIME)) {
                                        xrTimeSource.text = getString(R.string.invalid_gps_time_error)
                                        xrTimeSource.setTextColor(
                                            ContextCompat.getColor(
                                                requireContext(),
                                                R.color.medium_red
                                            )
                                        )
                                    } else if (lastStatuses.contains(AntennaConstants.GPS_CONNECTION_ERROR)) {
                                        xrTimeSource.text = getString(R.string.gps_connection_error)
                                        xrTimeSource.setTextColor(
                                            ContextCompat.getColor(
                                                requireContext(),
                                                R.color.medium_red
                                            )
                                        )
                                    } else if (lastStatuses.contains(AntennaConstants.MASTER_TIME_SYNC_ERROR)) {
                                        xrTimeSource.text =
                                            getString(R.string.master_time_sync_error)
                                        xrTimeSource.setTextColor(
                                            ContextCompat.getColor(
                                                requireContext(),
                                                R.color.medium_red
                                            )
                                        )
                                    } else if (lastStatuses.contains(AntennaConstants.BAD_GPS_DATE)) {
                                        xrTimeSource.text = getString(R.string.bad_gps_date_error)
                                        xrTimeSource.setTextColor(
                                            ContextCompat.getColor(
                                                requireContext(),
                                                R.color.medium_red
                                            )
                                        )
                                    }
                                } else if (xrDeviceConfig.timeSyncFailure != null) {
                                    // Without a status log, a timeSyncFailure of 1 reads as a
                                    // working repeater, and any other value as an unknown error.
                                    if (xrDeviceConfig.timeSyncFailure == 1) {
                                        xrTimeSource.text = getString(R.string.repeater_connected_and_working)
                                    } else {
                                        xrTimeSource.text = getString(R.string.unknown_time_source_error)
                                        xrTimeSource.setTextColor(
                                            ContextCompat.getColor(
                                                requireContext(),
                                                R.color.medium_red
                                            )
                                        )
                                    }
                                } else {
                                    xrTimeSource.text = getString(R.string.unknown_time_source_error)
                                    xrTimeSource.setTextColor(
                                        ContextCompat.getColor(
                                            requireContext(),
                                            R.color.medium_red
                                        )
                                    )
                                }
                            }
                            // A critical error overrides the time source message
                            if (xrDeviceConfig.errorCode != null && xrDeviceConfig.errorCode == AntennaConstants.DEFAULT_FLAG) {
                                // This runs after the mode checks, so its text and color replace
                                // whatever they set.
                                xrTimeSource.text = getString(R.string.critical_error_message)
                                xrTimeSource.setTextColor(
                                    ContextCompat.getColor(
                                        requireContext(),
                                        R.color.medium_red
                                    )
                                )
                            }
                        }
                    }
                }
                // Hiding the NTP layouts here means saveConfig never copies NTP servers for these
                // models. No RF label is passed to the presenter.
                deviceConfig.modelType in AntennaConstants.INFO_BOARD_MODELS -> {
                    xrTimeSource.visibility = View.GONE
                    ntpOneLayout.visibility = View.GONE
                    ntpTwoLayout.visibility = View.GONE
                    ntpThreeLayout.visibility = View.GONE

                    //Inflate the view specific to the info board
                    val deviceDetailsStub =
                        rootView.findViewById<ViewStub>(R.id.info_board_details)
                    detailStub = deviceDetailsStub.inflate()

                    detailsView = DeviceConfigForm()
                    detailsView.showDeviceDetails(
                        detailStub,
                        deviceConfig,
                        requireContext(),
                        deviceViewModel.getShouldQueryDevice(),
                        availableFirmware,
                        accountViewModel.account,
                        null
                    )

                    // The info board panel also starts hidden until the advanced button is used.
                    detailStub.visibility = View.GONE
                }
            }

            // The name and time zone are filled only for XR configs. The name comes from the first
            // info board attribute, else the config name, else the MAC address.
            if (xrDeviceConfig != null) {
                // Populate device name
                if (deviceViewModel.getDevice()?.infoBoardAttributes.isNullOrEmpty().not()
                    && deviceViewModel.getDevice()!!.infoBoardAttributes!![0].name != null
                ) {
                    deviceNameInput.setText(deviceViewModel.getDevice()!!.infoBoardAttributes!![0].name)
                } else if (xrDeviceConfig.name != null) {
                    deviceNameInput.setText(xrDeviceConfig.name)
                } else {
                    deviceNameInput.setText(xrDeviceConfig.macAddress)
                }

                // Find the device's time zone code
                if (deviceViewModel.getDevice()?.infoBoardAttributes.isNullOrEmpty().not()
                    && deviceViewModel.getDevice()?.infoBoardAttributes?.get(0)?.timeZoneIndex != null
                ) {
                    // The info board's timeZoneIndex takes priority over the config's
                    // dstTimeZoneId. If neither exists, timeZoneCode stays 220.
                    timeZoneCode = deviceViewModel.getDevice()!!.infoBoardAttributes!![0].timeZoneIndex!!
                } else if (xrDeviceConfig.dstTimeZoneId != null) {
                    timeZoneCode = xrDeviceConfig.dstTimeZoneId!!
                }

                // Select the device's time zone, falling back to code 220
                if (timezones.value != null) {
                    // The loop stops at the first entry whose index equals timeZoneCode. Until
                    // then it records the position of the entry with index 220 as a fallback. For
                    // example, if no entry matches and 220 sits at position 7, position 7 is
                    // selected. If 220 is absent too, position 0 is selected.
                    var defaultIndex = 0
                    var found = false
                    for (i in 0 until timezones.value!!.size) {
                        if (timezones.value!![i].index == 220) {
                            defaultIndex = i
                        }
                        if (timezones.value!![i].index == timeZoneCode) {
                            timezoneSpinner.setSelection(i)
                            found = true
                            break
                        }
                    }
                    if (!found) {
                        timezoneSpinner.setSelection(defaultIndex)
                    }
                }
            }

            // The serial and model text is set for every config, whichever branch ran.
            serialRef.text = deviceConfig.macAddress
            modelRef.text = deviceConfig.modelType
        }

        // Forwards each picked channel number to the presenter, for example position 25 as 51. It
        // does nothing when no presenter was created.
        rfChannelSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                if (::detailsView.isInitialized) detailsView.updateRfChannel(channels[pos].toInt(), requireContext())
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Show or hide the device details
        advancedSettingsButton.setOnClickListener {
            // This toggles the details panel inflated for the current model, if there is one.
            if (!::detailStub.isInitialized) return@setOnClickListener
            // Toggles only the panel inflated for the current model. The guard above returns early
            // when no panel exists.
            if (detailStub.visibility == View.VISIBLE) {
                detailStub.visibility = View.GONE
            } else {
                detailStub.visibility = View.VISIBLE
            }
        }

        // Update the config based on user input
        deviceSaveChangesButton.setOnClickListener {
            // The button does nothing unless the config captured in onCreateView is an
            // XRDeviceConfig and a time zone is selected. In that case saveConfig and
            // onSaveStarted are not reached.
            if (deviceConfig is XRDeviceConfig && timezoneSpinner.selectedItem != null) {
                val selectedTimeZone = timezoneSpinner.selectedItem as TimeZone
                // For example, a device on 220 with a different selection gets the dialog. Cancel
                // only dismisses it, and nothing is saved.
                if (timeZoneCode != selectedTimeZone.index) {
                    // Confirm the time zone change before saving
                    val builder = AlertDialog.Builder(requireContext())
                    builder.setTitle(R.string.time_zone_change_title)
                    builder.setMessage(getString(R.string.time_zone_change_message, selectedTimeZone.name))
                    builder.setPositiveButton(R.string.save) { dialog, _ ->
                        dialog.dismiss()
                        saveConfig()
                    }
                    builder.setNegativeButton(R.string.cancel) { dialog, _ ->
                        dialog.dismiss()
                    }
                    builder.show()
                } else {
                    saveConfig()
                }
            }
        }
        // This is the view that the fields above hold references into.
        return rootView
    }
}
