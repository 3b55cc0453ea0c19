/*
 * Pairs an optional Account and User with an optional list of roles, each read from the JSON key
 * named in @Json; only roleId inside a role is required.
 */
package com.talvivan.ovconfig.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AccountUser(
    @Json(name="account")
    val account: Account?,
    @Json(name="user")
    val user: User?,
    @Json(name="account_user_business_unit_roles")
    val accountUserRoles: List<AccountUserRole>?
) {
    @JsonClass(generateAdapter = true)
    data class AccountUserRole(
        @Json(name="role_id")
        val roleId: Long
    )


}
