/*
 * Wraps an optional NetworkProfile under the JSON key "network_profile" for requests.
 */
package com.talvivan.ovconfig.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NetworkProfileRequest(
    @Json(name = "network_profile") val networkProfile: NetworkProfile?
)
