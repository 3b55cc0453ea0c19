package com.talvivan.ovconfigbluetooth.model.xr

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * a single log entry
 *
 * This is a DTO
 */
@JsonClass(generateAdapter = true)
data class XRLogEntry(
        /**
         * the code of the logged event
         */
        @Json(name = "code")
        val code: Int?
)
