/*
 * Runs the setup of one BLE-connected device. It reads the device's configuration over BLE and
 * looks for a server record with the same MAC address; if none matches, it resolves the device
 * model from the server or from a bundled list. It then carries out workflow steps that save the
 * device on the server, write the configuration, poll for a check-in, check the log after an NTP
 * reboot or install firmware. Each BLE command is paired with pendingOperation, which must be set
 * before the write because onDataReceived and onError read it to decide what a reply means. The
 * expected order is readDeviceConfig, then the profile, time zone, firmware and config setters,
 * then attachWorkflow or a begin method, then runWorkflowStep.
 */
package com.talvivan.ovconfig.viewmodel

import timber.log.Timber
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Handler
import android.util.LongSparseArray
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talvivan.ovconfig.R
import com.talvivan.ovconfig.StatusListener
import com.talvivan.ovconfig.http.AccountAPI
import com.talvivan.ovconfig.http.DeviceAPI
import com.talvivan.ovconfig.http.OneVueAPI
import com.talvivan.ovconfig.http.ResponseErrorParser
import com.talvivan.ovconfig.model.AvailableFirmware
import com.talvivan.ovconfig.model.DeviceRequest
import com.talvivan.ovconfig.model.NetworkProfile
import com.talvivan.ovconfig.model.OneVueDevice
import com.talvivan.ovconfig.model.CommandResult
import com.talvivan.ovconfig.model.TimeZone
import com.talvivan.ovconfig.state.FlowStatus
import com.talvivan.ovconfig.state.FlowStep
import com.talvivan.ovconfig.ui.DateParser
import com.talvivan.ovconfigbluetooth.model.DeviceCommand
import com.talvivan.ovconfigbluetooth.model.DeviceConfig
import com.talvivan.ovconfigbluetooth.model.DeviceModel
import com.talvivan.ovconfigbluetooth.model.xr.AntennaConstants
import com.talvivan.ovconfigbluetooth.model.xr.XRDeviceConfig
import com.talvivan.ovconfigbluetooth.model.xr.XRLogEntry
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import ble.BleManager
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Device replies and errors arrive through onDataReceived and onError. Results go out three ways:
 * the StatusListener gets start, stop, retry and messages; the UI observes LiveData fields; and
 * the ConfigViewModel held in workflow has each step end through its setStatus or stop.
 */
