/*
 * Robolectric tests that drive the app from launch through sign-in, account choice, standalone
 * mode and logout, using the helpers inherited from AppDriver against a test cloud reached at
 * phone.cloud.url. Each test calls start first, then taps views, types text, answers dialogs and
 * waits for the expected fragment before checking shared preferences, the AccountViewModel and the
 * progress view. Sessions are set up either through the app's own screens with signIn or directly
 * with saveSession, which posts credentials to the test cloud and stores the returned token the
 * way the app does. Where one test covers several launches, stopPhone ends each one before the
 * next start.
 */
package com.talvivan.ovconfig

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.view.KeyEvent
import android.webkit.WebView
import android.widget.ListView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.ChipGroup
import com.talvivan.ovconfig.device.AccountListFragment
import com.talvivan.ovconfig.device.HelpFragment
import com.talvivan.ovconfig.device.LoginFragment
import com.talvivan.ovconfig.device.PasswordFragment
import com.talvivan.ovconfig.device.SsoLoginFragment
import com.talvivan.ovconfig.device.WelcomeFragment
import com.talvivan.ovconfig.viewmodel.AccountViewModel
import com.talvivan.ovconfigbluetooth.devicelist.DeviceListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SignInJobsTest : AppDriver() {
    /**
     * Reads the same private preferences file the app uses, named by the prefs_name string, so the
     * tests see the values it saved.
     */
    private fun prefs() = activity.getSharedPreferences(activity.getString(R.string.prefs_name), Context.MODE_PRIVATE)
    private fun pref(id: Int) = prefs().getString(activity.getString(id), null)
    private fun snackbar() = text(com.google.android.material.R.id.snackbar_text)
    /**
     * Asks the activity's own factory for the AccountViewModel, so the tests get the same instance
     * the screens use rather than a new one.
     */
    private fun accounts() = ViewModelProvider(activity, activity.viewModelFactory).get(AccountViewModel::class.java)

    /** Opens the overflow menu and taps the item with the given title. */
    private fun menu(): ListView {
        // Opens the overflow menu and returns its list without picking an item; chooseFromMenu
        // does the picking.
        tap(R.id.menu_button)
        // Looks for a child list with id android.R.id.list in the latest popup, and if there is
        // none, treats the popup's content view itself as the list.
        return shadowOf(phone.app).latestPopupWindow.contentView.findViewById(android.R.id.list)
            ?: shadowOf(phone.app).latestPopupWindow.contentView as ListView
    }

    /** A session signed in earlier, its token saved as the app saves it. */
    private fun saveSession(email: String, password: String) {
        // Posts the email and password as JSON to the test cloud's tokens endpoint, so the token
        // is one the cloud will accept later.
        val token = URL("${phone.cloud.url}tokens").openConnection() as HttpURLConnection
        token.requestMethod = "POST"
        token.doOutput = true
        token.outputStream.use { it.write("""{"email":"$email","password":"$password"}""".toByteArray()) }
        // Cuts the token_id value out of the JSON text by plain string search; if the key is
        // missing, substringAfter returns the whole body, so the saved value would not be a real
        // token.
        val saved = token.inputStream.bufferedReader().readText().substringAfter("\"token_id\":\"").substringBefore('"')
        // commit writes the preference at once, so the next tap already finds the session.
        prefs().edit().putString(activity.getString(R.string.user_token_pref), saved).commit()
    }

    private fun chooseFromMenu(title: Int) {
        val list = menu()
        // Matches items by their toString against the resource string; first throws
        // NoSuchElementException if no item has that title.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == activity.getString(title) }
        // Clicks through a view built fresh from the adapter, with row id 0.
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        phone.run()
    }

    @Test
    fun `start asks for Bluetooth and location, and says why each is needed`() {
        // First launch: Bluetooth is off, so the app asks to turn it on; refusing that request
        // must lead to the bluetooth_required_message dialog.
        start(bluetoothOn = false)
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).peekNextStartedActivityForResult().intent.action)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        phone.run()
        assertEquals(activity.getString(R.string.bluetooth_required_message), dialog().findViewById<android.widget.TextView>(android.R.id.message)!!.text)
        stopPhone()

        // Second launch: Bluetooth is off and location is denied; once Bluetooth is accepted, the
        // app must go on to request fine location and show no screen yet.
        start(bluetoothOn = false, locationGranted = false)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        phone.run()
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        assertNull(screen)
        stopPhone()

        // Third launch: only location is missing; denying the request must show a dialog and still
        // leave no screen.
        start(locationGranted = false)
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        phone.run()
        assertTrue(dialog().isShowing)
        assertNull(screen)
    }

    @Test
    fun `connect without a network says so, with a saved session goes on to the accounts`() {
        start()
        val connectivity = shadowOf(activity.getSystemService(ConnectivityManager::class.java))
        // Keeps the current network info so it can be restored once the offline case is checked.
        val network = activity.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        tap(R.id.connect_to_onevue_button)
        assertEquals(activity.getString(R.string.no_internet_message), dialog().findViewById<android.widget.TextView>(android.R.id.message)!!.text)
        // Accepting the no-internet dialog leaves the user on the welcome screen.
        answer(DialogInterface.BUTTON_POSITIVE)
        assertTrue(screen is WelcomeFragment)

        connectivity.setActiveNetworkInfo(network)
        // With a stored session for an account manager, the connect button skips the login screens
        // and lands on the account list for that user.
        saveSession("manager@example.com", "district-admin")
        tap(R.id.connect_to_onevue_button)
        waitFor<AccountListFragment>()
        assertEquals("manager@example.com", accounts().userLiveData.value!!.email)
    }

    @Test
    fun `password sign-in saves the token and user and chooses a lone admin account`() {
        start()
        signIn("installer@example.com", "correct-horse")
        waitFor<DeviceListFragment>()
        assertTrue(pref(R.string.user_token_pref)!!.isNotEmpty())
        assertEquals("installer@example.com", pref(R.string.user_email_pref))
        // This user has one admin account, so it is chosen without the list; its id 1 is saved and
        // the progress view moves to step 2.
        assertEquals(1L, prefs().getLong(activity.getString(R.string.account_id_pref), 0))
        assertEquals(2, activity.progressView.currentStep)
    }

    @Test
    fun `a wrong password shows the server's message, and a bad email or short password is refused`() {
        start()
        tap(R.id.connect_to_onevue_button)
        // "installer@" is not a valid email, so the field shows the error and the log-in button
        // stays disabled.
        type(R.id.username_input, "installer@")
        assertEquals(activity.getString(R.string.error_invalid_email), (screen as LoginFragment).view!!
            .findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.username_layout).error)
        assertFalse(activity.findViewById<android.view.View>(R.id.log_in_button).isEnabled)
        type(R.id.username_input, "installer@example.com")
        tap(R.id.log_in_button)
        waitFor<PasswordFragment>()
        // "short" is below the password rule, so the button is disabled again and the password
        // field shows its error.
        type(R.id.password, "short")
        assertFalse(activity.findViewById<android.view.View>(R.id.log_in_button).isEnabled)
        assertEquals(activity.getString(R.string.error_invalid_password), (screen as PasswordFragment).view!!
            .findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.password_input).error)
        type(R.id.password, "wrong-horse")
        tap(R.id.log_in_button)
        assertTrue(phone.run { activity.findViewById<android.view.View>(com.google.android.material.R.id.snackbar_text) != null })
        // The snackbar shows the text the server sent with the failed sign-in, the screen stays on
        // the password step and no token is saved.
        assertEquals("Invalid email or password", snackbar())
        assertTrue(screen is PasswordFragment)
        assertNull(pref(R.string.user_token_pref))
    }

    @Test
    fun `single sign-on takes the token from the sign-in page's redirect`() {
        start()
        tap(R.id.connect_to_onevue_button)
        type(R.id.username_input, "sso@example.com")
        tap(R.id.log_in_button)
        waitFor<SsoLoginFragment>()
        val left = activity.findViewById<WebView>(R.id.sso_web_view)
        // Leaves the first single sign-on page, then calls its page-finished callback after the
        // fragment is gone; nothing is asserted, so the test only requires that this late call
        // does not throw.
        activity.onBackPressed()
        phone.run()
        shadowOf(left).webViewClient.onPageFinished(left, shadowOf(left).lastLoadedUrl)
        tap(R.id.log_in_button)
        waitFor<SsoLoginFragment>()
        val web = activity.findViewById<WebView>(R.id.sso_web_view)
        val page = URL(shadowOf(web).lastLoadedUrl).openConnection() as HttpURLConnection
        // Redirects are not followed, so the sign-in page's Location header can be read instead of
        // being loaded.
        page.instanceFollowRedirects = false
        val redirect = page.getHeaderField("Location") ?: error("${page.responseCode} ${shadowOf(web).lastLoadedUrl}")
        // Keeps the redirect up to "TOKEN=" and puts "error=denied" in place of the token; the
        // client claims the URL, but no token may be saved.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, redirect.substringBefore("TOKEN=") + "error=denied"))
        phone.run()
        assertNull(pref(R.string.user_token_pref))
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, redirect))
        waitFor<DeviceListFragment>()
        // With the real redirect, the saved token is exactly the text after "TOKEN=", and the
        // signed-in user is the email typed earlier.
        assertEquals(redirect.substringAfter("TOKEN="), pref(R.string.user_token_pref))
        assertEquals("sso@example.com", accounts().userLiveData.value!!.email)
    }

    @Test
    fun `five taps open the server selection, which saves the environment and its URLs`() {
        start()
        tap(R.id.connect_to_onevue_button)
        waitFor<LoginFragment>()
        // Four taps on the hidden button must not open ServerSelectDialog; only the fifth does.
        repeat(4) { tap(R.id.server_override_button) }
        assertFalse(activity.supportFragmentManager.fragments.any { it is com.talvivan.ovconfig.device.ServerSelectDialog })
        tap(R.id.server_override_button)
        val form = dialog()
        form.findViewById<ChipGroup>(R.id.environment_chip_group)!!.check(R.id.staging_chip)
        form.findViewById<android.widget.EditText>(R.id.bell_schedule_input)!!.setText("https://bells.example/schedule.json")
        form.findViewById<android.widget.EditText>(R.id.firmware_file_input)!!.setText("https://files.example/fw.bin")
        answer(DialogInterface.BUTTON_POSITIVE)
        // Choosing the staging chip saves both the staging server URL and the staging help URL,
        // while the two typed URLs are saved as entered.
        assertEquals(activity.getString(R.string.staging_url), pref(R.string.server_pref))
        assertEquals(activity.getString(R.string.staging_help_url), pref(R.string.help_server_pref))
        assertEquals("https://bells.example/schedule.json", pref(R.string.bell_sched_pref))
        assertEquals("https://files.example/fw.bin", pref(R.string.firmware_url_pref))
        // No feature config was entered in the form, so that preference stays unset.
        assertNull(pref(R.string.feature_config_pref))

        chooseFromMenu(R.string.instructions)
        waitFor<HelpFragment>()
        val help = activity.findViewById<WebView>(R.id.help_web_view)
        // The help screen loads the help URL saved by the server selection, so the staging choice
        // reaches it.
        assertEquals(activity.getString(R.string.staging_help_url), shadowOf(help).lastLoadedUrl)
        activity.onBackPressed()
        phone.run()
        // As with single sign-on, the help page's callback is fired after leaving it, with no
        // assertion after it.
        shadowOf(help).webViewClient.onPageFinished(help, shadowOf(help).lastLoadedUrl)
    }

    @Test
    fun `several accounts show the list, and choosing one loads it and opens the device list`() {
        start()
        signIn("manager@example.com", "district-admin")
        waitFor<AccountListFragment>()
        val list = activity.findViewById<RecyclerView>(R.id.account_list)
        // This user has three accounts; tapping the one at position 2 must load "Roosevelt High",
        // save account id 2 and open the device list.
        assertEquals(3, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        waitFor<DeviceListFragment>()
        assertEquals("Roosevelt High", accounts().account!!.displayName)
        assertEquals(2L, prefs().getLong(activity.getString(R.string.account_id_pref), 0))
        // The account's uuid is only checked through phone.run, as it may be filled in after the
        // device list has already opened.
        assertTrue(phone.run { accounts().account?.uuid != null })
    }

    @Test
    fun `an admin of a cloud without active accounts sees the no-accounts message`() {
        // Starts the test cloud from the closed-district.json test resource instead of its usual
        // data.
        start(cloudData = java.io.File(javaClass.getResource("/closed-district.json")!!.toURI()))
        signIn("archivist@example.com", "closed-books")
        waitFor<AccountListFragment>()
        assertEquals(activity.getString(R.string.error_no_accounts), text(R.id.account_list_error_message))
    }

    @Test
    fun `a user without an admin role sees the role error`() {
        start()
        signIn("viewer@example.com", "just-looking")
        waitFor<AccountListFragment>()
        assertTrue(phone.run { text(R.id.account_list_error_message) == activity.getString(R.string.error_invalid_role) })
    }

    @Test
    fun `standalone clears the credentials, loads time zones and firmware and opens the device list`() {
        start()
        // A stale token is stored first, so the test can show that standalone mode removes it.
        prefs().edit().putString(activity.getString(R.string.user_token_pref), "old").commit()
        tap(R.id.standalone_button)
        waitFor<DeviceListFragment>()
        assertNull(pref(R.string.user_token_pref))
        // Standalone mode still loads three time zones and three firmware entries for the TX400
        // model from the test cloud.
        assertTrue(phone.run { accounts().getTimeZonesLiveData().value?.size == 3 })
        assertTrue(phone.run { accounts().getAvailableFirmware("TX400").size == 3 })
    }

    @Test
    fun `logout clears the session and shows the welcome screen, and the menu shows the version`() {
        start()
        signIn("installer@example.com", "correct-horse")
        waitFor<DeviceListFragment>()
        // The version entry is found by its exact text, "Version 1.6.5".
        assertTrue(menu().adapter.let { a -> (0 until a.count).any { a.getItem(it).toString() == "Version 1.6.5" } })
        // The menu opened for the version check is dismissed, so chooseFromMenu reads the menu it
        // opens itself.
        shadowOf(phone.app).latestPopupWindow.dismiss()
        chooseFromMenu(R.string.logout)
        waitFor<WelcomeFragment>()
        assertNull(pref(R.string.user_token_pref))
        // Logout removes the token, resets the saved account id to its default 0, clears the
        // chosen account and sets the progress view back to step 1.
        assertEquals(0L, prefs().getLong(activity.getString(R.string.account_id_pref), 0))
        assertNull(accounts().account)
        assertEquals(1, activity.progressView.currentStep)
    }

    @Test
    fun `a session of a user without accounts, or an expired one, returns to the sign-in screen`() {
        start()
        // This user has no accounts, so a stored session for them must end on the login screen
        // instead of the account list.
        saveSession("newhire@example.com", "first-day")
        tap(R.id.connect_to_onevue_button)
        waitFor<LoginFragment>()

        // An invalid "expired" token must likewise send the user back to the login screen on the
        // next connect.
        prefs().edit().putString(activity.getString(R.string.user_token_pref), "expired").commit()
        activity.onBackPressed()
        waitFor<WelcomeFragment>()
        tap(R.id.connect_to_onevue_button)
        waitFor<LoginFragment>()
    }
}
