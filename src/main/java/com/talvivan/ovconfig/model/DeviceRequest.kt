/*
 * Builds the body for adding a device: a wrapper holding one DeviceToAdd, which populateDevice
 * fills in place. Depending on the model name, it also puts a single XRAttributes entry into
 * either the transmitter list or the info board list. The Json annotations map these onto
 * snake_case keys.
 */
package com.talvivan.ovconfig.model

import com.talvivan.ovconfigbluetooth.model.xr.AntennaConstants
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class DeviceRequest {
    @Json(name = "device")
    var device: DeviceToAdd? = DeviceToAdd()

    fun populateDevice(
        accountId: Long,
        macAddress: String?,
        modelId: Long? = null,
        id: Long? = null,
        networkProfileId: Long,
        networkProfileIpAddress: String? = null,
        name: String? = null,
        timeZoneId: Int? = null,
        modelName: String? = null,
        attributesId: Long? = null,
        callSign: String? = null,
        timeSourceId: Int? = null
    ) {
        // Every write goes through a safe call, so if device has been set to null the whole method
        // does nothing. Parameters left at their null defaults overwrite earlier values, such as a
        // previously set id.
        device?.accountId = accountId
        device?.id = id
        device?.macAddress = macAddress
        device?.modelId = modelId
        device?.networkProfileId = networkProfileId
        device?.networkProfileIpAddress = networkProfileIpAddress
        // Only the TX400_MODEL branch passes callSign. A model in neither set leaves both lists as
        // they were, and a later call for the other kind keeps the earlier list.
        if (modelName == AntennaConstants.TX400_MODEL) {
            val xrAttributesList = ArrayList<XRAttributes>()
            xrAttributesList.add(
                XRAttributes(
                    name = name,
                    id = attributesId,
                    timeZoneId = timeZoneId,
                    timeSourceId = timeSourceId,
                    callSign = callSign
                )
            )
            device?.transmitterAttributes = xrAttributesList
        } else if (modelName in AntennaConstants.INFO_BOARD_MODELS) {
            val xrAttributesList = ArrayList<XRAttributes>()
            xrAttributesList.add(
                XRAttributes(
                    name = name,
                    id = attributesId,
                    timeZoneId = timeZoneId,
                    timeSourceId = timeSourceId
                )
            )
            device?.infoBoardAttributes = xrAttributesList
        }
    }

    @JsonClass(generateAdapter = true)
    class DeviceToAdd {
        @Json(name = "id")
        var id: Long? = null

        @Json(name = "account_id")
        var accountId: Long? = null

        @Json(name = "mac_address")
        var macAddress: String? = null

        @Json(name = "model_id")
        var modelId: Long? = null

        /**
         * The JSON keys for the network profile fields start with primary_, while the property
         * names do not.
         */
        @Json(name = "primary_network_profile_id")
        var networkProfileId: Long? = null

        @Json(name = "primary_network_ip_address")
        var networkProfileIpAddress: String? = null

        @Json(name = "transmitters_attributes")
        var transmitterAttributes: List<XRAttributes>? = null

        @Json(name = "info_boards_attributes")
        var infoBoardAttributes: List<XRAttributes>? = null
    }
}
