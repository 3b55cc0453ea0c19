/*
 * Reads and writes AccountUser JSON by passing each of its three keys to the Moshi adapter for
 * that field's type, so the nested account, user and role values are parsed by their own adapters.
 * fromJson keeps the last value of a repeated key and skips unknown keys. All three fields are
 * nullable, so an empty object yields an AccountUser whose fields are all null.
 */
package com.talvivan.ovconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AccountUserJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AccountUser>() {
  /**
   * Index order is what fromJson branches on: 0 is account, 1 is user and 2 is the role list.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "account",
      "user",
      "account_user_business_unit_roles"
  )

  private val nullableAccountAdapter: JsonAdapter<Account?> =
      moshi.adapter(Account::class.java, emptySet(), "account")

  private val nullableUserAdapter: JsonAdapter<User?> =
      moshi.adapter(User::class.java, emptySet(), "user")

  /**
   * Types.newParameterizedType builds List<AccountUserRole> at run time because a class literal
   * cannot carry the element type; Moshi then resolves a list adapter that parses each element
   * with the role adapter.
   */
  private val nullableListOfAccountUserRoleAdapter: JsonAdapter<List<AccountUser.AccountUserRole>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AccountUser.AccountUserRole::class.java),
      emptySet(), "accountUserRoles")

  override fun fromJson(reader: JsonReader): AccountUser {
    var account: Account? = null
    var user: User? = null
    var accountUserRoles: List<AccountUser.AccountUserRole>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> account = nullableAccountAdapter.fromJson(reader)
        1 -> user = nullableUserAdapter.fromJson(reader)
        // A role element without role_id throws from the role adapter, and the whole AccountUser
        // parse fails.
        2 -> accountUserRoles = nullableListOfAccountUserRoleAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return AccountUser(
        account = account,
        user = user,
        accountUserRoles = accountUserRoles
    )
  }

  override fun toJson(writer: JsonWriter, value: AccountUser?) {
    // Only non-null values are written; wrap the adapter with nullSafe() to allow null.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("account")
    nullableAccountAdapter.toJson(writer, value.account)
    writer.name("user")
    nullableUserAdapter.toJson(writer, value.user)
    writer.name("account_user_business_unit_roles")
    nullableListOfAccountUserRoleAdapter.toJson(writer, value.accountUserRoles)
    writer.endObject()
  }

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("AccountUser").append(')') }
}
