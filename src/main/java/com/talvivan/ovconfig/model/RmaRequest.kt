package com.talvivan.ovconfig.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Serializes as {"id":…,"accountId":…,"device":{"rma_code":…}}. deviceWrapper is outside the
 * constructor, so equals, hashCode and copy ignore it.
 */
@JsonClass(generateAdapter = true)
data class RmaRequest(
  @Json(name = "id") val deviceId: Long,
  @Json(name = "accountId") val accountId: Long
) {
  /**
   * Simple wrapper to describe the nested {"rma_code":"AMCO_Cancel"} portion of the request
   */
  @Json(name = "device") var deviceWrapper: DeviceWrapper = DeviceWrapper()

  @JsonClass(generateAdapter = true)
  class DeviceWrapper {
    @Json(name = "rma_code") var rmaCode: String = "AMCO_Cancel"
  }
}
