/*
 * Converts User objects to and from JSON objects with snake_case keys, passing each property to a
 * Moshi adapter fetched once from the Moshi instance given to the constructor. Reading starts from
 * a User built by its no-argument constructor and overwrites only the properties whose keys
 * appeared. An absent key therefore keeps that object's default, while an explicit JSON null
 * clears a nullable property. Writing emits all eleven keys in a fixed order, under the same names
 * it reads.
 */
package com.talvivan.ovconfig.model

import com.talvivan.ovconfig.model.User.UserRole
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UserJsonAdapter(
  moshi: Moshi
) : JsonAdapter<User>() {
  /**
   * selectName returns positions in this list, and the when in fromJson matches on them, so adding
   * or reordering names means renumbering those branches too.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("account_users",
      "accounts", "default_user_contact_id", "email", "first_name", "full_name", "id",
      "language", "last_name", "user_id", "pw_roles")

  private val nullableListOfAccountUserAdapter: JsonAdapter<List<AccountUser>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AccountUser::class.java),
      emptySet(), "accountUsers")

  private val nullableListOfAccountAdapter: JsonAdapter<List<Account>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Account::class.java), emptySet(),
      "accounts")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "defaultContact")

  /**
   * One adapter serves email, first_name, full_name, language and last_name.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "email")

  /**
   * Shared by id and user_id, the two keys for which fromJson treats a null result as an error.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  private val nullableListOfUserRoleAdapter: JsonAdapter<List<UserRole>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, UserRole::class.java), emptySet(),
      "userRoles")

  override fun fromJson(reader: JsonReader): User {
    var accountUsers: List<AccountUser>? = null
    var accounts: List<Account>? = null
    var defaultContact: Long? = null
    var email: String? = null
    var firstName: String? = null
    var fullName: String? = null
    var id: Long? = null
    var language: String? = null
    var lastName: String? = null
    var userId: Long? = null
    var userRoles: List<UserRole>? = null
    // Each flag records that its key appeared, even with a null value, which the null variable
    // alone cannot tell apart from an absent key; id and userId need no flag because a null for
    // them throws.
    var accountUsers_set = false
    var accounts_set = false
    var defaultContact_set = false
    var email_set = false
    var firstName_set = false
    var fullName_set = false
    var language_set = false
    var lastName_set = false
    var userRoles_set = false
    reader.beginObject()
    while (reader.hasNext()) {
      // An unknown key maps to -1 and leaves the name unconsumed, hence skipName before skipValue;
      // a repeated key is simply read again, so its last value wins.
      when (reader.selectName(options)) {
        0 -> {
          accountUsers = nullableListOfAccountUserAdapter.fromJson(reader)
          accountUsers_set = true
        }
        1 -> {
          accounts = nullableListOfAccountAdapter.fromJson(reader)
          accounts_set = true
        }
        2 -> {
          defaultContact = nullableLongAdapter.fromJson(reader)
          defaultContact_set = true
        }
        3 -> {
          email = nullableStringAdapter.fromJson(reader)
          email_set = true
        }
        4 -> {
          firstName = nullableStringAdapter.fromJson(reader)
          firstName_set = true
        }
        5 -> {
          fullName = nullableStringAdapter.fromJson(reader)
          fullName_set = true
        }
        // Unlike the nullable properties, a null here raises Moshi's unexpected-null error, which
        // names both the property and the JSON key.
        6 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        7 -> {
          language = nullableStringAdapter.fromJson(reader)
          language_set = true
        }
        8 -> {
          lastName = nullableStringAdapter.fromJson(reader)
          lastName_set = true
        }
        9 -> userId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "user_id",
            reader)
        10 -> {
          userRoles = nullableListOfUserRoleAdapter.fromJson(reader)
          userRoles_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For {"email": null} only email_set is true, so the result has email null and every other
    // property as User() set it; an empty object returns User() unchanged.
    return User().apply {
      this.accountUsers = if (accountUsers_set) accountUsers else this.accountUsers
      this.accounts = if (accounts_set) accounts else this.accounts
      this.defaultContact = if (defaultContact_set) defaultContact else this.defaultContact
      this.email = if (email_set) email else this.email
      this.firstName = if (firstName_set) firstName else this.firstName
      this.fullName = if (fullName_set) fullName else this.fullName
      this.id = id ?: this.id
      this.language = if (language_set) language else this.language
      this.lastName = if (lastName_set) lastName else this.lastName
      this.userId = userId ?: this.userId
      this.userRoles = if (userRoles_set) userRoles else this.userRoles
    }
  }

  override fun toJson(writer: JsonWriter, value: User?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Null-valued properties still get their names written; Moshi's JsonWriter drops such pairs
    // unless serializeNulls is on.
    writer.beginObject()
    writer.name("account_users")
    nullableListOfAccountUserAdapter.toJson(writer, value.accountUsers)
    writer.name("accounts")
    nullableListOfAccountAdapter.toJson(writer, value.accounts)
    writer.name("default_user_contact_id")
    nullableLongAdapter.toJson(writer, value.defaultContact)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value.email)
    writer.name("first_name")
    nullableStringAdapter.toJson(writer, value.firstName)
    writer.name("full_name")
    nullableStringAdapter.toJson(writer, value.fullName)
    writer.name("id")
    longAdapter.toJson(writer, value.id)
    writer.name("language")
    nullableStringAdapter.toJson(writer, value.language)
    writer.name("last_name")
    nullableStringAdapter.toJson(writer, value.lastName)
    writer.name("user_id")
    longAdapter.toJson(writer, value.userId)
    writer.name("pw_roles")
    nullableListOfUserRoleAdapter.toJson(writer, value.userRoles)
    writer.endObject()
  }

  override fun toString(): String = buildString(26) {
      append("GeneratedJsonAdapter(").append("User").append(')') }
}
