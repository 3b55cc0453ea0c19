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
}
