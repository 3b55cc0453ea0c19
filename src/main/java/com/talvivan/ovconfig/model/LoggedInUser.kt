package com.talvivan.ovconfig.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Data class that captures user information for logged in users
 */

@JsonClass(generateAdapter = true)
data class LoggedInUser(
    @Json(name = "account_users")
    val accountUsers: List<AccountUser>?
)
