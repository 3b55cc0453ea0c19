package com.talvivan.ovconfig.viewmodel

import android.net.ConnectivityManager
import android.widget.Spinner
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.talvivan.ovconfig.AppDriver
import com.talvivan.ovconfig.R
import com.talvivan.ovconfig.device.ConfigureNetworkFragment
import com.talvivan.ovconfig.device.DeviceConfigFragment
import com.talvivan.ovconfig.state.FlowStep
import com.talvivan.ovconfigbluetooth.devicelist.DeviceListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The device view model's rules as the running app uses them. */
@RunWith(RobolectricTestRunner::class)
class DeviceSetupRulesTest : AppDriver() {
    /**
     * Uses the activity's ViewModelProvider with the app's factory, so each call returns the same
     * instance the activity's fragments get.
     */
    private fun deviceSetup() = ViewModelProvider(activity, activity.viewModelFactory).get(DeviceSetupViewModel::class.java)

    private fun connectTransmitter() {
        // Only rows already laid out are searched, and first throws NoSuchElementException if none
        // of them reads TX400.
        val list = activity.findViewById<RecyclerView>(R.id.device_list_view)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<android.widget.TextView>(R.id.device_name).text == "TX400" }.performClick()
        phone.run(300)
    }

    @Test
    fun `without a network the model comes from the bundled list`() {
        start()
        signIn("installer@example.com", "correct-horse")
        waitFor<DeviceListFragment>()
        phone.cloud.stop()
        // With the cloud stopped and no active network reported, the model read below cannot come
        // from the server.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        connectTransmitter()
        waitFor<ConfigureNetworkFragment>()
        // The model must already be set when the network screen shows, or !! fails here.
        val model = deviceSetup().getDeviceModel().value!!
        assertEquals(1L, model.id)
        assertEquals("XR Transmitter", model.description)
        assertTrue(model.hasEthernet)
    }

    @Test
    fun `a step runs only from NOT_STARTED, so asking twice reboots the device once`() {
        start()
        signIn("installer@example.com", "correct-horse")
        waitFor<DeviceListFragment>()
        connectTransmitter()
        waitFor<ConfigureNetworkFragment>()
        val workflow = ViewModelProvider(activity, activity.viewModelFactory).get(ConfigViewModel::class.java)
        deviceSetup().beginNtpUpdate(workflow)
        deviceSetup().runWorkflowStep(FlowStep.NTP_UPDATE)
        // This second call comes after the step has left NOT_STARTED, so it starts nothing;
        // otherwise the reboot count below would be 2.
        deviceSetup().runWorkflowStep(FlowStep.NTP_UPDATE)
        assertTrue(phone.run(60_000) { workflow.appState.value?.result == FlowStep.COMPLETE })
        assertEquals(1, phone.transmitter.rebootCount)
    }

    @Test
    fun `a firmware update fails when the version read back differs`() {
        start()
        signIn("installer@example.com", "correct-horse")
        waitFor<DeviceListFragment>()
        phone.transmitter.installsFirmware = false
        connectTransmitter()
        waitFor<ConfigureNetworkFragment>()
        tap(R.id.network_continue_button)
        waitFor<DeviceConfigFragment>()
        tap(R.id.advanced_button)
        // Picks the spinner's second entry, and the run that follows lets the selection reach the
        // app before saving.
        activity.findViewById<Spinner>(R.id.firmware_spinner).setSelection(1)
        phone.run()
        tap(R.id.save_button)
        assertTrue(phone.run(60_000) { text(R.id.save_status_error).isNotEmpty() })
        assertEquals(activity.getString(R.string.firmware_update_failed), text(R.id.save_status_error))
        assertEquals("2.0.0", phone.transmitter.config["packageFirmwareVersion"])
    }
}
