package com.talvivan.ovconfig

import android.content.DialogInterface
import android.view.View
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.talvivan.ovconfig.device.ConfigCompleteFragment
import com.talvivan.ovconfig.device.ConfigureNetworkFragment
import com.talvivan.ovconfig.device.DeviceConfigFragment
import com.talvivan.ovconfig.device.TestCompleteFragment
import com.talvivan.ovconfigbluetooth.devicelist.DeviceListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceJobsTest : AppDriver() {
    private fun devices() = activity.findViewById<RecyclerView>(R.id.device_list_view)

    private fun rows(): List<String> = (0 until devices().childCount).map {
        val row = devices().getChildAt(it)
        row.findViewById<android.widget.TextView>(R.id.device_name).text.toString() + "/" +
            row.findViewById<android.widget.TextView>(R.id.device_address).text
    }

    private fun connectTo(name: String) {
        val list = devices()
        val index = rows().indexOfFirst { it.startsWith(name) }
        list.getChildAt(index).performClick()
        phone.run(300)
    }

    private fun signedInDeviceList() {
        start()
        signIn("installer@example.com", "correct-horse")
        waitFor<DeviceListFragment>()
    }

    @Test
    fun `the device list scans by itself and shows each device by name and serial`() {
        signedInDeviceList()
        assertEquals(listOf("IB401/D4E5F6", "TX400/A1B2C3"), rows().sorted())
    }

    @Test
    fun `a new transmitter is read, looked up and goes on to the network screen, step three`() {
        signedInDeviceList()
        connectTo("TX400")
        waitFor<ConfigureNetworkFragment>()
        assertEquals(3, activity.progressView.currentStep)
        val profiles = activity.findViewById<Spinner>(R.id.ov_network_spinner)
        assertEquals(2, profiles.adapter.count)
        tap(R.id.network_continue_button)
        waitFor<DeviceConfigFragment>()
        assertEquals(4, activity.progressView.currentStep)
        activity.findViewById<android.widget.EditText>(R.id.device_name_input).setText("Main gym")
        tap(R.id.save_button)
        assertTrue(phone.run { screen is ConfigCompleteFragment })
        assertEquals("Main gym", phone.transmitter.config["name"])
        assertEquals(1, phone.cloud.devices.size)
    }
}
