/*
 * Holds nullable flow and url strings from same-named JSON keys.
 */
package com.talvivan.ovconfig.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PreLogin(
  @Json(name = "flow") val flow: String?,
  @Json(name = "url") val url: String?
)
