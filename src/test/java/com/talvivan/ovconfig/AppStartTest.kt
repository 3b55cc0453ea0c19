/*
 * Starts MainConfigActivity through a Phone to check the launch path and how messages reach the
 * current activity. Each test gets its own Phone, since JUnit makes a new instance per test.
 */
package com.talvivan.ovconfig

import com.talvivan.ovconfig.device.WelcomeFragment
import com.talvivan.standin.Phone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val phone = Phone()

    @After
    fun tearDown() = phone.stop()

    @Test
    fun `the app starts through its manifest to the welcome screen on step one`() {
        val activity = phone.start().get()
        phone.run()
        assertTrue(activity.application is ConfigApplication)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.config_container) is WelcomeFragment)
        assertEquals(1, activity.progressView.currentStep)
    }

    @Test
    fun `messages reach the activity that starts before the previous one stops`() {
        // Both activities are started before the first stops, so the message must go to the newer
        // one even though the older one stops last.
        val previous = phone.start()
        val next = phone.start().get()
        previous.pause().stop()
        (next.application as ConfigApplication).onMessage("Device saved")
        phone.run()
        assertEquals("Device saved", next.findViewById<android.widget.TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
    }
}
