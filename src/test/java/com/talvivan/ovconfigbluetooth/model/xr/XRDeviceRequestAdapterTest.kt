/*
 * Round-trips XrDeviceRequest through Moshi with XRDeviceRequestAdapter registered. Reading builds
 * a device config only for getResponse and dumpResponse, and a null field leaves that field's
 * default in place. Writing flattens the config into the top-level object and leaves out
 * timeSource for a TX400.
 */
package com.talvivan.ovconfigbluetooth.model.xr

import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class XRDeviceRequestAdapterTest {
    private val adapter = Moshi.Builder().add(XRDeviceRequestAdapter()).build()
        .adapter(XrDeviceRequest::class.java)

    @Test
    fun `only get and dump responses carry a config, and nulls keep its defaults`() {
        val read = adapter.fromJson(
            """{"messageType":"getResponse","protocolVersion":1,"callSign":"KX1","name":"Gym",
               "dhcpEnable":null,"macAddress":"A1B2C3D4E5F6","statusLog":[{"code":1}]}"""
        )!!
        assertEquals("KX1", read.device!!.callSign)
        assertEquals("Gym", read.device!!.name)
        // The JSON gave null for dhcpEnable, so the value 1 here is the config's default, not
        // anything that was read.
        assertEquals(1, read.device!!.dhcpEnable)
        assertEquals(listOf(XRLogEntry(1)), read.statusLog)
        assertEquals("A1B2C3D4E5F6", adapter.fromJson("""{"messageType":"dumpResponse","macAddress":"A1B2C3D4E5F6"}""")!!.device!!.macAddress)

        // The callSign is present, yet no device is built for a setResponse, while its status is
        // still read.
        val other = adapter.fromJson("""{"messageType":"setResponse","status":"ok","callSign":"KX1"}""")!!
        assertNull(other.device)
        assertEquals("ok", other.status)
    }

    @Test
    fun `the time source is written for info boards but not for the TX400`() {
        val transmitter = adapter.toJson(XrDeviceRequest("set", device = XRDeviceConfig(timeSource = 2, callSign = "KX1", modelType = "TX400")))
        // The device's fields sit at the top level beside messageType, not under a nested object.
        assertFalse(transmitter.contains("timeSource"))
        assertTrue(transmitter.contains("\"callSign\":\"KX1\""))
        assertTrue(transmitter.contains("\"messageType\":\"set\""))
        val infoBoard = adapter.toJson(XrDeviceRequest("set", device = XRDeviceConfig(timeSource = 2, modelType = "IB401")))
        assertTrue(infoBoard.contains("\"timeSource\":2"))
    }
}
