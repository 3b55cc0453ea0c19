/*
 * Walks whole device jobs through the running app as a user would: signing in or going standalone,
 * picking a device from the scanned list, choosing the network profile, filling the configuration
 * form, saving, and running the check-in and NTP tests. Each test calls start and reaches its
 * screen through helpers built on AppDriver. It then checks three places: the screens and
 * messages, the device's config map and the cloud's device records. Devices are found by the start
 * of their row text, and setup done by another client reaches the cloud over HTTP.
 */
package com.talvivan.ovconfig

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.talvivan.ovconfig.device.ConfigCompleteFragment
import com.talvivan.ovconfig.device.ConfigureNetworkFragment
import com.talvivan.ovconfig.device.DeviceConfigFragment
import com.talvivan.ovconfig.device.SaveConfigStatusFragment
import com.talvivan.ovconfig.device.TestCompleteFragment
import com.talvivan.ovconfigbluetooth.devicelist.DeviceListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class DeviceJobsTest : AppDriver() {
    /**
     * Looked up on each call because rotation makes a new view tree.
     */
    private fun devices() = activity.findViewById<RecyclerView>(R.id.device_list_view)

    /**
     * Only rows the RecyclerView has laid out are read, each as name and address joined by a
     * slash.
     */
    private fun rows(): List<String> = (0 until devices().childCount).map {
        val row = devices().getChildAt(it)
        row.findViewById<TextView>(R.id.device_name).text.toString() + "/" + row.findViewById<TextView>(R.id.device_address).text
    }

    private fun connectTo(name: String) {
        // indexOfFirst gives -1 when no row matches, getChildAt then returns null, and the click
        // fails the test.
        devices().getChildAt(rows().indexOfFirst { it.startsWith(name) }).performClick()
        phone.run(300)
    }

    /**
     * The default credentials lead straight to the device list with no account choice, unlike the
     * manager sign-in.
     */
    private fun deviceList(user: String = "installer@example.com", password: String = "correct-horse") {
        start()
        signIn(user, password)
        waitFor<DeviceListFragment>()
    }

    /** Another client registers the device in account 1, as a colleague's phone would have. */
    private fun registerInCloud(mac: String, account: Int = 1) {
        // getInputStream throws on an error status, so a failed call fails the test here.
        fun call(path: String, body: String, token: String? = null): String {
            val connection = URL(phone.cloud.url + path).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            token?.let { connection.setRequestProperty("X-ONE-VUE-TOKEN", it) }
            connection.outputStream.use { it.write(body.toByteArray()) }
            return connection.inputStream.bufferedReader().readText()
        }
        // The token is cut out of the raw reply text, not parsed, taking the first token_id value.
        val token = call("tokens", """{"email":"manager@example.com","password":"district-admin"}""")
            .substringAfter("\"token_id\":\"").substringBefore('"')
        // The record's ids are fixed; only the MAC and the account vary.
        call("accounts/$account/devices", """{"device":{"mac_address":"$mac","model_id":1,"primary_network_profile_id":11,
            "primary_network_ip_address":"10.20.0.40","transmitters_attributes":[{"id":5,"name":"Gym","time_zone_id":1}]}}""", token)
    }

    private fun toConfigure(name: String = "TX400") {
        // Continues with whatever the network screen preselects.
        connectTo(name)
        waitFor<ConfigureNetworkFragment>()
        tap(R.id.network_continue_button)
        waitFor<DeviceConfigFragment>()
    }

    private fun saveAndWait(): Boolean {
        tap(R.id.save_button)
        // Returns rather than asserts, so each caller decides whether a save must succeed.
        return phone.run { screen is ConfigCompleteFragment }
    }

    /** Types the static address fields in order, each focused as a user would, and continues. */
    private fun staticAddress(vararg values: String) {
        // zip stops at the shorter list, so fewer values fill only the leading fields.
        listOf(R.id.ipv4_input, R.id.gateway_input, R.id.subnet_mask_input, R.id.dns_one_input, R.id.dns_two_input)
            .zip(values).forEach { (field, value) ->
                activity.findViewById<View>(field).requestFocus()
                type(field, value)
            }
        tap(R.id.network_continue_button)
        waitFor<DeviceConfigFragment>()
    }

    /** The manager picks the account at that place in the list and reads the transmitter. */
    private fun managerNetworkScreen(account: Int) {
        start()
        signIn("manager@example.com", "district-admin")
        waitFor<com.talvivan.ovconfig.device.AccountListFragment>()
        // findViewHolderForAdapterPosition returns null for rows not laid out, and the !! then
        // fails the test.
        activity.findViewById<RecyclerView>(R.id.account_list).findViewHolderForAdapterPosition(account)!!.itemView.performClick()
        waitFor<DeviceListFragment>()
        connectTo("TX400")
        waitFor<ConfigureNetworkFragment>()
    }

    /** Standalone, the chosen device's read ends in the choice of configure or read status. */
    private fun standaloneChoice(name: String) {
        start()
        tap(R.id.standalone_button)
        waitFor<DeviceListFragment>()
        connectTo(name)
        assertTrue(phone.run { org.robolectric.shadows.ShadowDialog.getLatestDialog() != null })
    }

    private fun message(): String = text(com.google.android.material.R.id.snackbar_text)

    @Test
    fun `the device list scans by itself and on refresh, and says when nothing is found or Bluetooth is off`() {
        deviceList()
        assertEquals(listOf("IB401/D4E5F6", "TX400/A1B2C3"), rows().sorted())
        // After this run the message shows the no-devices text while the rows found earlier stay
        // listed.
        phone.run(11_000)
        assertEquals(activity.getString(R.string.no_devices_found), text(R.id.device_list_message))
        tap(R.id.refresh_button)
        // Refresh restarts scanning, and the list keeps its two rows.
        assertEquals(activity.getString(R.string.scanning), text(R.id.device_list_message))
        assertEquals(2, rows().size)
        devices().getChildAt(0).performClick()
        // The connecting state must survive the activity being recreated.
        rotate()
        assertEquals(activity.getString(R.string.connecting), text(R.id.device_list_message))
        // The first phone is stopped so the second start builds a fresh one with no devices in
        // range.
        stopPhone()

        start(devicesInRange = false)
        (phone.app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.let { shadowOf(it).setEnabled(false) }
        tap(R.id.standalone_button)
        waitFor<DeviceListFragment>()
        assertEquals(activity.getString(R.string.bluetooth_disabled), text(R.id.device_list_message))
    }

    @Test
    fun `a registered device offers edit, test connection or status, and status shows the log, leads to the next device or configures it`() {
        deviceList()
        // Registering the MAC makes the app treat the transmitter as an existing device when it
        // connects.
        registerInCloud("A1:B2:C3:D4:E5:F6")
        // Two log entries become two lines of the status message, each ending in a newline, in log
        // order.
        phone.transmitter.statusLog = listOf(3, 1)
        status()
        assertEquals(activity.getString(R.string.current_status_title), text(R.id.test_finished_title))
        assertEquals(activity.getString(R.string.bad_ouput_power_error) + "\n" + activity.getString(R.string.time_sync_failure) + "\n",
            text(R.id.test_finished_message))
        tap(R.id.test_another_device_button)
        waitFor<DeviceListFragment>()
        assertEquals(2, rows().size)

        status()
        // From the status screen the NTP button leads into configuring the device again.
        tap(R.id.test_success_check_ntp_servers)
        waitFor<ConfigureNetworkFragment>()
        tap(R.id.network_continue_button)
        waitFor<DeviceConfigFragment>()
        activity.findViewById<EditText>(R.id.device_name_input).setText("Renamed")
        assertTrue(saveAndWait())
        // The cloud still holds a single record, now renamed, so saving a registered device edits
        // it instead of adding one.
        assertEquals("Renamed", ((phone.cloud.devices.single()["transmitters_attributes"] as List<*>)[0] as Map<*, *>)["name"])
        tap(R.id.next_device_button)
        waitFor<DeviceListFragment>()
        assertEquals(2, rows().size)
    }

    /** The registered device's dialog, answered with Status. */
    private fun status() {
        connectTo("TX400")
        assertTrue(phone.run { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true })
        assertEquals(activity.getString(R.string.existing_device_message), dialog().findViewById<TextView>(android.R.id.message)!!.text)
        answer(DialogInterface.BUTTON_NEUTRAL)
        waitFor<TestCompleteFragment>()
    }

    @Test
    fun `standalone offers configure or status, and a device that drops says so and shows the list`() {
        standaloneChoice("TX400")
        // In standalone mode the positive button is the configure option.
        assertEquals(activity.getString(R.string.configure_device_option), dialog().getButton(DialogInterface.BUTTON_POSITIVE).text)
        answer(DialogInterface.BUTTON_POSITIVE)
        waitFor<ConfigureNetworkFragment>()
        activity.onBackPressed()
        phone.run()
        waitFor<DeviceListFragment>()
        connectTo("IB401")
        // The drop comes from the device side after connecting, with no user action.
        phone.infoBoard.drop()
        phone.run()
        assertEquals(activity.getString(R.string.device_disconnected), message())
        assertEquals(View.VISIBLE, devices().visibility)
    }

    @Test
    fun `a static profile asks for the device's IP, checked as typed`() {
        deviceList()
        connectTo("TX400")
        waitFor<ConfigureNetworkFragment>()
        val profiles = activity.findViewById<Spinner>(R.id.ov_network_spinner)
        // The profile is picked by name, so the test does not depend on the spinner's order.
        profiles.setSelection((0 until profiles.adapter.count).first { (profiles.adapter.getItem(it) as com.talvivan.ovconfig.model.NetworkProfile).name == "Gym Static" })
        phone.run()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ipv4_layout).visibility)
        activity.findViewById<View>(R.id.ipv4_input).requestFocus()
        // A three-part address is rejected while typing: the layout shows the error and continue
        // stays disabled.
        type(R.id.ipv4_input, "10.20.0")
        assertEquals(activity.getString(R.string.ip_error), activity.findViewById<TextInputLayout>(R.id.ipv4_layout).error)
        assertFalse(activity.findViewById<View>(R.id.network_continue_button).isEnabled)
        type(R.id.ipv4_input, "10.20.0.50")
        assertTrue(activity.findViewById<View>(R.id.network_continue_button).isEnabled)
        tap(R.id.network_continue_button)
        waitFor<DeviceConfigFragment>()
        assertTrue(saveAndWait())
        assertEquals("10.20.0.50", phone.transmitter.config["staticIpAddress"])
        // Gateway, mask and first DNS were not typed here, yet they are written to the device.
        assertEquals("10.20.0.1", phone.transmitter.config["staticIpGateway"])
        assertEquals("255.255.255.0", phone.transmitter.config["staticIpSubnetMask"])
        assertEquals("10.20.0.2", phone.transmitter.config["staticIpDnsServer1"])
        // Numbers in the device's config compare as Double, so expected values are written as 0.0
        // and the like.
        assertEquals(0.0, phone.transmitter.config["dhcpEnable"])
        // The typed address also becomes the cloud record's primary network address.
        assertEquals("10.20.0.50", phone.cloud.devices.single()["primary_network_ip_address"])
    }

    @Test
    fun `an account without profiles creates one in the cloud, named first`() {
        // Position 2 in the manager's account list is an account with no network profiles, as the
        // title check below shows.
        managerNetworkScreen(2)
        assertEquals(activity.getString(R.string.no_network_error_message), text(R.id.network_select_title))
        assertFalse(activity.findViewById<View>(R.id.network_continue_button).isEnabled)
        activity.findViewById<android.widget.CheckBox>(R.id.dhcp_checkbox).isChecked = false
        type(R.id.network_name_input, "Science wing")
        staticAddress("10.9.0.5", "10.9.0.1", "255.255.0.0", "10.9.0.2", "10.9.0.3")
        // Nothing reaches the cloud before save.
        assertEquals(0, phone.cloud.devices.size)
        assertTrue(saveAndWait())
        // Read from the activity-scoped AccountViewModel through the activity's factory, so this
        // is the same instance any other request with this activity and factory gets.
        val profiles = androidx.lifecycle.ViewModelProvider(activity, activity.viewModelFactory)
            .get(com.talvivan.ovconfig.viewmodel.AccountViewModel::class.java).getNetworkProfiles().value!!
        assertEquals(listOf("Roosevelt Wi-Fi", "Science wing"), profiles.map { it.name }.sorted())
        assertEquals(2L, profiles.single { it.name == "Science wing" }.networkProfileTypeId)
        assertEquals("10.9.0.1", phone.transmitter.config["staticIpGateway"])
        assertEquals("255.255.0.0", phone.transmitter.config["staticIpSubnetMask"])
        assertEquals("10.9.0.3", phone.transmitter.config["staticIpDnsServer2"])
    }

    @Test
    fun `a new transmitter is configured, written and added to the cloud, with a changed time zone confirmed`() {
        deviceList()
        phone.transmitter.config["timeSyncFailure"] = 0
        toConfigure()
        // Step 4 is the configuration form; step 5 is the completion screen.
        assertEquals(4, activity.progressView.currentStep)
        activity.findViewById<EditText>(R.id.device_name_input).setText("Main gym")
        activity.findViewById<EditText>(R.id.call_sign_entry).setText("KX9")
        activity.findViewById<Spinner>(R.id.rf_channel_spinner).setSelection(30)
        activity.findViewById<Spinner>(R.id.timezone_spinner).setSelection(1)
        tap(R.id.advanced_button)
        // Preset two is checked here; the contact positions asserted below are what the device
        // stores for that choice.
        activity.findViewById<android.widget.CheckBox>(R.id.preset_two_checkbox).isChecked = true
        activity.findViewById<Spinner>(R.id.normal_transmit_start_spinner).setSelection(7)
        activity.findViewById<Spinner>(R.id.normal_transmit_end_spinner).setSelection(16)
        val repeater = activity.findViewById<Spinner>(R.id.repeater_channel_spinner)
        val rfChannel = activity.findViewById<Spinner>(R.id.rf_channel_spinner)
        rfChannel.setSelection(0)
        phone.run()
        repeater.setSelection((0 until repeater.count).first { repeater.getItemAtPosition(it) == "25" })
        // Moving the RF channel to position 24 while the repeater shows 25 makes the form move the
        // repeater to 51.
        rfChannel.setSelection(24)
        phone.run()
        assertEquals("51", repeater.selectedItem)
        // RF channel and repeater are then set to their final values, each change run before the
        // next.
        rfChannel.setSelection(30)
        phone.run()
        repeater.setSelection(1)
        phone.run()
        tap(R.id.save_button)
        // A changed time zone asks for confirmation before saving; the positive answer lets the
        // save continue.
        assertEquals(activity.getString(R.string.time_zone_change_message, "Central Time (US & Canada)"), dialog().findViewById<TextView>(android.R.id.message)!!.text)
        answer(DialogInterface.BUTTON_POSITIVE)
        assertTrue(phone.run { screen is ConfigCompleteFragment })
        assertEquals(5, activity.progressView.currentStep)
        assertEquals("Main gym", phone.transmitter.config["name"])
        assertEquals("KX9", phone.transmitter.config["callSign"])
        assertEquals("0.pool.ntp.org", phone.transmitter.config["ntpServer1"])
        // Spinner position 30 is stored as channel 56, so positions are not the channel numbers.
        assertEquals(56.0, phone.transmitter.config["transmitterRfChannel"])
        assertEquals(11.0, phone.transmitter.config["dstTimeZoneId"])
        assertEquals(0.0, phone.transmitter.config["preset2ContactPosition"])
        assertEquals(1.0, phone.transmitter.config["preset1ContactPosition"])
        assertEquals(7.0, phone.transmitter.config["transmitScheduleStartHour"])
        assertEquals(16.0, phone.transmitter.config["transmitScheduleStopHour"])
        assertEquals(1.0, phone.transmitter.config["repeaterMode"])
        // The stored repeater channel is the number shown at position 1, read back from the
        // spinner.
        assertEquals(repeater.getItemAtPosition(1).toString().toDouble(), phone.transmitter.config["repeaterRfChannel"])
        val device = phone.cloud.devices.single()
        // The cloud record is created under the device's colon-separated MAC.
        assertEquals("A1:B2:C3:D4:E5:F6", device["mac_address"])
        assertEquals("KX9", ((device["transmitters_attributes"] as List<*>)[0] as Map<*, *>)["call_sign"])
    }

    @Test
    fun `an info board's form sets its time source and colours`() {
        standaloneChoice("IB401")
        answer(DialogInterface.BUTTON_POSITIVE)
        waitFor<ConfigureNetworkFragment>()
        tap(R.id.network_continue_button)
        waitFor<DeviceConfigFragment>()
        tap(R.id.advanced_button)
        activity.findViewById<Spinner>(R.id.time_source_spinner).setSelection(1)
        activity.findViewById<Spinner>(R.id.time_color_spinner).setSelection(1)
        phone.run()
        // Positions again map to stored values: time source position 1 saves 2, and colour
        // position 1 saves 0xFF0000 as a Double.
        assertTrue(saveAndWait())
        assertEquals(2.0, phone.infoBoard.config["timeSource"])
        assertEquals(0xFF0000.toDouble(), phone.infoBoard.config["displayConfigTimeColor"])
    }

    @Test
    fun `a registered device is edited in the cloud and written, and a rejected add shows its message`() {
        deviceList()
        registerInCloud("A1:B2:C3:D4:E5:F6")
        connectTo("TX400")
        assertTrue(phone.run { org.robolectric.shadows.ShadowDialog.getLatestDialog() != null })
        // For a registered device the positive button is edit.
        answer(DialogInterface.BUTTON_POSITIVE)
        waitFor<ConfigureNetworkFragment>()
        tap(R.id.network_continue_button)
        waitFor<DeviceConfigFragment>()
        activity.findViewById<EditText>(R.id.device_name_input).setText("Renamed")
        assertTrue(saveAndWait())
        assertEquals("Renamed", phone.transmitter.config["name"])
        assertEquals("Renamed", ((phone.cloud.devices.single()["transmitters_attributes"] as List<*>)[0] as Map<*, *>)["name"])

        tap(R.id.next_device_button)
        waitFor<DeviceListFragment>()
        // Registered in account 2 by another client, so adding it from this sign-in is rejected
        // with the cloud's message.
        registerInCloud("D4:E5:F6:A1:B2:C3", account = 2)
        toConfigure("IB401")
        // A bare tap, not saveAndWait, since this save must fail and stay on the status screen.
        tap(R.id.save_button)
        assertTrue(phone.run { text(R.id.save_status_error).contains("Device already registered") })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.error_finish_button).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.error_next_device_button).visibility)
    }

    @Test
    fun `standalone writes the configuration to the device only`() {
        standaloneChoice("TX400")
        answer(DialogInterface.BUTTON_POSITIVE)
        waitFor<ConfigureNetworkFragment>()
        activity.findViewById<android.widget.CheckBox>(R.id.dhcp_checkbox).isChecked = false
        staticAddress("192.0.2.10", "192.0.2.1", "255.255.255.0", "192.0.2.2", "192.0.2.3")
        activity.findViewById<EditText>(R.id.ntp_one_input).setText("ntp.school.example")
        assertTrue(saveAndWait())
        assertEquals("ntp.school.example", phone.transmitter.config["ntpServer1"])
        assertEquals("192.0.2.10", phone.transmitter.config["staticIpAddress"])
        assertEquals("192.0.2.3", phone.transmitter.config["staticIpDnsServer2"])
        assertEquals(0.0, phone.transmitter.config["dhcpEnable"])
        // No cloud record is made, and the cloud check button is hidden.
        assertEquals(0, phone.cloud.devices.size)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.check_ov_connection).visibility)
    }

    @Test
    fun `a firmware update sends the image and checks the version read back`() {
        deviceList()
        toConfigure()
        tap(R.id.advanced_button)
        // Picking a firmware entry turns the save into an update, which costs one reboot.
        activity.findViewById<Spinner>(R.id.firmware_spinner).setSelection(1)
        phone.run()
        tap(R.id.save_button)
        // Given a longer run than a plain save, for the upload and the reboot.
        assertTrue(phone.run(60_000) { screen is ConfigCompleteFragment })
        assertEquals("2.1.0", phone.transmitter.config["packageFirmwareVersion"])
        assertEquals(1, phone.transmitter.rebootCount)
    }

    /** The view model's and the cloud's clocks are the phone's, so fifteen minutes can pass. */
    @Test
    @org.robolectric.annotation.Config(instrumentedPackages = ["com.talvivan.ovconfig.viewmodel", "com.talvivan.standin"])
    fun `the check-in test waits for the device's check-in, and fails after the timeout without one`() {
        deviceList()
        toConfigure()
        assertTrue(saveAndWait())
        // With the device checking in normally, the test screen appears and the cloud records a
        // check-in time.
        tap(R.id.check_ov_connection)
        assertTrue(phone.run(120_000) { screen is TestCompleteFragment })
        assertNotNull(phone.cloud.devices.single()["last_check_in_at"])

        // The device's cloud address is changed to one it cannot reach, so it can no longer check
        // in.
        phone.transmitter.cloudAddress = "http://127.0.0.1:1/"
        tap(R.id.test_another_device_button)
        waitFor<DeviceListFragment>()
        connectTo("TX400")
        assertTrue(phone.run { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true })
        // For a registered device the negative button starts the connection test.
        answer(DialogInterface.BUTTON_NEGATIVE)
        // Runs until the save status shows an error; the clock advance is what lets the timeout
        // fire.
        assertTrue(phone.run(20 * 60_000L) { text(R.id.save_status_error).isNotEmpty() })
        assertTrue(text(R.id.save_status_error).startsWith("Timeout while waiting for device to check in"))
    }

    @Test
    fun `the NTP test reboots the device and fails on a time-sync failure in its log`() {
        deviceList()
        toConfigure()
        assertTrue(saveAndWait())
        // A log entry set before the test makes the log read after the reboot report a time-sync
        // failure.
        phone.transmitter.statusLog = listOf(1)
        tap(R.id.check_ntp_servers)
        // The positive answer confirms the reboot the NTP test needs.
        answer(DialogInterface.BUTTON_POSITIVE)
        assertTrue(phone.run(60_000) { text(R.id.save_status_error).isNotEmpty() })
        assertEquals(activity.getString(R.string.ntp_change_time_sync_failure), text(R.id.save_status_error))
    }

    @Test
    fun `the NTP test passes on a clean log, and finish closes the app`() {
        deviceList()
        toConfigure()
        assertTrue(saveAndWait())
        tap(R.id.check_ntp_servers)
        // Counts the dialogs shown so far, so the rotation's effect can be measured.
        val shown = org.robolectric.shadows.ShadowDialog.getShownDialogs().size
        rotate()
        phone.run()
        // Rotating while the NTP dialog is up shows it once more on the new activity.
        assertEquals(shown + 1, org.robolectric.shadows.ShadowDialog.getShownDialogs().size)
        answer(DialogInterface.BUTTON_POSITIVE)
        assertTrue(phone.run(60_000) { screen is TestCompleteFragment })
        assertEquals(activity.getString(R.string.ntp_test_finished), text(R.id.test_finished_title))
        tap(R.id.test_finished_button)
        // Finish ends the activity rather than going back a screen.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun `the back key moves the step indicator back, and leaving the account screen resets the device`() {
        managerNetworkScreen(1)
        // Step 3 is the network screen in the manager flow.
        assertEquals(3, activity.progressView.currentStep)
        back()
        waitFor<DeviceListFragment>()
        assertEquals(2, activity.progressView.currentStep)
        // Leaving the network screen keeps the device config that was read.
        assertNotNull(deviceSetup().getDeviceConfig().value)
        back()
        waitFor<com.talvivan.ovconfig.device.AccountListFragment>()
        assertEquals(1, activity.progressView.currentStep)
        back()
        // Leaving the account list clears the device config held in DeviceSetupViewModel.
        assertEquals(null, deviceSetup().getDeviceConfig().value)
    }

    /**
     * Scoped to the activity, so it returns the instance the activity holds, which survives
     * rotation.
     */
    private fun deviceSetup() = androidx.lifecycle.ViewModelProvider(activity, activity.viewModelFactory)
        .get(com.talvivan.ovconfig.viewmodel.DeviceSetupViewModel::class.java)

    private fun back() {
        // Both down and up are sent, as a real key press would, and the phone is run so the back
        // handling completes.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        phone.run()
    }
}
