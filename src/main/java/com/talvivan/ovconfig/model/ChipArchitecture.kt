/*
 * Identifies a chip architecture by an optional numeric id and code, both defaulting to null.
 */
package com.talvivan.ovconfig.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChipArchitecture(
  @Json(name = "id") val id: Long? = null,
  @Json(name = "code") val code: String? = null
)
