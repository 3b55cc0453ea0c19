/*
 * Holds the email and password carried under JSON keys of the same names.
 */
package com.talvivan.ovconfig.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Login(
    @Json(name = "email")
    val email: String,
    @Json(name = "password")
    val password: String
)
