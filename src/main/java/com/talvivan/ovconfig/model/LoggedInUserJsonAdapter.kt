/*
 * Reads and writes LoggedInUser as a JSON object whose only known key is account_users. The list
 * is decoded through Moshi's adapter for List<AccountUser>, and other keys are skipped.
 */
package com.talvivan.ovconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class LoggedInUserJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LoggedInUser>() {
  private val options: JsonReader.Options = JsonReader.Options.of("account_users")

  private val nullableListOfAccountUserAdapter: JsonAdapter<List<AccountUser>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AccountUser::class.java),
      emptySet(), "accountUsers")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("LoggedInUser").append(')') }

  override fun fromJson(reader: JsonReader): LoggedInUser {
    var accountUsers: List<AccountUser>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // No set flag is kept, so a missing key and an explicit null both give null accountUsers.
        // A repeated key keeps the last value.
        0 -> accountUsers = nullableListOfAccountUserAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The constructor has no default for accountUsers, so null is passed straight through.
    return LoggedInUser(
        accountUsers = accountUsers
    )
  }

  override fun toJson(writer: JsonWriter, value: LoggedInUser?) {
    requireNotNull(value) { "value was null! Wrap in .nullSafe() to write nullable values." }
    writer.beginObject()
    writer.name("account_users")
    nullableListOfAccountUserAdapter.toJson(writer, value.accountUsers)
    writer.endObject()
  }
}