class DeviceSetupViewModel(
    application: Application,
    private val preferences: SharedPreferences,
    private val bluetoothService: BleManager,
    private val listener: StatusListener,
    private val oneVueApi: OneVueAPI,
    private val deviceApi: DeviceAPI,
    private val accountApi: AccountAPI,
    private val moshi: Moshi
): AndroidViewModel(application), BleManager.BleListener{

    /**
     * Wall-clock start of the current check-in wait, compared with timeoutMillis each time the
     * poller runs.
     */
    private var checkInStartTime: Long = 0
    /**
     * Time the last save or check-in began; CheckInCallback accepts only a device check-in dated
     * after it.
     */
    private var saveTimestamp: Long? = null
    /**
     * Built by startDeviceCheckIn before checkInCallback is first enqueued, so the callback's !!
     * on it always finds a value.
     */
    private var checkInPoller: Runnable? = null
    /**
     * Server record that the check-in polls fetch by id; set from an add response or after a
     * successful update, or copied from device by the begin methods.
     */
    private var deviceRecord: OneVueDevice? = null
    /**
     * Server device matched by MAC during GET_CONFIG; deviceRegistered, set with it, decides
     * between update and add in saveDevice.
     */
    private var device: OneVueDevice? = null
    /**
     * Assigned only in the GET_CONFIG branch of onDataReceived; later server calls dereference it
     * with !!, so that branch must have run first.
     */
    private var userToken: String? = null
    private var networkProfile: NetworkProfile? = null
    /**
     * Key given with the profile: saveDevice sends it as the profile IP address, turning an empty
     * string into null, and writeDeviceConfig writes it as the static IP when the profile is not
     * DHCP.
     */
    private var networkKey: String? = null
    private var deviceRegistered: Boolean = false
    private var timestampCache: LongSparseArray<Long>? = null
    private var timeZone: TimeZone? = null
    /**
     * Command whose reply is awaited; onDataReceived and onError read it to decide what a reply or
     * error means.
     */
    private var pendingOperation: DeviceCommand? = null
    private var firmware: AvailableFirmware? = null
    private var fetchingModel: Boolean = false
    /**
     * Config supplied through setDeviceConfig; writeDeviceConfig sends it and saveDevice reads it,
     * while deviceConfigLiveData holds the config read from the device.
     */
    private var deviceConfig: DeviceConfig? = null
    private var workflow: ConfigViewModel? = null

    /**
     * 900000 ms is 15 minutes; with polls reposted every 30 seconds this allows about 30 polls
     * before the poller reports a timeout.
     */
    private val timeoutMillis = 900000L

    private val deviceConfigLiveData: MutableLiveData<DeviceConfig?> = MutableLiveData()

    private val errorMessage = MutableLiveData<String?>()

    private val logMessage = MutableLiveData<String?>()

    /**
     * When false, GET_CONFIG looks the device up on the server by MAC; when true, it goes straight
     * to the fallback model. attachWorkflow also passes it to applyOptions.
     */
    private var shouldQueryDevice = true

    private var deviceModelLiveData = MutableLiveData<DeviceModel?>()
    private val checkInCallback = CheckInCallback()
    /**
     * Uses the looper of the thread that builds the view model; it delays check-in polls, and
     * onCleared drops whatever it still holds.
     */
    private val handler = Handler()
    /**
     * Set true when a firmware update starts; only reset and init set it back to false.
     */
    private val busyState = MutableLiveData<Boolean>()

    init {
        // Registered at construction so the reply to the config read, sent before any workflow is
        // attached, still reaches onDataReceived.
        bluetoothService.addListener(this)
        busyState.value = false
    }

    /** The BLE manager outlives this view model, so its callbacks and pending polls end here. */
    override fun onCleared() {
        super.onCleared()
        bluetoothService.removeListener(this)
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Resolves the DeviceModel for a device code, from OneVue when a network is available
     * and from the bundled model json otherwise.
     * @param deviceCode [String] The device code reported by the connected device.
     */
    private fun loadModelInfo(deviceCode: String){
        // An empty code cannot be matched to a model, so the UI gets an error and listener.onStop
        // ends the operation instead of falling back.
        if(deviceCode.isEmpty()){
            errorMessage.value = "Unable to get device information. Please reconnect the device to try again."
            listener.onStop()
        }
        else {
            val connectivityManager = getApplication<Application>().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
            // A null active network counts as offline; a connecting network counts as online, so a
            // request that then fails still reaches the fallback through onFailure.
            val isConnected: Boolean = activeNetwork?.isConnectedOrConnecting == true
            if (isConnected) {
                fetchModelTypes(deviceCode)
            } else {
                // Offline path: the raw model_info resource is read whole, parsed by Moshi as a
                // list of DeviceModel and matched just like a server answer.
                var modelString = ""
                getApplication<Application>().resources.openRawResource(R.raw.model_info).bufferedReader().use {
                    modelString = it.readText()
                }
                val type = Types.newParameterizedType(MutableList::class.java, DeviceModel::class.java)
                val modelAdapter = moshi.adapter<List<DeviceModel>>(type)
                selectDeviceModel(deviceCode, modelAdapter.fromJson(modelString))
            }
        }
    }

    private fun fetchModelTypes(deviceCode: String)
    {
        // userToken must already be set; the response decides which model is published.
        oneVueApi.getModelTypeForDeviceCode(userToken!!, deviceCode).enqueue(object :
            Callback<MutableList<DeviceModel>> {
            override fun onResponse(call: Call<MutableList<DeviceModel>>, response: Response<MutableList<DeviceModel>>) {
                if (response.code() == OneVueAPI.codes.getOK())
                {
                    selectDeviceModel(deviceCode, response.body())
                }
                else{
                    // UNAUTHORIZED only asks the listener to retry: no model is published and
                    // fetchingModel stays true. Any other non-OK code falls back to a model built
                    // from the device config. Both cases log a warning.
                    if(response.code() == OneVueAPI.codes.getUNAUTHORIZED()) {
                        listener.onRetry()
                    }
                    else{
                        useFallbackModel()
                    }
                    Timber.w(getApplication<Application>().getString(R.string.failed_to_load_model_type_error) + " " + ResponseErrorParser.parseErrorMessage(response))
                }
            }

            override fun onFailure(call: Call<MutableList<DeviceModel>>, t: Throwable) {
                Timber.w(getApplication<Application>().getString(R.string.fail_to_load_model_type_exception) + " " + t.message)
                useFallbackModel()
            }
        })
    }

    /**
     * Publishes a model from a list: a single entry is taken whatever its code, while longer lists
     * are searched for a case-insensitive code match. For example codes "XA" and "xb" with
     * deviceCode "XB" select the second. A null or empty list, or no match, ends in
     * useFallbackModel, so some model is always published.
     */
    private fun selectDeviceModel(deviceCode: String, list: List<DeviceModel>?){
        var found = false
        if(!list.isNullOrEmpty()){
            if (list.size == 1){
                fetchingModel = false
                deviceModelLiveData.value = list.first()
                found = true
            }
            else {
                for (model in list) {
                    // code!! requires every entry checked before a match to have a code.
                    if (model.code!!.equals(deviceCode, true)) {
                        fetchingModel = false
                        deviceModelLiveData.value = model
                        found = true
                        break
                    }
                }
            }
        }
        if(!found) {
            useFallbackModel()
        }
    }

    /**
     * Builds a model from the modelType the device reported. Only the transmitter code string
     * changes flags, turning transmitter on and receiver off; any other code keeps the DeviceModel
     * defaults. Clearing fetchingModel and setting deviceModelLiveData mark the lookup as
     * finished.
     */
    private fun useFallbackModel(){
        val modelInfo = DeviceModel()
        modelInfo.code = deviceConfigLiveData.value?.modelType
        if(modelInfo.code == getApplication<Application>().getString(R.string.xr_transmitter_model_code)){
            modelInfo.isTransmitter = true
            modelInfo.isReceiver = false
        }
        fetchingModel = false
        deviceModelLiveData.value = modelInfo
    }

    private fun startDeviceCheckIn() {
        checkInStartTime = System.currentTimeMillis()
        workflow?.setStatus(FlowStatus.STARTED, null)
        // A missing account id reads as 0.
        val accountId = preferences.getLong(getApplication<Application>().getString(R.string.account_id_pref), 0L)
        // Polls OneVue for the device until it checks in or the timeout elapses.
        checkInPoller = Runnable {
            // The timeout is checked only when the poller runs, so the first request below is
            // never timed out. If the record or token is null, a poll sends nothing and no further
            // poll gets scheduled.
            if(System.currentTimeMillis() - checkInStartTime > timeoutMillis){
                workflow?.setStatus(FlowStatus.FAILURE,
                    "Timeout while waiting for device to check in. Please check configuration and try again.")
            }
            else if (deviceRecord != null && userToken != null) {
                deviceApi.getDevice(userToken!!, accountId, deviceRecord!!.id).enqueue(checkInCallback)
            }
        }
        // The first request goes out at once, not through the handler; deviceRecord and userToken
        // must be non-null here.
        deviceApi.getDevice(userToken!!, accountId, deviceRecord!!.id).enqueue(checkInCallback)
    }

    /**
     * A step runs only while the workflow status is NOT_STARTED, and the status moves to STARTED
     * first, so a repeat call during a running step is ignored. With no workflow attached the
     * check sees null and nothing runs. ADD_DEVICE and EDIT_DEVICE share saveDevice, which chooses
     * add or update from deviceRegistered.
     */
    fun runWorkflowStep(step: FlowStep){
        if(workflow?.appState?.value?.callback == FlowStatus.NOT_STARTED){
            workflow?.setStatus(FlowStatus.STARTED, "")
            when(step){
                FlowStep.ADD_DEVICE -> {
                    saveDevice()
                }
                FlowStep.EDIT_DEVICE -> {
                    saveDevice()
                }
                FlowStep.WRITE_CONFIG -> {
                    writeDeviceConfig()
                }
                FlowStep.DEVICE_CHECKIN -> {
                    // Set before the manual check-in request so a BLE error during it fails the
                    // step in onError.
                    pendingOperation = DeviceCommand.DEVICE_CHECK_IN
                    bluetoothService.requestManualCheckIn()
                    startDeviceCheckIn()
                }
                FlowStep.NTP_UPDATE -> {
                    // The NTP step continues in onNtpRebootFinished, which reads the device log.
                    bluetoothService.requestReboot()
                }
                FlowStep.FIRMWARE_UPDATE -> {
                    // The firmware step continues in onFirmwareUpdateStarted and
                    // onFirmwareUpdateFinished, which reads the version back.
                    downloadFirmware()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Downloads the file at firmware.fileUrl, which setFirmware or attachWorkflow must have set,
     * and passes the body to the BLE manager. A non-success code and a network failure both fail
     * the step with the same message.
     */
    private fun downloadFirmware(){
        oneVueApi.getDeviceFirmwareFile(firmware?.fileUrl!!).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if(response.isSuccessful){
                    // bytes() reads the whole body into memory; a null body throws here.
                    bluetoothService.startFirmwareUpdate(response.body()?.bytes()!!)
                }
                else{
                    workflow?.setStatus(FlowStatus.FAILURE,
                        getApplication<Application>().getString(R.string.retrieve_firmware_error))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                workflow?.setStatus(FlowStatus.FAILURE,
                    getApplication<Application>().getString(R.string.retrieve_firmware_error))
            }
        })
    }

    /**
     * Clears the choices of one setup run. With the flag true it also closes the BLE connection
     * and drops the read config, model, matched device and registration, so the next run starts
     * with a new read. With false the connected device and its lookup result stay. userToken,
     * workflow, shouldQueryDevice, saveTimestamp and fetchingModel are kept either way.
     */
    fun reset(deviceRegisteredFlag: Boolean){
        if(deviceRegisteredFlag) {
            bluetoothService.close()
            deviceConfigLiveData.value = null
            deviceModelLiveData.value = null
            device = null
            deviceRegistered = false
        }
        deviceRecord = null
        networkProfile = null
        deviceConfig = null
        errorMessage.value = null
        timestampCache?.clear()
        networkKey = null
        timeZone = null
        pendingOperation = null
        firmware = null
        busyState.value = false
    }

    fun getShouldQueryDevice(): Boolean{
        return shouldQueryDevice
    }

    fun setShouldQueryDevice(param: Boolean){
        shouldQueryDevice = param
    }

    /**
     * Applies the chosen settings to deviceConfig and writes it. Each field change goes through a
     * safe cast to XRDeviceConfig, so any other config type is written unchanged.
     */
    private fun writeDeviceConfig(){
        pendingOperation = DeviceCommand.SET_CONFIG
        val defaultBellSchedule = preferences.getString(getApplication<Application>().getString(R.string.bell_sched_pref), "")
        // The stored bell schedule and feature config URLs replace the config values only when
        // they are non-empty.
        if(!defaultBellSchedule.isNullOrEmpty()){
            (deviceConfig as? XRDeviceConfig)?.bellScheduleUrl = defaultBellSchedule
        }
        val defaultFeatureConfig = preferences.getString(getApplication<Application>().getString(R.string.feature_config_pref), "")
        if(!defaultFeatureConfig.isNullOrEmpty()){
            (deviceConfig as? XRDeviceConfig)?.configurationUrl = defaultFeatureConfig
        }
        (deviceConfig as? XRDeviceConfig)?.networkID = networkProfile?.uuid
        // Only an explicit isDhcp of false selects static addressing; a null profile or flag takes
        // the DHCP branch. Static mode writes networkKey as the address, the profile's mask,
        // gateway and DNS servers, and dhcpEnable 0. DHCP mode writes 1 and clears every static
        // field.
        if(networkProfile?.isDhcp == false) {
            (deviceConfig as? XRDeviceConfig)?.staticIpAddress = networkKey
            (deviceConfig as? XRDeviceConfig)?.staticIpSubnetMask = networkProfile?.subnetMask
            (deviceConfig as? XRDeviceConfig)?.staticIpGateway = networkProfile?.gateway
            (deviceConfig as? XRDeviceConfig)?.staticIpDnsServer1 = networkProfile?.dns1
            (deviceConfig as? XRDeviceConfig)?.staticIpDnsServer2 = networkProfile?.dns2
            (deviceConfig as? XRDeviceConfig)?.dhcpEnable = 0
        } else{
            (deviceConfig as? XRDeviceConfig)?.dhcpEnable = 1
            (deviceConfig as? XRDeviceConfig)?.staticIpAddress = null
            (deviceConfig as? XRDeviceConfig)?.staticIpSubnetMask = null
            (deviceConfig as? XRDeviceConfig)?.staticIpGateway = null
            (deviceConfig as? XRDeviceConfig)?.staticIpDnsServer1 = null
            (deviceConfig as? XRDeviceConfig)?.staticIpDnsServer2 = null
        }
        val oneVueUrl = preferences.getString(getApplication<Application>().getString(R.string.server_pref), "https://api.server.example")
        // The stored server URL is compared case-insensitively with four environment URLs, and the
        // first match picks that environment's primary and secondary management hostnames. A value
        // matching none leaves the config's hostnames as they were.
        if (oneVueUrl.equals(getApplication<Application>().getString(R.string.staging_url), true)){
            (deviceConfig as? XRDeviceConfig)?.primaryHostname = getApplication<Application>().getString(R.string.staging_mgmt_one_url)
            (deviceConfig as? XRDeviceConfig)?.secondaryHostname = getApplication<Application>().getString(R.string.staging_mgmt_two_url)
        }
        else if (oneVueUrl.equals(getApplication<Application>().getString(R.string.integration_url), true)){
            (deviceConfig as? XRDeviceConfig)?.primaryHostname = getApplication<Application>().getString(R.string.integration_mgmt_one_url)
            (deviceConfig as? XRDeviceConfig)?.secondaryHostname = getApplication<Application>().getString(R.string.integration_mgmt_two_url)
        }
        else if (oneVueUrl.equals(getApplication<Application>().getString(R.string.production_url), true)){
            (deviceConfig as? XRDeviceConfig)?.primaryHostname = getApplication<Application>().getString(R.string.production_mgmt_one_url)
            (deviceConfig as? XRDeviceConfig)?.secondaryHostname = getApplication<Application>().getString(R.string.production_mgmt_two_url)
        } else if (oneVueUrl.equals(getApplication<Application>().getString(R.string.development_url), true)){
            (deviceConfig as? XRDeviceConfig)?.primaryHostname = getApplication<Application>().getString(R.string.development_mgmt_one_url)
            (deviceConfig as? XRDeviceConfig)?.secondaryHostname = getApplication<Application>().getString(R.string.development_mgmt_two_url)
        }
        (deviceConfig as? XRDeviceConfig)?.oneVueUrl = getApplication<Application>().getString(R.string.checkin_url)
        // deviceConfig and the current connection must be non-null. The SET_CONFIG reply then
        // stops the workflow in onDataReceived.
        bluetoothService.writeData(bluetoothService.currentConnection?.buildWriteCommand(deviceConfig!!)!!)
    }

    /**
     * Sends the device to the server. It needs a config read from the device, a selected network
     * profile with an id, and userToken. Field values come from deviceConfig, the matched device
     * and the chosen profile, time zone and key.
     */
    private fun saveDevice(){
        if(deviceConfigLiveData.value != null) {
            val sharedPref = getApplication<Application>()
                .getSharedPreferences(getApplication<Application>().getString(R.string.prefs_name), Context.MODE_PRIVATE)
            // Read from the prefs_name file rather than the injected preferences; a missing id
            // reads as 0.
            val accountId = sharedPref.getLong(getApplication<Application>().getString(R.string.account_id_pref), 0)
            val timezoneId = timeZone?.id
            val networkProfileId = networkProfile?.id
            if (networkKey != null && networkKey!!.isEmpty())
                networkKey = null
            // Defaults to the config MAC; for an XRDeviceConfig the config name replaces it.
            var certificate: String? = deviceConfig?.macAddress

            var xrDeviceKey: Long? = null
            var xrAccessKey: String? = null
            var xrDiscoveryPeriod: Int? = null

            if (deviceConfig is XRDeviceConfig) {
                certificate = (deviceConfig as? XRDeviceConfig)?.name
                // Uses the id of the first transmitter attribute, else of the first info board
                // attribute, else null.
                xrDeviceKey = if(!device?.transmitterAttributes.isNullOrEmpty()){
                    device?.transmitterAttributes?.get(0)?.id
                }
                else if(!device?.infoBoardAttributes.isNullOrEmpty()){
                    device?.infoBoardAttributes?.get(0)?.id
                }
                else{
                    null
                }
                xrAccessKey = (deviceConfig as? XRDeviceConfig)?.callSign
                xrDiscoveryPeriod = (deviceConfig as? XRDeviceConfig)?.timeSource
            }
            val bleMacAddress = deviceConfigLiveData.value?.macAddress
            var formattedBleMac: String? = bleMacAddress
            if (bleMacAddress != null) {
                // Adds colons between character pairs, and the lookahead skips the last pair. So
                // "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6" with no trailing colon, and an odd
                // length such as "ABC" gives "AB:C". A value that already has a colon is sent as
                // is.
                if (!bleMacAddress.contains(":")) {
                    formattedBleMac = ".{2}(?=.)".toRegex()
                        .replace(bleMacAddress, "$0:")
                }
            }
            // Recorded before the request so CheckInCallback accepts only a check-in later than
            // this save.
            saveTimestamp = System.currentTimeMillis()
            // A registered device is updated under its existing id.
            if (deviceRegistered) {
                val deviceRequest = DeviceRequest()
                deviceRequest.populateDevice(
                    accountId,
                    formattedBleMac,
                    device?.deviceModel?.id,
                    device?.id,
                    networkProfileId!!,
                    networkKey,
                    certificate,
                    timezoneId,
                    device?.deviceModel?.code,
                    xrDeviceKey,
                    xrAccessKey,
                    xrDiscoveryPeriod
                )
                deviceApi.updateDevice(userToken!!, accountId, device?.id!!, deviceRequest)
                    .enqueue(object : Callback<Void> {
                        override fun onResponse(call: Call<Void>, response: Response<Void>) {
                            // Only NO_CONTENT counts as success; any other code fails the step,
                            // and UNAUTHORIZED also asks for a retry.
                            if (response.code() != OneVueAPI.codes.getNO_CONTENT()) {
                                if (response.code() == OneVueAPI.codes.getUNAUTHORIZED()) {
                                    listener.onRetry()
                                }
                                val responseError = ResponseErrorParser.parseErrorMessage(response)
                                Timber.e("Error editing deviceConfig on OneVue: $responseError")
                                workflow?.setStatus(
                                    FlowStatus.FAILURE,
                                    "Error editing device on OneVue: $responseError"
                                )
                            } else {
                                // The updated device becomes the record that check-in polling
                                // fetches.
                                deviceRecord = device
                                workflow?.stop()
                            }
                        }

                        override fun onFailure(call: Call<Void>, t: Throwable) {
                            Timber.e(
                                "Exception editing device on OneVue: " + t.message
                            )
                            deviceRecord = null
                            workflow?.setStatus(
                                FlowStatus.FAILURE,
                                "Exception editing device on OneVue: " + t.message
                            )
                        }
                    })
            } else {
                val addDeviceCallback = AddDeviceCallback()
                val deviceRequest = DeviceRequest()
                // A new device has no OneVue id or device key yet, so those keep their defaults.
                deviceRequest.populateDevice(
                    accountId = accountId,
                    macAddress = formattedBleMac,
                    modelId = deviceModelLiveData.value?.id,
                    networkProfileId = networkProfileId!!,
                    networkProfileIpAddress = networkKey,
                    name = certificate,
                    timeZoneId = timezoneId,
                    modelName = deviceModelLiveData.value?.code,
                    callSign = xrAccessKey,
                    timeSourceId = xrDiscoveryPeriod
                )
                // AddDeviceCallback handles the outcome.
                deviceApi.addDevice(userToken!!, accountId, deviceRequest)
                    .enqueue(addDeviceCallback)
            }
        }
        else{
            workflow?.setStatus(FlowStatus.FAILURE, "Error saving device on OneVue. No device to save")
        }
    }

    /**
     * A reply with no pending operation is ignored. DEVICE_CHECK_IN has no branch here, so replies
     * during a check-in change nothing and that step ends through polling.
     */
    override fun onDataReceived(data: String) {
        if(pendingOperation != null)
        {
            when (pendingOperation) {
                DeviceCommand.GET_CONFIG -> {
                    // Publishes the config that the connection parsed from the reply.
                    deviceConfigLiveData.value = bluetoothService.currentConnection?.deviceConfig
                    if (!shouldQueryDevice) {
                        val accountId =
                            preferences.getLong(getApplication<Application>().getString(R.string.account_id_pref), 0)
                        // Falls back to an empty string if no token is stored.
                        userToken = preferences.getString(getApplication<Application>().getString(R.string.user_token_pref), "")
                        var bleMac = deviceConfigLiveData.value?.macAddress
                        if (bleMac != null) {
                            if (!bleMac.contains(":")) {
                                bleMac = ".{2}(?=.)".toRegex()
                                    .replace(bleMac, "$0:")
                            }
                        }
                        // The query comes from the device_query format resource filled with the
                        // colon-formatted MAC.
                        val deviceQuery =
                            String.format(getApplication<Application>().getString(R.string.device_query), bleMac)
                        deviceApi.findDeviceByMacAddress(
                            userToken!!, accountId,
                            deviceQuery
                        ).enqueue(object : Callback<MutableList<OneVueDevice>> {
                            override fun onResponse(
                                call: Call<MutableList<OneVueDevice>>,
                                response: Response<MutableList<OneVueDevice>>
                            ) {
                                val devices = response.body()
                                // The device counts as registered only when a returned entry's MAC
                                // equals the formatted MAC, ignoring case. Its model then comes
                                // from that record rather than from a model lookup.
                                if (response.code() == OneVueAPI.codes.getOK() && !devices.isNullOrEmpty()) {
                                    var foundDevice = false
                                    for (registeredDevice in devices) {
                                        if (registeredDevice.macAddress.equals(bleMac, true)) {
                                            deviceRegistered = true
                                            device = registeredDevice
                                            setFetchingModel(false)
                                            deviceModelLiveData.value = device?.deviceModel
                                            foundDevice = true
                                            break
                                        }
                                    }
                                    if(!foundDevice){
                                        // With no matching entry, a non-OK code or a failure, the
                                        // model is resolved from the reported modelType, which the
                                        // !! requires to be non-null.
                                        loadModelInfo(deviceConfigLiveData.value?.modelType!!)
                                    }
                                } else {
                                    loadModelInfo(deviceConfigLiveData.value?.modelType!!)
                                }
                            }

                            override fun onFailure(
                                call: Call<MutableList<OneVueDevice>>,
                                t: Throwable
                            ) {
                                loadModelInfo(deviceConfigLiveData.value?.modelType!!)
                            }
                        })
                    } else {
                        // With the flag true, no server lookup runs.
                        useFallbackModel()
                    }
                }
                DeviceCommand.SET_CONFIG -> {
                    // Any reply after the write counts as success.
                    workflow?.stop()
                }
                DeviceCommand.READ_FIRMWARE_VERSION -> {
                    val config = bluetoothService.currentConnection?.deviceConfig
                            as? XRDeviceConfig
                    if (config != null) {
                        // The version check is skipped for "manual" firmware. Otherwise the
                        // device's package version must equal the expected version: firmware "2.1"
                        // with the device reporting "2.0" fails the step. A config that is not
                        // XRDeviceConfig neither stops nor fails the workflow.
                        if (firmware?.version?.equals("manual") != true &&
                            !config
                                .packageFirmwareVersion
                                .equals(firmware?.version)) {
                            workflow?.setStatus(
                                FlowStatus.FAILURE,
                                getApplication<Application>()
                                    .getString(R.string.firmware_update_failed)
                            )
                        }
                        else {
                            workflow?.stop()
                        }
                    }
                }
                DeviceCommand.READ_LOG -> {
                    val config = bluetoothService.currentConnection?.deviceConfig
                            as? XRDeviceConfig
                    if (config?.statusLog != null) {
                        // The cast needs every log entry to be an XRLogEntry. Any
                        // TIME_SYNC_FAILURE entry fails the NTP step; no such entry, no log, or a
                        // config that is not XRDeviceConfig stops the workflow normally.
                        val lastStates = config
                            .statusLog
                            ?.asSequence()
                            ?.filter { (it as XRLogEntry)
                                .code == AntennaConstants.TIME_SYNC_FAILURE }
                            ?.toMutableList() as ArrayList<XRLogEntry>?
                        if (!lastStates.isNullOrEmpty()) {
                            workflow?.setStatus(
                                FlowStatus.FAILURE,
                                getApplication<Application>().getString(R.string.ntp_change_time_sync_failure)
                            )
                        } else {
                            workflow?.stop()
                        }
                    }
                    else{
                        workflow?.stop()
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Sets up the check-in-only workflow: it copies the matched device into deviceRecord when no
     * record exists and marks DEVICE_CHECK_IN so BLE errors fail the step. Of the flags passed to
     * applyOptions only the fifth is true.
     */
    fun beginDeviceCheckIn(workflowViewModel: ConfigViewModel){
        if(deviceRecord == null)
            deviceRecord = device
        pendingOperation = DeviceCommand.DEVICE_CHECK_IN
        // Restarts the check-in baseline at entry, so only a check-in after this call ends the
        // step. beginNtpUpdate leaves the earlier saveTimestamp in place.
        saveTimestamp = System.currentTimeMillis()
        workflow = workflowViewModel
        workflow?.applyOptions(false, false, false, false, true)
    }

    /**
     * Same setup as beginDeviceCheckIn, except that only the fourth applyOptions flag is true.
     */
    fun beginNtpUpdate(workflowViewModel: ConfigViewModel){
        if(deviceRecord == null)
            deviceRecord = device
        pendingOperation = DeviceCommand.DEVICE_CHECK_IN
        workflow = workflowViewModel
        workflow?.applyOptions(false, false, false, true, false)
    }

    /**
     * Attaches the workflow and decides the third applyOptions flag. For an XRDeviceConfig a
     * stored firmware URL takes precedence and creates AvailableFirmware with version "manual",
     * which READ_FIRMWARE_VERSION later accepts without comparing. Otherwise the flag is set when
     * a known firmware version differs from the device's, such as "1.4" against "1.3". Other
     * config types never set it.
     */
    fun attachWorkflow(workflowViewModel: ConfigViewModel){
        workflow = workflowViewModel
        var onboardingAction = false
        if((deviceConfigLiveData.value as? XRDeviceConfig) != null){
            val firmwareUrl = preferences.getString(getApplication<Application>().getString(R.string.firmware_url_pref), "")
            if(!firmwareUrl.isNullOrEmpty()){
                firmware = AvailableFirmware("manual", firmwareUrl)
                onboardingAction = true
            }
            else if(!firmware?.version.isNullOrEmpty()){
                if((deviceConfigLiveData.value as? XRDeviceConfig)
                        ?.packageFirmwareVersion != firmware?.version){
                    onboardingAction = true
                }
            }
        }
        workflowViewModel.applyOptions(deviceRegistered, shouldQueryDevice, onboardingAction, false, false)
    }

    fun isFetchingModel(): Boolean{
        return fetchingModel
    }

    fun setFetchingModel(isFetching: Boolean){
        fetchingModel = isFetching
    }

    /**
     * Both are stored as given; fetchNetworkProfile later replaces the profile with the server's
     * copy.
     */
    fun setSelectedProfile(selectedProfile: NetworkProfile, key: String?){
        networkProfile = selectedProfile
        networkKey = key
    }

    fun isDeviceRegistered(): Boolean{
        return deviceRegistered
    }

    fun getDevice(): OneVueDevice?{
        return device
    }

    fun getWorkflow(): ConfigViewModel?{
        return workflow
    }

    fun setTimeZone(selectedTimezone: TimeZone){
        timeZone = selectedTimezone
    }

    fun setFirmware(firmware: AvailableFirmware?){
        this.firmware = firmware
    }

    fun setDeviceConfig(deviceConfig: DeviceConfig?){
        this.deviceConfig = deviceConfig
    }

    /**
     * fetchingModel and GET_CONFIG are set before the read command is written, because
     * onDataReceived dispatches on pendingOperation. The returned LiveData gets a model once the
     * lookup started in onDataReceived resolves. The current connection must be non-null.
     */
    fun readDeviceConfig(): LiveData<DeviceModel?> {
        fetchingModel = true
        pendingOperation = DeviceCommand.GET_CONFIG
        listener.onStart()
        listener.onResult("Reading device configuration.")
        bluetoothService.writeData(bluetoothService.currentConnection?.buildReadCommand()!!)
        return deviceModelLiveData
    }

    /**
     * Each call returns a new LiveData that receives one CommandResult. On OK the selected profile
     * is replaced by the server body, whose DHCP and address fields writeDeviceConfig later uses.
     * userToken and the profile id must be set.
     */
    fun fetchNetworkProfile(): LiveData<CommandResult>{
        val response: MutableLiveData<CommandResult> = MutableLiveData()
        val accountId =
            getApplication<Application>().getSharedPreferences(getApplication<Application>().getString(R.string.prefs_name), 0)
                .getLong(getApplication<Application>().getString(R.string.account_id_pref), 0)
        accountApi.getNetworkProfile(
            userToken!!, accountId,
            networkProfile!!.id!!
        ).enqueue(object : Callback<NetworkProfile> {
            override fun onResponse(call: Call<NetworkProfile>, resp: Response<NetworkProfile>) {
                val code = resp.code()
                if (code == OneVueAPI.codes.getOK()) {
                    networkProfile = resp.body()
                    response.value = CommandResult(success = true)
                } else {
                    // UNAUTHORIZED also asks the listener to retry before the failure result is
                    // posted.
                    if (resp.code() == OneVueAPI.codes.getUNAUTHORIZED()) {
                        listener.onRetry()
                    }
                    val error = ResponseErrorParser.parseErrorMessage(resp)
                    Timber.e("Error getting selected Network profile from OneVue: $error")
                    response.value = CommandResult(
                        message = "Error getting selected Network Profile from OneVue: $error",
                        success = false
                    )
                }
            }

            override fun onFailure(call: Call<NetworkProfile>, t: Throwable) {
                Timber.e("Exception getting NetworkProfile from OneVue: " + t.message)
                response.value = CommandResult(
                    message = "Exception getting NetworkProfile from OneVue: " + t.message,
                    success = false
                )
            }
        })
        return response
    }

    /**
     * Every error goes to the listener, but only the four step operations fail the workflow, so an
     * error during GET_CONFIG is only shown as a message.
     */
    override fun onError(message: String) {
        listener.onMessage(message)
        if(pendingOperation == DeviceCommand.SET_CONFIG ||
            pendingOperation == DeviceCommand.READ_LOG ||
            pendingOperation == DeviceCommand.DEVICE_CHECK_IN ||
            pendingOperation == DeviceCommand.READ_FIRMWARE_VERSION) {
            workflow?.setStatus(
                FlowStatus.FAILURE,
                message
            )
        }
    }

    fun getDeviceConfig(): LiveData<DeviceConfig?> {
        return deviceConfigLiveData
    }

    fun getDeviceModel(): LiveData<DeviceModel?> {
        return deviceModelLiveData
    }

    fun getErrorMessage(): LiveData<String?> {
        return errorMessage
    }

    fun getBusyState(): LiveData<Boolean> {
        return busyState
    }

    fun getLogMessage(): LiveData<String?>{
        return logMessage
    }

    override fun  onLogMessage(message: String) {
        logMessage.value = message
    }

    override fun onDisconnected() {
    }

    override fun onDeviceReady() {
    }

    override fun onFirmwareUpdateStarted() {
        busyState.value = true
    }

    override fun onFirmwareUpdateFinished() {
        // Reads the config back so the reply can be checked against the expected firmware version.
        pendingOperation = DeviceCommand.READ_FIRMWARE_VERSION
        bluetoothService.writeData(bluetoothService.currentConnection?.buildReadCommand()!!)
    }

    override fun onNtpRebootFinished() {
        // After the NTP reboot the status log is requested and checked for time sync failures.
        pendingOperation = DeviceCommand.READ_LOG
        bluetoothService.currentConnection?.requestLog()
    }

    /**
     * A CREATED reply with a body stores the new record for check-in polling and stops the
     * workflow. Any other code, an empty body or a failure clears deviceRecord and fails the step;
     * UNAUTHORIZED also asks for a retry.
     */
    private inner class AddDeviceCallback : Callback<OneVueDevice> {
        override fun onResponse(
            call: Call<OneVueDevice>,
            response: Response<OneVueDevice>
        ) {
            if (response.code() != OneVueAPI.codes.getCREATED()) {
                if (response.code() == OneVueAPI.codes.getUNAUTHORIZED()) {
                    listener.onRetry()
                }
                val responseError = ResponseErrorParser.parseErrorMessage(response)
                Timber.e("Error adding device to OneVue: $responseError")
                deviceRecord = null
                workflow?.setStatus(
                    FlowStatus.FAILURE,
                    "Error adding device to OneVue: $responseError"
                )
            }
            else {
                deviceRecord = response.body()
                if(deviceRecord != null) {
                    workflow?.stop()
                }
                else{
                    workflow?.setStatus(
                        FlowStatus.FAILURE,
                        "Failed to add device to OneVue"
                    )
                }
            }
        }

        override fun onFailure(
            call: Call<OneVueDevice>,
            t: Throwable
        ) {
            Timber.e("Exception adding device to OneVue: " + t.message)
            deviceRecord = null
            workflow?.setStatus(
                FlowStatus.FAILURE,
                "Exception adding device to OneVue: " + t.message
            )
        }

    }

    /**
     * Handles one poll. An OK reply with a non-empty checkInDate is parsed as UTC and compared
     * with saveTimestamp. With the save at 1,000,000 ms, a check-in at 990,000 ms polls again in
     * 30 seconds and one at 1,010,000 ms stops the workflow. A missing date polls again, and with
     * no saveTimestamp any dated check-in stops. A non-OK code or a failure ends polling with a
     * failure.
     */
    private inner class CheckInCallback : Callback<OneVueDevice> {
        override fun onResponse(
            call: Call<OneVueDevice>,
            resp: Response<OneVueDevice>
        ) {
            var status: Boolean
            if (resp.code() == OneVueAPI.codes.getOK()) {
                val device = resp.body()
                status = device?.checkInDate != null && !device.checkInDate!!.isEmpty()
                if (status) {
                    val checkIn =
                        DateParser.parseDate("UTC", device!!.checkInDate).timeInMillis
                    // A check-in older than the save means the device has not reported the new configuration yet.
                    if (saveTimestamp != null && checkIn <= saveTimestamp!!) {
                        // 30000 ms is 30 seconds; the poller checks the timeout before it requests
                        // again.
                        handler.postDelayed(checkInPoller!!, 30000)
                    }
                    else{
                        workflow?.stop()
                    }
                }
                else{
                    handler.postDelayed(checkInPoller!!, 30000)
                }
            }
            else {
                if (resp.code() == OneVueAPI.codes.getUNAUTHORIZED()) {
                    listener.onRetry()
                }
                val error = ResponseErrorParser.parseErrorMessage(resp)
                Timber.e("Failed to get device to get checkin status: $error")
                workflow?.setStatus(
                    FlowStatus.FAILURE,
                    "Failed to get device check in status: $error"
                )
            }
        }

        override fun onFailure(
            call: Call<OneVueDevice>,
            t: Throwable
        ) {
            Timber.e("Failed to get device to get checkin status.")
            workflow?.setStatus(
                FlowStatus.FAILURE,
                "Failed to get device check in status: " + t.message
            )
        }
    }

}
