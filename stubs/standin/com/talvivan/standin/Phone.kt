// The host's part of a run under Robolectric, standing in for a phone: Bluetooth on, location
// granted, the cloud stand-in on 127.0.0.1 with the app's server setting pointing at it, and the
// stand-in XR devices in range. The app itself then starts from its own manifest.
package com.talvivan.standin

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Looper
import com.talvivan.ovconfig.MainConfigActivity
import com.talvivan.ovconfig.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

class Phone(
    bluetoothOn: Boolean = true,
    locationGranted: Boolean = true,
    devicesInRange: Boolean = true,
    cloudData: File = File(CloudStandIn.DATA_FILE)
) {
    val app: Application = RuntimeEnvironment.getApplication()
    val cloud = CloudStandIn(dataFile = cloudData).apply { start() }
    val transmitter = XrDeviceStandIn("TX400-A1B2C3", "A1:B2:C3:D4:E5:F6", mutableMapOf(
        "modelType" to "TX400", "macAddress" to "A1B2C3D4E5F6", "name" to "Gym", "callSign" to "KX1",
        "transmitterType" to 1, "transmitterRfChannel" to 12, "repeaterMode" to 0, "timeSource" to 2,
        "packageFirmwareVersion" to "2.0.0", "dhcpEnable" to 1, "dstTimeZoneId" to 10,
        "ntpServer1" to "0.pool.ntp.org", "ntpServer2" to "1.pool.ntp.org", "ntpServer3" to "2.pool.ntp.org"))
    val infoBoard = XrDeviceStandIn("IB401-D4E5F6", "D4:E5:F6:A1:B2:C3", mutableMapOf(
        "modelType" to "IB401", "macAddress" to "D4E5F6A1B2C3", "name" to "Hall clock", "timeSource" to 3,
        "packageFirmwareVersion" to "3.0.4", "dhcpEnable" to 1, "dstTimeZoneId" to 10,
        "displayConfigTimeFormat" to 0, "displayConfigTimeColor" to 0xFFFFFF))

    init {
        // On a phone the VM names itself Dalvik, and Retrofit then hands its results to the main
        // thread. OkHttp's own platform is settled first, with the JVM's real name.
        Class.forName("okhttp3.OkHttpClient")
        okhttp3.internal.platform.Platform.get()
        val vmName = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        Class.forName("retrofit2.Platform")
        System.setProperty("java.vm.name", vmName)
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(bluetoothOn)
        if (locationGranted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        else shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        app.getSharedPreferences(app.getString(R.string.prefs_name), Context.MODE_PRIVATE).edit()
            .putString(app.getString(R.string.server_pref), cloud.url.trimEnd('/')).commit()
        // The devices reach the cloud by the address their configuration names, which here is this machine.
        transmitter.cloudAddress = cloud.url
        infoBoard.cloudAddress = cloud.url
        if (devicesInRange) {
            transmitter.attach(app)
            infoBoard.attach(app)
        }
    }

    /** Starts the app's launcher activity, as tapping its icon would. */
    fun start(): ActivityController<MainConfigActivity> =
        Robolectric.buildActivity(MainConfigActivity::class.java).setup()

    /**
     * Lets the app's clock run on by the given time, or, with a condition, until the condition
     * holds, its clock running on by at most that time; its network calls are answered as they
     * come back in real time.
     */
    fun run(millis: Long = 0, until: (() -> Boolean)? = null): Boolean {
        val looper = shadowOf(Looper.getMainLooper())
        val step = maxOf(50L, millis / 60)
        // Counted in real milliseconds slept, since the app's clocks here are the phone's.
        var waited = 0
        var advanced = 0L
        looper.idle()
        while (if (until == null) advanced < millis else !until()) {
            if (waited++ > 5_000) return false
            // Each step of the app's clock leaves the network ten real milliseconds to answer.
            Thread.sleep(if (advanced < millis) 10 else 4)
            if (advanced < millis) {
                looper.idleFor(Duration.ofMillis(minOf(step, millis - advanced)))
                advanced += step
            } else {
                looper.idle()
            }
        }
        looper.idle()
        return true
    }

    fun stop() = cloud.stop()
}
