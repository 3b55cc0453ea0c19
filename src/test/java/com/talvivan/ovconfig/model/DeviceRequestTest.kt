/*
 * Checks that DeviceRequest.populateDevice builds a device whose attribute block depends on the
 * model name. A TX400 gets transmitter attributes with the call sign, an IB402 gets info-board
 * attributes without it, and an XR100 gets neither.
 */
package com.talvivan.ovconfig.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DeviceRequestTest {
    @Test
    fun `transmitters get transmitter attributes with a call sign, info boards info-board attributes`() {
        val transmitter = DeviceRequest()
        // Positional arguments; the assertions below show the name, id, time zone, time source and
        // call sign ending up in the first transmitter attribute entry.
        transmitter.populateDevice(7, "A1:B2", 3, null, 11, "10.0.0.5", "Gym", 4, "TX400", 9, "KX1", 2)
        val tx = transmitter.device!!
        assertEquals("A1:B2", tx.macAddress)
        assertEquals("10.0.0.5", tx.networkProfileIpAddress)
        assertEquals(XRAttributes(name = "Gym", id = 9, timeZoneId = 4, timeSourceId = 2, callSign = "KX1"), tx.transmitterAttributes!![0])
        assertNull(tx.infoBoardAttributes)

        val board = DeviceRequest()
        board.populateDevice(7, "C3:D4", networkProfileId = 11, name = "Hall", timeZoneId = 4, modelName = "IB402", callSign = "KX1")
        // The call sign passed for the info board is not kept in its attributes.
        assertNull(board.device!!.infoBoardAttributes!![0].callSign)
        assertNull(board.device!!.transmitterAttributes)

        val other = DeviceRequest()
        other.populateDevice(7, "E5", networkProfileId = 11, modelName = "XR100")
        assertNull(other.device!!.transmitterAttributes)
        assertNull(other.device!!.infoBoardAttributes)
    }
}
