/*
 * Holds one firmware release: a required version, plus an image URL and a chip architecture list
 * that default to null.
 */
package com.talvivan.ovconfig.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AvailableFirmware(
  @Json(name = "version_number") val version: String,
  @Json(name = "firmware_image_url") val fileUrl: String? = null,
  @Json(name = "chip_architectures") val architectures: List<ChipArchitecture>? = null
)
