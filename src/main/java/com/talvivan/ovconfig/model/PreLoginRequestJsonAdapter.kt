/*
 * Converts PreLoginRequest to and from a JSON object whose only known key is email, and skips any
 * other keys. Reading checks that email is present and non-null before constructing the data
 * class.
 */
package com.talvivan.ovconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Objects

class PreLoginRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PreLoginRequest>(){
  private val options: JsonReader.Options = JsonReader.Options.of(
    "email"
  )

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
    "email"
  )

  override fun toString(): String {
    // 37 = 21 for "GeneratedJsonAdapter(" + 15 for "PreLoginRequest" + 1 for ')'.
    val sb = StringBuilder(37)
    sb.append("GeneratedJsonAdapter(").append("PreLoginRequest").append(')')
    return sb.toString()
  }

  override fun fromJson(reader: JsonReader):
    PreLoginRequest {
    var email: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null email fails here with an unexpected-null error.
          email = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("email",
              "email", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // A null here can only mean the key never appeared, since branch 0 throws on null, so this
    // reports a missing property instead; for example, {} fails here.
    if (email == null) {
      throw Util.missingProperty("email",
        "email", reader)
    }

    return PreLoginRequest(
      email = email
    )
  }

  override fun toJson(writer: JsonWriter, preLoginRequest: PreLoginRequest?) {
    Objects.requireNonNull(preLoginRequest,
      "value was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("email")
    stringAdapter.toJson(writer, preLoginRequest!!.email)
    writer.endObject()
  }
}
