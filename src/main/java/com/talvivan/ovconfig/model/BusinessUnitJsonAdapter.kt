/*
 * Converts BusinessUnit to and from JSON with Moshi. BusinessUnit is built with its no-argument
 * constructor and then has its properties assigned. For that reason, fromJson tracks for each
 * field whether the key appeared at all, so absent keys keep the constructor's values. Every field
 * is optional and nullable, and unknown keys are skipped.
 */
package com.talvivan.ovconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BusinessUnitJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BusinessUnit>() {
  private val options: JsonReader.Options = JsonReader.Options.of("parent_id", "code", "id", "name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "parentId")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "id")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("BusinessUnit").append(')') }

  override fun fromJson(reader: JsonReader): BusinessUnit {
    reader.beginObject()
    // The _set flags separate an absent key from a present null: {"code": null} sets code to null,
    // while omitting code leaves whatever BusinessUnit() assigned.
    var parentId_set = false
    var parentId: String? = null
    var code_set = false
    var code: String? = null
    var id_set = false
    var id: Long? = null
    var name_set = false
    var name: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          parentId = nullableStringAdapter.fromJson(reader)
          parentId_set = true
        }
        1 -> {
          code = nullableStringAdapter.fromJson(reader)
          code_set = true
        }
        2 -> {
          id = nullableLongAdapter.fromJson(reader)
          id_set = true
        }
        3 -> {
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
    // Requires BusinessUnit to have a no-argument constructor and mutable parentId, code, id and
    // name.
    val result = BusinessUnit()
    result.parentId = if (parentId_set) parentId else result.parentId
    result.code = if (code_set) code else result.code
    result.id = if (id_set) id else result.id
    result.name = if (name_set) name else result.name
    return result
  }

  /**
   * Writes all four keys in the same order as options, passing null values to the nullable
   * adapters.
   */
  override fun toJson(writer: JsonWriter, value: BusinessUnit?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("parent_id")
    nullableStringAdapter.toJson(writer, value.parentId)
    writer.name("code")
    nullableStringAdapter.toJson(writer, value.code)
    writer.name("id")
    nullableLongAdapter.toJson(writer, value.id)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.endObject()
  }
}
