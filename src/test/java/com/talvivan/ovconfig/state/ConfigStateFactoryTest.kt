/*
 * Checks which configuration flow ConfigStateFactory builds for each set of flags and the order of
 * steps each flow reports. Steps are read by alternating result and reset until result is null.
 */
package com.talvivan.ovconfig.state

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ConfigStateFactoryTest {
    private fun steps(state: ConfigState): List<FlowStep> {
        // Collects steps by reading result and calling reset, which moves the flow to its next
        // step; a flow whose result never becomes null would keep this loop running.
        val steps = ArrayList<FlowStep>()
        while (true) {
            val step: FlowStep? = state.result
            if (step == null) return steps
            steps.add(step)
            state.reset()
        }
    }

    @Test
    fun `each flow runs its steps in order, with the firmware step only when asked`() {
        // Adding a device writes the config, adds it, updates firmware only when firmwareUpdate is
        // true, then completes.
        assertEquals(listOf(FlowStep.WRITE_CONFIG, FlowStep.ADD_DEVICE, FlowStep.FIRMWARE_UPDATE, FlowStep.COMPLETE),
            steps(ConfigStateFactory.getInstance(firmwareUpdate = true)))
        assertEquals(listOf(FlowStep.WRITE_CONFIG, FlowStep.ADD_DEVICE, FlowStep.COMPLETE),
            steps(ConfigStateFactory.getInstance(firmwareUpdate = false)))
        // An edit starts with the EDIT_DEVICE step before writing the config, and has no
        // ADD_DEVICE step.
        assertEquals(listOf(FlowStep.EDIT_DEVICE, FlowStep.WRITE_CONFIG, FlowStep.COMPLETE),
            steps(ConfigStateFactory.getInstance(isEdit = true, firmwareUpdate = false)))
        assertEquals(listOf(FlowStep.WRITE_CONFIG, FlowStep.COMPLETE),
            steps(ConfigStateFactory.getInstance(runRequest = true)))
        assertEquals(listOf(FlowStep.NTP_UPDATE, FlowStep.COMPLETE), steps(ConfigStateFactory.getInstance(isNtpUpdate = true)))
        assertEquals(listOf(FlowStep.DEVICE_CHECKIN, FlowStep.COMPLETE), steps(ConfigStateFactory.getInstance(isCheckin = true)))
    }

    @Test
    fun `check-in wins over NTP, NTP over edit, edit over write`() {
        // Each line sets the last flag that was true to false, so the next flow in order is
        // chosen, down to WriteConfigFlow.
        assertTrue(ConfigStateFactory.getInstance(true, true, true, true, true) is DeviceCheckinFlow)
        assertTrue(ConfigStateFactory.getInstance(true, true, true, true, false) is NtpUpdateFlow)
        assertTrue(ConfigStateFactory.getInstance(true, true, true, false, false) is EditDeviceFlow)
        assertTrue(ConfigStateFactory.getInstance(false, true) is WriteConfigFlow)
        // With no arguments, the flow's callback starts as NOT_STARTED.
        assertEquals(FlowStatus.NOT_STARTED, ConfigStateFactory.getInstance().callback)
    }
}
