/*
 * Drives the device network-setup screen. It picks one of three modes from the shared view models:
 * a standalone device queried directly, a list of managed network profiles, or manual entry when
 * no profile exists. A single IpFieldWatcher validates the five address inputs and reports back
 * through onIpValidated, which stores a validity flag for each field. applyFieldVisibility and the
 * text and checkbox listeners then combine those flags into the submit button state. On submit the
 * chosen or newly built NetworkProfile goes to DeviceSetupViewModel, through a server fetch or
 * create when needed, before MainConfigActivity starts configuration.
 */
package com.talvivan.ovconfig.device

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.talvivan.ovconfig.MainConfigActivity
import com.talvivan.ovconfig.R
import com.talvivan.ovconfig.model.NetworkProfile
import com.talvivan.ovconfig.ui.IpFieldWatcher
import com.talvivan.ovconfig.viewmodel.AccountViewModel
import com.talvivan.ovconfig.viewmodel.DeviceSetupViewModel
import com.talvivan.ovconfig.viewmodel.ViewModelFactory
import com.talvivan.ovconfigbluetooth.model.DeviceModel
import com.talvivan.ovconfigbluetooth.model.xr.AntennaConstants
import com.talvivan.ovconfigbluetooth.model.xr.XRDeviceConfig
import kotlin.jvm.internal.Ref

/**
 * The class is its own IpFieldWatcher.Listener, so validation results land directly in the flag
 * fields below.
 */
class ConfigureNetworkFragment : Fragment(), IpFieldWatcher.Listener {

    /**
     * Set by the activity component's inject call at the top of onCreateView; reading it before
     * that throws because it is lateinit.
     */
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var networkNameLayout: TextInputLayout
    private lateinit var ipLayout: TextInputLayout
    private lateinit var gatewayLayout: TextInputLayout
    private lateinit var subnetLayout: TextInputLayout
    private lateinit var dnsOneLayout: TextInputLayout
    private lateinit var dnsTwoLayout: TextInputLayout
    private lateinit var submitButton: MaterialButton
    private lateinit var errorMessage: TextView
    private lateinit var networkProfileAdapter: NetworkProfileAdapter

    // Track the validity of each IP-type field so the submit button can reflect
    // the combined state of all fields when they are visible (static IP mode).
    private var ipValid = false
    /**
     * Every flag starts false, so a static-IP form keeps the button disabled until each field has
     * been reported valid, unless a branch in onCreateView forces the flag true.
     */
    private var gatewayValid = false
    private var subnetValid = false
    private var dnsOneValid = false
    private var dnsTwoValid = false

    /**
     * Each input gets one of these as its view tag, and onIpValidated matches the tag passed back
     * to pick the flag and layout to update; a tag outside this set changes no flag but still
     * recomputes the button.
     */
    private val ipFieldTag = "ip_field"
    private val gatewayFieldTag = "gateway_field"
    private val subnetFieldTag = "subnet_field"
    private val dnsOneTag = "dns_one_tag"
    private val dnsTwoTag = "dns_two_tag"

