/*
 * Moshi-mapped login reply holding an optional token and an optional user.
 */
package com.talvivan.ovconfig.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginResponse(
    @Json(name = "token_id") val token: String?,
    @Json(name = "user") val user: User?
)
