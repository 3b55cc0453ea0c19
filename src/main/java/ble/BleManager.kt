/*
 * Scanning fills a LiveData list of matching devices and stops itself through a timeout posted on
 * the main-thread handler. Connecting replaces any earlier XrConnection and hands it
 * deviceCallback, whose events notify turns into BleListener calls. The restart field ties a
 * request to the reset that follows it: requestReboot or startFirmwareUpdate set it before the
 * command goes out, and onReset reports which of the two finished. Listeners, the device list and
 * the scan flag are shared by all callers, and every call into the device goes through
 * currentConnection, so with no connection those calls do nothing there.
 */
package ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import com.talvivan.ovconfigbluetooth.model.BluetoothCommand
import com.talvivan.ovconfigbluetooth.model.BluetoothCommand.CommandType
import com.talvivan.ovconfigbluetooth.model.DeviceCallback
import com.talvivan.ovconfigbluetooth.model.xr.AntennaConstants
import timber.log.Timber

/**
 * The app's one way to the XR devices: scans for them over Bluetooth LE, connects to one at a time
 * and passes what the device does on to every registered listener, on the main thread.
 */
class BleManager(
    private val context: Context,
    private val adapter: BluetoothAdapter?,
    private val moshi: Moshi
) {
    interface BleListener {
        fun onDeviceReady()
        fun onError(message: String)
        fun onDisconnected()
        fun onDataReceived(data: String)
        fun onLogMessage(message: String)
        fun onFirmwareUpdateStarted()
        fun onFirmwareUpdateFinished()
        fun onNtpRebootFinished()
    }

    companion object {
        /**
         * Scan length in milliseconds; getDevices posts scanTimeout with it, so a scan ends after
         * 10 seconds unless stopped sooner.
         */
        const val SCAN_PERIOD = 10000L
    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * addListener keeps this free of duplicates, and notify walks a copy, so a listener may add or
     * remove listeners from inside its callback.
     */
    private val listeners = ArrayList<BleListener>()
    private val devices = MutableLiveData<List<BluetoothDevice>>()
    private val scanning = MutableLiveData(false)
    /**
     * One shared Runnable, so removeCallbacks in stopScan cancels exactly the pending timeout of
     * the current scan.
     */
    private val scanTimeout = Runnable { stopScan(null) }

    /** What the device's next return after a restart finishes: a firmware update or the NTP reboot. */
    private var restart: CommandType? = null

    val deviceList: LiveData<List<BluetoothDevice>>
        get() = devices

    val isBluetoothEnabled: Boolean
        get() = adapter?.isEnabled == true

    var currentConnection: XrConnection? = null
        private set

    fun getScanningLiveData(): LiveData<Boolean> = scanning

    fun addListener(listener: BleListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: BleListener) {
        listeners.remove(listener)
    }

    /** Starts a new scan, or restarts the one running; it stops by itself after SCAN_PERIOD. */
    fun getDevices() {
        // Stopping first clears any pending timeout and running scan, so calling getDevices twice
        // leaves one scan and one timeout.
        stopScan(null)
        // With no adapter, or Bluetooth off so there is no LE scanner, nothing starts and the
        // device list keeps its old contents.
        val scanner = adapter?.bluetoothLeScanner ?: return
        devices.value = emptyList()
        scanning.value = true
        handler.postDelayed(scanTimeout, SCAN_PERIOD)
        scanner.startScan(scanCallback)
    }

    fun stopScan(onStopped: Runnable?) {
        handler.removeCallbacks(scanTimeout)
        // The scanner is told to stop only while a scan is running; onStopped runs in both cases.
        if (scanning.value == true) {
            adapter?.bluetoothLeScanner?.stopScan(scanCallback)
            scanning.value = false
        }
        onStopped?.run()
    }

    fun connect(device: BluetoothDevice) {
        // Only one connection is kept, and restart is cleared so a reboot or update pending on the
        // old device is never reported for the new one.
        currentConnection?.disconnect()
        restart = null
        currentConnection = XrConnection(context, device, moshi, deviceCallback).also { it.connect() }
    }

    fun writeData(data: String) {
        currentConnection?.sendText(data)
    }

    fun requestManualCheckIn() {
        currentConnection?.requestManualCheckIn()
    }

    fun requestReboot() {
        // Set before the command goes out, so the reset that follows the reboot is reported as
        // NTP_REBOOT_FINISHED.
        restart = CommandType.NTP_REBOOT_FINISHED
        currentConnection?.rebootDevice()
    }

    fun startFirmwareUpdate(image: ByteArray) {
        restart = CommandType.FIRMWARE_UPDATE_FINISHED
        // The log line reaches listeners even with no connection; restart is set too and stays
        // until the next connect, close or disconnect.
        notify(BluetoothCommand(CommandType.LOG_MESSAGE, "Sending firmware to the device"))
        currentConnection?.let {
            it.firmwareImage = image
            it.startFirmwareUpdate()
        }
    }

    fun close() {
        currentConnection?.disconnect()
        currentConnection = null
        restart = null
    }

    private fun notify(command: BluetoothCommand) {
        // ERROR, RECEIVED_DATA and LOG_MESSAGE must carry String data or the cast throws; the
        // other handled types carry Unit, and any other type is ignored.
        for (listener in listeners.toList()) {
            when (command.command) {
                CommandType.DEVICE_READY -> listener.onDeviceReady()
                CommandType.ERROR -> listener.onError(command.data as String)
                CommandType.DISCONNECTED -> listener.onDisconnected()
                CommandType.RECEIVED_DATA -> listener.onDataReceived(command.data as String)
                CommandType.LOG_MESSAGE -> listener.onLogMessage(command.data as String)
                CommandType.DEVICE_FIRMWARE_UPDATE_STARTED -> listener.onFirmwareUpdateStarted()
                CommandType.FIRMWARE_UPDATE_FINISHED -> listener.onFirmwareUpdateFinished()
                CommandType.NTP_REBOOT_FINISHED -> listener.onNtpRebootFinished()
                else -> {}
            }
        }
    }

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val device = result.device
            // The model is the name up to the first dash, so a name A-B-C gives A and a name with
            // no dash is used whole; an unnamed device gives null and never matches.
            val model = device.name?.substringBefore("-")
            val found = devices.value.orEmpty()
            // Scans report the same device many times, so it is added once by address; assigning a
            // new list lets observers see the change.
            if ((model == AntennaConstants.TX400_MODEL || model in AntennaConstants.INFO_BOARD_MODELS)
                && found.none { it.address == device.address }) {
                devices.value = found + device
            }
        }

        override fun onScanFailed(errorCode: Int) {
            stopScan(null)
            notify(BluetoothCommand(CommandType.ERROR, "Scan failed ($errorCode)"))
        }
    }

    /** The connection's side: each event it reports becomes the listeners' callback. */
    private val deviceCallback = object : DeviceCallback {
        override fun onConnected() = notify(BluetoothCommand(CommandType.DEVICE_READY, Unit))

        override fun onError(error: String) = notify(BluetoothCommand(CommandType.ERROR, error))

        override fun onDeviceName(deviceName: String) {
            Timber.d("Connected to $deviceName")
        }

        override fun onDisconnected() {
            restart = null
            notify(BluetoothCommand(CommandType.DISCONNECTED, Unit))
        }

        override fun onStart() = notify(BluetoothCommand(CommandType.DEVICE_FIRMWARE_UPDATE_STARTED, Unit))

        // Answers from the current connection, so it reads disconnected once that connection is
        // closed.
        override fun getStatus(): String =
            if (currentConnection?.isConnected() == true) "connected" else "disconnected"

        // Relies on XrConnection setting lastMessage before it calls onDone, so listeners get the
        // reply just parsed.
        override fun onDone() =
            notify(BluetoothCommand(CommandType.RECEIVED_DATA, currentConnection?.lastMessage ?: ""))

        override fun onFirmwareVersion(firmwareVersion: String) = notify(
            BluetoothCommand(CommandType.LOG_MESSAGE, "Firmware $firmwareVersion installed, the device is restarting")
        )

        override fun onReset() {
            // With nothing pending a reset counts as an NTP reboot. After startFirmwareUpdate,
            // restart holds FIRMWARE_UPDATE_FINISHED and listeners get onFirmwareUpdateFinished;
            // clearing it makes any later reset report the reboot.
            val finished = restart ?: CommandType.NTP_REBOOT_FINISHED
            restart = null
            notify(BluetoothCommand(finished, Unit))
        }
    }
}
