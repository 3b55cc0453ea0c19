/*
 * Exercises BleManager end to end under Robolectric, against an XrDeviceStandIn attached to the
 * test application. setUp builds the manager through the same AppModule method the app's provider
 * uses. It also registers a listener that turns every callback into a string in events, so each
 * test checks the exact order of callbacks. Time moves only when idle advances the paused main
 * looper, which runs any work the manager or device has scheduled up to then.
 */
package ble

import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.talvivan.ovconfig.di.AppModule
import com.talvivan.ovconfigbluetooth.model.xr.XRDeviceConfig
import com.talvivan.ovconfigbluetooth.model.xr.XRLogEntry
import com.talvivan.standin.XrDeviceStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BleManagerTest {
    /**
     * A new list for each test, because JUnit makes a new test instance per test method.
     */
    private val events = ArrayList<String>()
    private lateinit var manager: BleManager
    private lateinit var device: XrDeviceStandIn

    private val listener = object : BleManager.BleListener {
        override fun onDeviceReady() { events.add("ready") }
        override fun onError(message: String) { events.add("error: $message") }
        override fun onDisconnected() { events.add("disconnected") }
        override fun onDataReceived(data: String) { events.add("data") }
        override fun onLogMessage(message: String) { events.add("log: $message") }
        override fun onFirmwareUpdateStarted() { events.add("firmware started") }
        override fun onFirmwareUpdateFinished() { events.add("firmware finished") }
        override fun onNtpRebootFinished() { events.add("rebooted") }
    }

    /**
     * With the default of zero it runs everything already due on the main looper without moving
     * the clock.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        val module = AppModule(app)
        // The adapter comes from the BluetoothManager system service; enabling it through its
        // shadow makes the manager see Bluetooth as on.
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        // Name, address, config map and status log of the device; the config map is what later
        // assertions read back after writes.
        device = XrDeviceStandIn("TX400-A1B2C3", "A1:B2:C3:D4:E5:F6",
            mutableMapOf("modelType" to "TX400", "macAddress" to "A1B2C3D4E5F6", "callSign" to "KX1",
                "name" to "Gym", "packageFirmwareVersion" to "1.0.0", "oneVueUrl" to "http://127.0.0.1:1/"),
            listOf(3))
        device.attach(app)
        // Same call BleManagerProvider makes, fed with the module's own adapter and Moshi.
        manager = module.provideBluetoothService(module.provideBluetoothAdapter(app), app, module.provideMoshi())
        manager.addListener(listener)
    }

    /**
     * single() fails the test unless the scan listed exactly one device.
     */
    private fun connect() {
        manager.getDevices()
        idle()
        manager.connect(manager.deviceList.value!!.single())
        idle()
    }

    @Test
    fun `a scan finds the device and stops by itself`() {
        manager.getDevices()
        // The device is listed before any idle, so the scan reports it without the clock moving.
        assertEquals(true, manager.getScanningLiveData().value)
        assertEquals(listOf("TX400-A1B2C3"), manager.deviceList.value!!.map { it.name })
        // idle takes seconds, hence the division; scanning must end on its own timer, with no stop
        // call.
        idle(BleManager.SCAN_PERIOD / 1000)
        assertEquals(false, manager.getScanningLiveData().value)
    }

    @Test
    fun `reading gives the device's whole configuration, even past one write`() {
        connect()
        assertEquals(listOf("ready"), events)
        manager.writeData(manager.currentConnection!!.buildReadCommand())
        idle()
        val config = manager.currentConnection!!.deviceConfig as XRDeviceConfig
        assertEquals("KX1", config.callSign)
        assertEquals("Gym", config.name)
        assertEquals("TX400", config.modelType)
        assertEquals(listOf(XRLogEntry(3)), config.statusLog)
        // Exactly one data event, so the whole reply is delivered once.
        assertEquals(listOf("ready", "data"), events)
    }

    @Test
    fun `a set changes the device and a log read merges its status log`() {
        connect()
        manager.writeData(manager.currentConnection!!.buildReadCommand())
        idle()
        val config = manager.currentConnection!!.deviceConfig as XRDeviceConfig
        // Changing the config that was read and writing it back updates that field on the device;
        // the call sign stays as read.
        config.name = "Main hall"
        manager.writeData(manager.currentConnection!!.buildWriteCommand(config))
        idle()
        assertEquals("Main hall", device.config["name"])
        assertEquals("KX1", device.config["callSign"])

        // Replacing the device's log and then requesting it merges the new entries into the held
        // config while keeping the earlier name.
        device.statusLog = listOf(1, 9)
        manager.currentConnection!!.requestLog()
        idle()
        assertEquals(listOf(XRLogEntry(1), XRLogEntry(9)), (manager.currentConnection!!.deviceConfig as XRDeviceConfig).statusLog)
        assertEquals("Main hall", (manager.currentConnection!!.deviceConfig as XRDeviceConfig).name)
    }

    @Test
    fun `a reboot or a firmware update ends once the device is back`() {
        connect()
        // Idling for the reconnect delay lets the manager come back after the reboot and report
        // it.
        manager.requestReboot()
        idle(XrConnection.RECONNECT_DELAY / 1000)
        assertEquals(listOf("ready", "rebooted"), events)

        events.clear()
        // The text before the newline is the version the device reports afterwards, as the
        // assertion below checks.
        manager.startFirmwareUpdate("2.1.0\nimage".toByteArray())
        idle(XrConnection.RECONNECT_DELAY / 1000)
        assertEquals("2.1.0", device.config["packageFirmwareVersion"])
        assertEquals("firmware finished", events.last())
        assertTrue(events.contains("firmware started"))
        // Two reboots in total: one from requestReboot and one from the firmware update.
        assertEquals(2, device.rebootCount)
    }

    @Test
    fun `an unreachable device ends in an error, a dropped one in a disconnect`() {
        // An unreachable device makes connect end in a single error event with no ready.
        device.reachable = false
        connect()
        assertEquals(listOf("error: Unable to connect to TX400-A1B2C3"), events)

        events.clear()
        device.reachable = true
        connect()
        // drop ends the live connection from the device side, which must yield exactly one
        // disconnected event.
        device.drop()
        idle()
        assertEquals(listOf("ready", "disconnected"), events)
    }
}
