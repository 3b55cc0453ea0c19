/*
 * Wraps a single, possibly null Asset under the JSON key "asset".
 */
package com.talvivan.ovconfig.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AssetRequest(
  @Json(name = "asset")
  val asset: Asset?
)
