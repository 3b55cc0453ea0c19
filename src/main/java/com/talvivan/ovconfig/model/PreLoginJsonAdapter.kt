/*
 * Converts PreLogin to and from JSON with the keys flow and url. Both values go through one
 * nullable string adapter and are passed to the data class constructor, so an absent or null key
 * yields a null property. Unknown keys are skipped.
 */
package com.talvivan.ovconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Objects

class PreLoginJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PreLogin>(){
  private val options: JsonReader.Options = JsonReader.Options.of(
    "flow",
    "url"
  )
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
    emptySet(), "flow"
  )

  override fun toString(): String {
    // 30 = 21 for "GeneratedJsonAdapter(" + 8 for "PreLogin" + 1 for ')'.
    val sb = StringBuilder(30)
    sb.append("GeneratedJsonAdapter(").append("PreLogin").append(')')
    return sb.toString()
  }

  /**
   * No Set flags are needed, because PreLogin is built only through its constructor, where both
   * parameters accept null; a repeated key keeps its last value.
   */
  override fun fromJson(reader: JsonReader): PreLogin {
    var flow: String? = null
    var url: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> flow = nullableStringAdapter.fromJson(reader)
        1 -> url = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PreLogin(
      flow = flow,
      url = url
    )
  }

  override fun toJson(writer: JsonWriter, preLogin: PreLogin?) {
    Objects.requireNonNull(preLogin,
      "value was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("flow")
    nullableStringAdapter.toJson(writer, preLogin!!.flow)
    writer.name("url")
    nullableStringAdapter.toJson(writer, preLogin!!.url)
    writer.endObject()
  }
}
