/*
 * Models a get message asking a device for its configuration, such as transmitter type, RF
 * channels, transmit schedule, firmware version, call sign and time zone.
 */
package com.talvivan.ovconfigbluetooth.model.xr

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Each field is defaulted, so an empty constructor call yields a complete request; properties is
 * sent under the JSON name query.
 */
@JsonClass(generateAdapter = true)
data class XRDeviceGetRequest(
    @Json(name = "messageType") val messageType: String = "get",
    @Json(name = "protocolVersion") val protocolVersion: Long? = 1,
    @Json(name = "checkInCount") val checkInCount: Int = 0,
    @Json(name = "query")
    val properties: List<String>? = listOf(
        "transmitterType",
        "transmitterRfChannel",
        "repeaterRfChannel",
        "repeaterMode",
        "powerUpTransmitHours",
        "transmitScheduleStartHour",
        "transmitScheduleStopHour",
        "transmitScheduleStartMinute",
        "transmitScheduleStopMinute",
        "packageFirmwareVersion",
        "modelType",
        "callSign",
        "macAddress",
        "transmitterDutyCycle",
        "transmitterPwmPeriod",
        "dstTimeZoneId",
    ),
)
