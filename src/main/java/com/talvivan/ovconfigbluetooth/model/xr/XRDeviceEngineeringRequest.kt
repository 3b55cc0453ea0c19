/*
 * Models a get message that asks a device for engineering values such as temperatures, VSWR limits
 * and scratchpad slots.
 */
package com.talvivan.ovconfigbluetooth.model.xr

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * All fields have defaults, so the no-argument constructor builds a full request; properties goes
 * out under the JSON name query.
 */
@JsonClass(generateAdapter = true)
data class XRDeviceEngineeringRequest(
    @Json(name = "messageType") val messageType: String = "get",
    @Json(name = "protocolVersion") val protocolVersion: Long? = 1,
    @Json(name = "checkInCount") val checkInCount: Int = 0,
    @Json(name = "query")
    val properties: List<String>? = listOf(
        "macAddress",
        "transmitterDutyCycle",
        "transmitterPwmPeriod",
        "radioTemperatureC",
        "hostTemperatureC",
        "vswrThreshold",
        "vswrCalibrationCycles",
        "vswrMinimum",
        "vswrMaximum",
        "scratchpad1",
        "scratchpad2",
        "scratchpad3",
        "transmitterPllVcoi",
    ),
)
