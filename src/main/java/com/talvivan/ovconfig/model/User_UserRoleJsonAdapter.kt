/*
 * Reads and writes User.UserRole as a JSON object with id and name keys, starting each read from
 * UserRole() and overwriting only the keys that were present, while unknown keys are skipped. A
 * null id result is an error. An explicit null name replaces the default, and an absent name keeps
 * it.
 */
package com.talvivan.ovconfig.model

import com.talvivan.ovconfig.model.User.UserRole
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class User_UserRoleJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserRole>() {
  /**
   * Indices 0 and 1 are the when branches in fromJson, so this order matters.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  override fun fromJson(reader: JsonReader): UserRole {
    var id: Long? = null
    var name: String? = null
    var name_set = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> {
          name = nullableStringAdapter.fromJson(reader)
          name_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For {"id": 7} the result has id 7 and UserRole()'s own name; for {"name": null} id keeps its
    // default and name becomes null.
    return UserRole().apply {
      this.id = id ?: this.id
      this.name = if (name_set) name else this.name
    }
  }

  override fun toJson(writer: JsonWriter, value: UserRole?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value.id)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.endObject()
  }

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("User.UserRole").append(')') }
}
