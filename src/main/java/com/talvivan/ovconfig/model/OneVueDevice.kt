/*
 * Holds one device record whose properties map to snake_case JSON keys through @Json names. Every
 * property is a var with an initial value, so the object can be created empty and filled in later.
 * The nested model and the four XRAttributes lists carry related objects along with the device.
 */
package com.talvivan.ovconfig.model

import com.talvivan.ovconfigbluetooth.model.DeviceModel
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class OneVueDevice {
    @Json(name = "id")
    var id: Long = 0L

    @Json(name = "name")
    var name: String? = null

    @Json(name = "last_check_in_at")
    var checkInDate: String? = null

    @Json(name = "model_id")
    var modelId: Long? = null

    @Json(name = "account_id")
    var accountId: Int? = null

    @Json(name = "primary_network_ip_address")
    var primaryIpAddress: String? = null

    /**
     * Unlike modelId, this network profile id is a non-null Long, so a missing value shows up as 0
     * rather than null.
     */
    @Json(name = "primary_network_profile_id")
    var primaryNetworkId: Long = 0L

    @Json(name = "mac_address")
    var macAddress: String = ""

    @Json(name = "model")
    var deviceModel: DeviceModel? = null

    /**
     * info_boards_attributes and info_boards map to separate lists of the same type and are stored
     * independently; the same holds for the two transmitter lists below.
     */
    @Json(name = "info_boards_attributes")
    var infoBoardAttributes: List<XRAttributes>? = null

    @Json(name = "info_boards")
    var infoBoards: List<XRAttributes>? = null

    @Json(name = "transmitter_attributes")
    var transmitterAttributes: List<XRAttributes>? = null

    @Json(name = "transmitters")
    var transmitters: List<XRAttributes>? = null
}
