/*
 * Converts ChipArchitecture to and from a JSON object keyed id and code. Reading notes each key
 * found by clearing a bit in a mask. It then calls a reflective constructor that takes both
 * values, the mask and a marker, so absent properties get their Kotlin defaults. Writing always
 * emits both keys.
 */
package com.talvivan.ovconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChipArchitectureJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ChipArchitecture>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "code")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "code")

  @Volatile
  private var constructorRef: Constructor<ChipArchitecture>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("ChipArchitecture").append(')') }

  override fun fromJson(reader: JsonReader): ChipArchitecture {
    var id: Long? = null
    var code: String? = null
    // A cleared bit marks a property read from JSON; set bits take the constructor default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = nullableLongAdapter.fromJson(reader)
          // Clears bit 0. An explicit "id": null clears it too, so null is passed instead of the
          // default.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          code = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Looked up once and cached. Concurrent first calls may each look it up and store their own.
    val localConstructor: Constructor<ChipArchitecture> = this.constructorRef ?:
        ChipArchitecture::class.java.getDeclaredConstructor(Long::class.javaObjectType,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // Example: if only code is present, the mask is -1 and 0xfffffffd = -3, so bit 0 stays set and
    // id takes its default. If both keys are present, the mask is -4.
    return localConstructor.newInstance(
        id,
        code,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: ChipArchitecture?) {
    requireNotNull(value) { "value was null! Wrap in .nullSafe() to write nullable values." }
    writer.beginObject()
    writer.name("id")
    nullableLongAdapter.toJson(writer, value.id)
    writer.name("code")
    nullableStringAdapter.toJson(writer, value.code)
    writer.endObject()
  }
}