    /**
     * Updates visibility and submit-button state for all IP fields based on the
     * current DHCP / standalone flags.
     *
     * - DHCP → hide all IP layouts; enable the button immediately.
     * - Static, standalone → show all fields; button needs all fields valid.
     * - Static, otherwise → show the IP layout, the other fields follow the network
     *   name layout's visibility; button needs all fields valid.
     */
    private fun applyFieldVisibility(isDhcp: Boolean, isStandalone: Boolean) {
        if (isDhcp) {
            submitButton.isEnabled = true
            ipLayout.visibility = View.GONE
            gatewayLayout.visibility = View.GONE
            subnetLayout.visibility = View.GONE
            dnsOneLayout.visibility = View.GONE
            dnsTwoLayout.visibility = View.GONE
        } else {
            ipLayout.visibility = View.VISIBLE
            // Uses whatever flags were last reported. In the managed branch the four non-IP flags
            // are forced true, so ipValid alone decides there.
            submitButton.isEnabled = ipValid && gatewayValid && subnetValid && dnsOneValid && dnsTwoValid
            if (isStandalone) {
                gatewayLayout.visibility = View.VISIBLE
                subnetLayout.visibility = View.VISIBLE
                dnsOneLayout.visibility = View.VISIBLE
                dnsTwoLayout.visibility = View.VISIBLE
            } else {
                // Hidden fields follow the network name layout. In the managed branch that layout
                // is GONE, so only the IP field shows; in the no-network branch it is VISIBLE, so
                // all five show.
                gatewayLayout.visibility = networkNameLayout.visibility
                subnetLayout.visibility = networkNameLayout.visibility
                dnsOneLayout.visibility = networkNameLayout.visibility
                dnsTwoLayout.visibility = networkNameLayout.visibility
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        (requireActivity() as MainConfigActivity).configActivityComponent.inject(this)
        // Both view models are scoped to the activity, so this fragment shares state with whatever
        // else the activity hosts.
        val deviceViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(DeviceSetupViewModel::class.java)
        val accountViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(AccountViewModel::class.java)
        val rootView = inflater.inflate(R.layout.configure_network_fragment, container, false)

        val titleTextView: TextView = rootView.findViewById(R.id.network_select_title)
        val networkSelectSpinner: Spinner = rootView.findViewById(R.id.ov_network_spinner)
        // Starts empty; it is filled below when a device model exists and again by
        // RefreshButtonListener.
        networkProfileAdapter = NetworkProfileAdapter(requireContext(), ArrayList())
        networkSelectSpinner.adapter = networkProfileAdapter
        val networkRefreshButton: ImageView = rootView.findViewById(R.id.network_refresh_button)
        val networkRefreshProgressIndicator: ProgressBar = rootView.findViewById(R.id.network_refresh_progress_indicator)
        networkNameLayout = rootView.findViewById(R.id.network_name_layout)
        val networkNameInput: TextInputEditText = rootView.findViewById(R.id.network_name_input)
        val dhcpCheckBox: CheckBox = rootView.findViewById(R.id.dhcp_checkbox)

        // One watcher serves all five inputs and tells them apart only by the tag each input
        // carries.
        val ipFieldWatcher = IpFieldWatcher(this)

        // The checkbox state is used as the DHCP signal while the user edits the name.
        networkNameInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Example: name "Lab", DHCP unchecked, ipValid true, gatewayValid false gives an
                // enabled button, because only ipValid is checked here; the next onIpValidated
                // call recomputes it from all five flags.
                if (s?.isNotEmpty() == true) {
                    submitButton.isEnabled = if (dhcpCheckBox.isChecked) true else ipValid
                } else {
                    submitButton.isEnabled = false
                }
            }
        })

        ipLayout = rootView.findViewById(R.id.ipv4_layout)
        val ipInput: TextInputEditText = rootView.findViewById(R.id.ipv4_input)
        // The tag is set before the watcher is attached, so every callback for this input carries
        // it.
        ipInput.tag = ipFieldTag
        ipInput.addTextChangedListener(ipFieldWatcher)
        ipInput.onFocusChangeListener = ipFieldWatcher

        gatewayLayout = rootView.findViewById(R.id.gateway_layout)
        val gatewayInput: TextInputEditText = rootView.findViewById(R.id.gateway_input)
        gatewayInput.tag = gatewayFieldTag
        gatewayInput.addTextChangedListener(ipFieldWatcher)
        gatewayInput.onFocusChangeListener = ipFieldWatcher

        subnetLayout = rootView.findViewById(R.id.subnet_layout)
        val subnetInput: TextInputEditText = rootView.findViewById(R.id.subnet_mask_input)
        subnetInput.tag = subnetFieldTag
        subnetInput.addTextChangedListener(ipFieldWatcher)
        subnetInput.onFocusChangeListener = ipFieldWatcher

