/*
 * Base for app-level tests: start builds a Phone with the given conditions, starts
 * MainConfigActivity through it and runs it once. The helpers then act on whatever activity is
 * current and run the phone after each action, so its effects land before the next assertion.
 * rotate replaces activity, so helpers must look views up again rather than keep old ones.
 */
package com.talvivan.ovconfig

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.talvivan.standin.Phone
import org.junit.After
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog

/** Drives the running app as a user does: taps, typed text, dialogs. */
abstract class AppDriver {
    lateinit var phone: Phone
    lateinit var activity: MainConfigActivity
    lateinit var controller: org.robolectric.android.controller.ActivityController<MainConfigActivity>

    fun start(bluetoothOn: Boolean = true, locationGranted: Boolean = true, devicesInRange: Boolean = true,
              cloudData: java.io.File = java.io.File(com.talvivan.standin.CloudStandIn.DATA_FILE)): MainConfigActivity {
        phone = Phone(bluetoothOn, locationGranted, devicesInRange, cloudData)
        controller = phone.start()
        activity = controller.get()
        phone.run()
        return activity
    }

    /** Turns the phone, so the activity is made again from its saved state. */
    fun rotate() {
        activity = controller.recreate().get()
    }

    @After
    fun stopPhone() {
        // Guarded because a test may fail before start, and tests may call it themselves before
        // starting a new phone.
        if (this::phone.isInitialized) phone.stop()
    }

    val screen: Fragment?
        get() = activity.supportFragmentManager.findFragmentById(R.id.config_container)

    /**
     * Inline and reified so the type check works at run time; a failure names both the expected
     * and the current screen.
     */
    inline fun <reified T : Fragment> waitFor(): T {
        assertTrue("expected ${T::class.simpleName}, on ${screen?.javaClass?.simpleName}", phone.run { screen is T })
        return screen as T
    }

    fun tap(id: Int) {
        activity.findViewById<View>(id).performClick()
        phone.run()
    }

    /**
     * setText skips the keyboard but still fires the field's text watchers.
     */
    fun type(id: Int, text: String) {
        activity.findViewById<EditText>(id).setText(text)
        phone.run(1600)
    }

    fun text(id: Int): String = (activity.findViewById<View>(id) as android.widget.TextView).text.toString()

    /**
     * Fails if no dialog has been shown or the latest one is not an AlertDialog.
     */
    fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    fun answer(button: Int) {
        dialog().getButton(button).performClick()
        phone.run()
    }

    fun signIn(email: String, password: String) {
        tap(R.id.connect_to_onevue_button)
        waitFor<com.talvivan.ovconfig.device.LoginFragment>()
        type(R.id.username_input, email)
        tap(R.id.log_in_button)
        waitFor<com.talvivan.ovconfig.device.PasswordFragment>()
        type(R.id.password, password)
        tap(R.id.log_in_button)
    }
}
