/*
 * A device's nullable model type and MAC address, converted to and from JSON by a Moshi-generated
 * adapter.
 */
package com.talvivan.ovconfigbluetooth.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class DeviceConfig(
    @Json(name = "modelType") open var modelType: String?,
    @Json(name = "macAddress") open var macAddress: String?
)