        dnsOneLayout = rootView.findViewById(R.id.dns_one_layout)
        val dnsOneInput: TextInputEditText = rootView.findViewById(R.id.dns_one_input)
        dnsOneInput.tag = dnsOneTag
        dnsOneInput.addTextChangedListener(ipFieldWatcher)
        dnsOneInput.onFocusChangeListener = ipFieldWatcher

        dnsTwoLayout = rootView.findViewById(R.id.dns_two_layout)
        val dnsTwoInput: TextInputEditText = rootView.findViewById(R.id.dns_two_input)
        dnsTwoInput.tag = dnsTwoTag
        dnsTwoInput.addTextChangedListener(ipFieldWatcher)
        dnsTwoInput.onFocusChangeListener = ipFieldWatcher

        submitButton = rootView.findViewById(R.id.network_continue_button)
        errorMessage = rootView.findViewById(R.id.network_select_error)

        // Stays empty when the device model has no value, which leads to the no-network branch
        // unless the device is queried directly.
        var networkProfiles: List<NetworkProfile> = ArrayList()
        deviceViewModel.getDeviceModel().value?.let {
            networkProfiles = accountViewModel.getNetworkProfilesForDevice(it)

            networkProfileAdapter.setProfiles(networkProfiles)
        }
        // The safe cast gives null both for a missing config and for a config of another type, and
        // both take the no-configuration path.
        val deviceConfig = deviceViewModel.getDeviceConfig().value as? XRDeviceConfig
        if (deviceViewModel.getShouldQueryDevice()) {
            networkSelectSpinner.visibility = View.GONE
            networkRefreshButton.visibility = View.GONE
            networkRefreshProgressIndicator.visibility = View.GONE
            networkNameLayout.visibility = View.GONE
            titleTextView.setText(R.string.standalone_network_message)
            dhcpCheckBox.isEnabled = true
            if (deviceConfig != null) {
                // Only dhcpEnable == 1 counts as DHCP; any other value, 0 included, loads the
                // static fields. The checkbox listener is registered later, so setting isChecked
                // here fires no callback, which is why applyFieldVisibility is called directly.
                if (deviceConfig.dhcpEnable != 1) {
                    // Static IP on device: unchecked shows all fields
                    dhcpCheckBox.isChecked = false
                    ipInput.setText(deviceConfig.staticIpAddress)
                    gatewayInput.setText(deviceConfig.staticIpGateway)
                    subnetInput.setText(deviceConfig.staticIpSubnetMask)
                    dnsOneInput.setText(deviceConfig.staticIpDnsServer1)
                    dnsTwoInput.setText(deviceConfig.staticIpDnsServer2)
                    // Apply initial visibility (DHCP off, standalone)
                    applyFieldVisibility(false, true)
                } else {
                    // DHCP on: hide IP fields
                    dhcpCheckBox.isChecked = true
                    // Passes true for standalone because this is the query-device branch, matching
                    // what the checkbox listener passes later.
                    applyFieldVisibility(true, true)
                    submitButton.isEnabled = true
                }
            } else {
                // No device configuration: leave all fields empty
                submitButton.isEnabled = true
            }
        } else if (networkProfiles.isNotEmpty()) {
            titleTextView.setText(R.string.onevue_network_message)
            networkSelectSpinner.visibility = View.VISIBLE
            networkRefreshButton.visibility = View.VISIBLE
            networkNameLayout.visibility = View.GONE
            dhcpCheckBox.isEnabled = false
            // Managed network: static fields are not shown, exclude from combined check.
            gatewayValid = true
            subnetValid = true
            dnsOneValid = true
            dnsTwoValid = true
            submitButton.isEnabled = true
            // ipValid is set true only when the device already reports a non-empty address;
            // otherwise it keeps its earlier value.
            if (!deviceViewModel.getDevice()?.primaryIpAddress.isNullOrEmpty()) {
                ipValid = true
            }
            // A null address clears the field, since setText with null shows empty text.
            ipInput.setText(deviceViewModel.getDevice()?.primaryIpAddress)

            // The match key depends on check-in. A checked-in device matches primaryNetworkId
            // against profile id; otherwise the config's networkID is matched against profile
            // uuid. Example: three profiles and a checked-in device whose primaryNetworkId equals
            // the id at index 2 give selection 2, with that profile's DHCP flag applied.
            var networkFound = false
            for (x in networkProfiles.indices) {
                if (deviceViewModel.getDevice()?.checkInDate != null) {
                    if (deviceViewModel.getDevice()?.primaryNetworkId == networkProfiles[x].id) {
                        networkSelectSpinner.setSelection(x)
                        applyFieldVisibility(networkProfiles[x].isDhcp, false)
                        dhcpCheckBox.isChecked = networkProfiles[x].isDhcp
                        networkFound = true
                        break
                    }
                } else if (deviceConfig?.networkID.equals(networkProfiles[x].uuid)) {
                    networkSelectSpinner.setSelection(x)
                    applyFieldVisibility(networkProfiles[x].isDhcp, false)
                    dhcpCheckBox.isChecked = networkProfiles[x].isDhcp
                    networkFound = true
                    break
                }
            }
            // The branch condition guarantees at least one profile, so index 0 exists for the
            // fallback.
            if (!networkFound) {
                networkSelectSpinner.setSelection(0)
                applyFieldVisibility(networkProfiles[0].isDhcp, false)
                dhcpCheckBox.isChecked = networkProfiles[0].isDhcp
            }
        } else {
            titleTextView.setText(R.string.no_network_error_message)
            networkSelectSpinner.visibility = View.GONE
            networkRefreshButton.visibility = View.GONE
            networkRefreshProgressIndicator.visibility = View.GONE
            // The name field shows and, through applyFieldVisibility's mirroring, static fields
            // show too once DHCP is unchecked.
            networkNameLayout.visibility = View.VISIBLE
            dhcpCheckBox.isEnabled = true
            dhcpCheckBox.isChecked = true
            // Apply initial visibility (DHCP on, non-standalone, no managed networks)
            applyFieldVisibility(true, false)
            // Stays disabled until a name is typed, when the name watcher enables it.
            submitButton.isEnabled = false
        }

