/*
 * Reads and writes AccountUserRole JSON, whose single key role_id is required. fromJson throws
 * when role_id is null or absent, so a parsed role always carries a real Long, and any other key
 * is skipped.
 */
package com.talvivan.ovconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AccountUser_AccountUserRoleJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AccountUser.AccountUserRole>() {
  private val options: JsonReader.Options = JsonReader.Options.of("role_id")

  /**
   * The elvis checks in fromJson still guard against a null result from this adapter.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "roleId")

  override fun fromJson(reader: JsonReader): AccountUser.AccountUserRole {
    var roleId: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Example: {"role_id": null} fails here as an unexpected null.
        0 -> roleId = longAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("roleId", "role_id", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {} or {"other":1} leaves roleId null, and parsing fails here as a missing property.
    return AccountUser.AccountUserRole(
        roleId = roleId ?: throw Util.missingProperty("roleId", "role_id", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: AccountUser.AccountUserRole?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("role_id")
    longAdapter.toJson(writer, value.roleId)
    writer.endObject()
  }

  /**
   * Capacity 49 is 21 + 27 + 1, the exact length of the text built.
   */
  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("AccountUser.AccountUserRole") .append(')')
      }
}
