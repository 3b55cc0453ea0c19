/*
 * An asset record read from the JSON keys in @Json. accountId and businessUnitId are non-null, so
 * parsing requires them, while the other five fields may be null or absent.
 */
package com.talvivan.ovconfig.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Asset(
    @Json(name = "id")
    val id: Long?,
    @Json(name = "account_id")
    val accountId: Long,
    @Json(name = "business_unit_id")
    val businessUnitId: Long,
    @Json(name = "location_id")
    val locationId: Long?,
    @Json(name = "label")
    val label: String?,
    @Json(name = "name")
    val name: String?,
    @Json(name = "description")
    val description: String?
)
