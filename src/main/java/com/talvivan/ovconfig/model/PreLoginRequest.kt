/*
 * Holds a single non-null email, serialized under JSON key email.
 */
package com.talvivan.ovconfig.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PreLoginRequest(@Json(name = "email") val email: String)
