package com.talvivan.ovconfigbluetooth.model.xr

/**
 * A message to or from an XR device, with the device's fields gathered in one XRDeviceConfig.
 * XRDeviceRequestAdapter converts it to and from the flat XRDeviceRequestJson on the wire.
 */
data class XrDeviceRequest(
    val messageType: String,
    val protocolVersion: Long? = 1,
    val status: String? = null,
    val device: XRDeviceConfig? = null,
    val query: String? = null,
    val statusLog: List<XRLogEntry>? = null,
    val data: String? = null
)
