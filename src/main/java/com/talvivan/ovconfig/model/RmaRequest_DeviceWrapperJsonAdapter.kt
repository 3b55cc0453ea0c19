/*
 * Converts RmaRequest.DeviceWrapper to and from a JSON object whose one key, rma_code, maps to the
 * rmaCode property. The wrapper is built with its no-argument constructor, and rmaCode is assigned
 * afterwards.
 */
package com.talvivan.ovconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RmaRequest_DeviceWrapperJsonAdapter(moshi: Moshi) : JsonAdapter<RmaRequest.DeviceWrapper>()
    {
  private val options: JsonReader.Options = JsonReader.Options.of("rma_code")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "rmaCode")

  override fun fromJson(reader: JsonReader): RmaRequest.DeviceWrapper {
    var rmaCode: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null result for rma_code throws, and a repeated key keeps its last value.
        0 -> rmaCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rmaCode",
            "rma_code", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RmaRequest.DeviceWrapper().apply {
      // If rma_code was absent, the wrapper keeps its own default rmaCode.
      this.rmaCode = rmaCode ?: this.rmaCode
    }
  }

  override fun toJson(writer: JsonWriter, value: RmaRequest.DeviceWrapper?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("rma_code")
    stringAdapter.toJson(writer, value.rmaCode)
    writer.endObject()
  }

  /**
   * 46 is 21 characters of GeneratedJsonAdapter( plus 24 of RmaRequest.DeviceWrapper plus the
   * closing parenthesis.
   */
  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("RmaRequest.DeviceWrapper").append(')') }
}
