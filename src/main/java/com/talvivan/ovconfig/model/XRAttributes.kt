/*
 * Immutable value with a name, id, time-zone and time-source numbers, call sign and three resolved
 * NTP server names; @Json gives each property's snake_case JSON key, and all properties but name
 * and timeZoneId default to null.
 */
package com.talvivan.ovconfig.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class XRAttributes(
    @Json(name = "name")
    val name: String?,
    @Json(name = "id")
    val id: Long? = null,
    @Json(name = "time_zone_id")
    val timeZoneId: Int?,
    @Json(name = "time_zone_index")
    val timeZoneIndex: Int? = null,
    @Json(name = "time_source_id")
    val timeSourceId: Int? = null,
    @Json(name = "call_sign")
    val callSign: String? = null,
    @Json(name = "resolved_ntp_server_one")
    val ntpServerOne: String? = null,
    @Json(name = "resolved_ntp_server_two")
    val ntpServerTwo: String? = null,
    @Json(name = "resolved_ntp_server_three")
    val ntpServerThree: String? = null,
)