        // Registered after the initial state is set, so only later changes, from the user or the
        // spinner listener, reach it. The second argument picks standalone layout only in
        // query-device mode.
        dhcpCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            applyFieldVisibility(isChecked, deviceViewModel.getShouldQueryDevice())
        }

        networkSelectSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>, selectedItemView: View?, position: Int, id: Long
            ) {
                // Setting the checkbox here fires the listener above, so choosing a profile also
                // updates field visibility.
                networkProfileAdapter.getItem(position)?.let {
                    dhcpCheckBox.isChecked = it.isDhcp
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        // Receives this fragment, the progress bar and both view models, so it can refresh the
        // spinner's adapter once the reload arrives.
        networkRefreshButton.setOnClickListener(RefreshButtonListener(this, networkRefreshProgressIndicator, accountViewModel, deviceViewModel))

        // IP address for a static configuration; stays empty when DHCP is checked.
        submitButton.setOnClickListener {
            // A mutable holder captured by the observer lambdas below. It stays "" for DHCP; for
            // static it takes the input text, or null if the text is null.
            val ipHolder = Ref.ObjectRef<String?>().also { it.element = "" }
            if (!dhcpCheckBox.isChecked) {
                ipHolder.element = ipInput.text?.toString()
            }
            // The spinner is visible only in the managed-network branch, so this path sends an
            // existing profile.
            if (networkSelectSpinner.visibility == View.VISIBLE) {
                val networkProfile = networkSelectSpinner.selectedItem as NetworkProfile

                deviceViewModel.setSelectedProfile(networkProfile, ipHolder.element)

                // A static profile is fetched from the server first, and configuration starts only
                // if that succeeds; a DHCP profile starts at once.
                if (!networkProfile.isDhcp) {
                    (requireActivity() as MainConfigActivity).showProgressBar()
                    // Each click adds a new observer owned by this fragment.
                    deviceViewModel.fetchNetworkProfile().observe(this, {
                        (requireActivity() as MainConfigActivity).hideProgressBar()
                        if (it.success) {
                            (requireActivity() as MainConfigActivity).startConfiguration()
                        } else {
                            errorMessage.text = it.message
                            errorMessage.visibility = View.VISIBLE
                        }
                    })
                } else {
                    (requireActivity() as MainConfigActivity).startConfiguration()
                }
            } else {
                // Reached in standalone and no-network modes, where a profile is built locally.
                val networkProfile = NetworkProfile()
                // Standalone mode hides the name layout, so the profile keeps NetworkProfile's
                // default name.
                if (networkNameLayout.visibility == View.VISIBLE) {
                    networkProfile.name = networkNameInput.text.toString()
                }
                // Each lookup loop keeps the last entry whose name matches and falls back to the
                // AntennaConstants value when none does. The wired match compares against a string
                // resource, so it depends on the app's current locale.
                var connectionTypeId = AntennaConstants.ONE_SECOND
                for (connectionType in accountViewModel.connectionTypes) {
                    if (connectionType.name == getString(R.string.wired)) {
                        connectionTypeId = connectionType.id
                    }
                }
                var securityModeId = AntennaConstants.FOUR_SECONDS
                // securityModeId is looked up in securityTypes by NONE_NAME, and securityTypeId is
                // looked up in the same list by NONE_UPPER.
                for (networkType in accountViewModel.securityTypes) {
                    if (networkType.name == AntennaConstants.NONE_NAME) {
                        securityModeId = networkType.id
                    }
                }
                var authenticationTypeId = AntennaConstants.DEFAULT_AUTHENTICATION_TYPE_ID
                for (authenticationType in accountViewModel.authenticationTypes) {
                    if (authenticationType.name == AntennaConstants.NONE_LABEL) {
                        authenticationTypeId = authenticationType.id
                    }
                }
                var securityTypeId = AntennaConstants.DEFAULT_SECURITY_TYPE_ID
                for (securityType in accountViewModel.securityTypes) {
                    if (securityType.name == AntennaConstants.NONE_UPPER) {
                        securityTypeId = securityType.id
                    }
                }
                // The connection type is the profile's type, which getNetworkProfilesForDevice
                // filters on.
                networkProfile.networkProfileTypeId = connectionTypeId!!
                // Each !! throws if the matched id, or the fallback constant, is null.
                networkProfile.authenticationTypeId = authenticationTypeId!!
                networkProfile.securityTypeId = securityTypeId!!
                networkProfile.securityModeId = securityModeId!!
                networkProfile.isDhcp = dhcpCheckBox.isChecked
                // Static details are copied only when DHCP is off and the gateway field is shown,
                // which holds in standalone mode and in no-network mode, where it follows the
                // visible name layout.
                if (!dhcpCheckBox.isChecked && gatewayLayout.visibility == View.VISIBLE) {
                    networkProfile.gateway = gatewayInput.text.toString()
                    // The string templates give the same text as the toString calls on the
                    // neighbouring lines.
                    networkProfile.subnetMask = "${subnetInput.text}"
                    networkProfile.dns1 = "${dnsOneInput.text}"
                    networkProfile.dns2 = dnsTwoInput.text.toString()
                }
                if (deviceViewModel.getShouldQueryDevice()) {
                    // No need to create a NetworkProfile on the server, just configure the device
                    deviceViewModel.setSelectedProfile(networkProfile, ipHolder.element)

                    (requireActivity() as MainConfigActivity).startConfiguration()
                } else {
                    // We need to create a NetworkProfile on the server
                    (requireActivity() as MainConfigActivity).showProgressBar()
                    accountViewModel.createNetworkProfile(networkProfile)
                        .observe(this, {
                            (requireActivity() as MainConfigActivity).hideProgressBar()
                            if (it.success) {
                                // Configuration uses the profile the server returned rather than
                                // the local one, paired with the IP from the holder.
                                deviceViewModel.setSelectedProfile(it.data as NetworkProfile, ipHolder.element)
                                (requireActivity() as MainConfigActivity).startConfiguration()
                            } else {
                                errorMessage.text = it.message
                                errorMessage.visibility = View.VISIBLE
                            }
                        })
                }
            }
        }

        return rootView
    }

    /**
     * Holds a reference to the fragment so it can observe with the fragment as lifecycle owner and
     * reach its adapter.
     */
    private class RefreshButtonListener(
        private val fragment: ConfigureNetworkFragment,
        private val progressBar: ProgressBar,
        private val accountViewModel: AccountViewModel,
        private val deviceViewModel: DeviceSetupViewModel
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            // Hidden and disabled so a second click cannot start another refresh while one is
            // running.
            v.visibility = View.INVISIBLE
            v.isEnabled = false
            progressBar.visibility = View.VISIBLE

            // The first emission is the current value; the button is restored on the
            // next one, after the refresh. 'ok' stays false until the first emission.
            var ok = false

            accountViewModel.getNetworkProfiles().observe(fragment, Observer {
                if (!ok) {
                    ok = true
                } else {
                    // This refresh is done, so its observer goes; the next click adds its own.
                    accountViewModel.getNetworkProfiles().removeObservers(fragment)
                    progressBar.visibility = View.INVISIBLE
                    v.visibility = View.VISIBLE
                    v.isEnabled = true

                    // The !! throws if the device model has no value when the refresh completes.
                    val networkProfiles = accountViewModel.getNetworkProfilesForDevice(deviceViewModel.getDeviceModel().value!!)
                    fragment.networkProfileAdapter.setProfiles(networkProfiles)
                }
            })
            // The reload starts only after the observer is attached, so its result arrives as the
            // later emission the observer waits for.
            accountViewModel.loadAccountNetworks()
        }
    }

    // Receives the validation result for the IP field with the given tag.
    override fun onIpValidated(tag: String?, isValid: Boolean) {
        // Stays null for an unknown tag, and the ?. calls below then set no error.
        var targetLayout: TextInputLayout? = null
        when (tag) {
            ipFieldTag -> {
                ipValid = isValid
                targetLayout = ipLayout
            }
            gatewayFieldTag -> {
                gatewayValid = isValid
                targetLayout = gatewayLayout
            }
            subnetFieldTag -> {
                subnetValid = isValid
                targetLayout = subnetLayout
            }
            dnsOneTag -> {
                dnsOneValid = isValid
                targetLayout = dnsOneLayout
            }
            dnsTwoTag -> {
                dnsTwoValid = isValid
                targetLayout = dnsTwoLayout
            }
        }
        // ipLayout is hidden only when DHCP is selected.
        if (ipLayout.visibility == View.GONE) {
            // DHCP is enabled – no static fields are in use.
            submitButton.isEnabled = true
        } else {
            // The error marks only the field just validated; the other fields keep their last
            // error state.
            if (!isValid) {
                targetLayout?.error = getString(R.string.ip_error)
            } else {
                targetLayout?.error = null
            }
            // Example: all five valid, then the subnet reports invalid, so subnetValid becomes
            // false, the subnet layout shows ip_error and the button disables until it is valid
            // again.
            submitButton.isEnabled = ipValid && gatewayValid && subnetValid && dnsOneValid && dnsTwoValid
        }
    }
}
