/*
 * Reads and writes OneVueObject as a JSON object with the keys code, id and name, all optional and
 * nullable. fromJson fills a no-arg OneVueObject and assigns only the properties whose keys were
 * present. Absent keys therefore keep the class defaults, while explicit nulls replace them.
 * toJson writes all three keys every time.
 */
package com.talvivan.ovconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Objects

class OneVueObjectJsonAdapter(
  moshi: Moshi
) : JsonAdapter<OneVueObject>(){
  /**
   * selectName returns index 0, 1 or 2 from this list, and fromJson's when branches use that
   * index; changing the order changes which property a key fills.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
    "code",
    "id",
    "name"
  )
  /**
   * This one nullable string adapter is shared by code and name.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
    emptySet(), "code"
  )
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
    emptySet(), "id"
  )

  /**
   * 34 = 21 for "GeneratedJsonAdapter(" + 12 for "OneVueObject" + 1 for ')'.
   */
  override fun toString(): String {
    val sb = StringBuilder(34)
    sb.append("GeneratedJsonAdapter(").append("OneVueObject").append(')')
    return sb.toString()
  }

  override fun fromJson(reader: JsonReader):
    OneVueObject {
    var code: String? = null
    var codeSet = false
    var id: Long? = null
    var idSet = false
    var name: String? = null
    var nameSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          code = nullableStringAdapter.fromJson(reader)
          codeSet = true
        }
        1 -> {
          // Unlike the id in OneVueDevice, this id uses a boxed Long adapter, so a JSON null is
          // stored instead of rejected.
          id = nullableLongAdapter.fromJson(reader)
          idSet = true
        }
        2 -> {
          name = nullableStringAdapter.fromJson(reader)
          nameSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = OneVueObject()
    if (codeSet) {
      result.code = code
    }
    if (idSet) {
      result.id = id
    }
    if (nameSet) {
      result.name = name
    }
    return result
  }

  override fun toJson(writer: JsonWriter, oneVueObject: OneVueObject?) {
    Objects.requireNonNull(oneVueObject,
      "value was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("code")
    nullableStringAdapter.toJson(writer, oneVueObject!!.code)
    writer.name("id")
    nullableLongAdapter.toJson(writer, oneVueObject!!.id)
    writer.name("name")
    nullableStringAdapter.toJson(writer, oneVueObject!!.name)
    writer.endObject()
  }
}
