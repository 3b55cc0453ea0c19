/*
 * Converts AvailableFirmware to and from JSON with Moshi. Two constructor parameters have
 * defaults, so fromJson records in a bitmask which keys it saw. It then builds the object through
 * the reflective constructor that takes that mask, so Kotlin applies defaults only to the
 * parameters that were absent. The constructor is looked up once and kept in constructorRef for
 * later calls.
 */
package com.talvivan.ovconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AvailableFirmwareJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AvailableFirmware>() {
  /**
   * Volatile so that a constructor found by one thread is visible to others. If two threads race,
   * each one just looks it up again.
   */
  @Volatile
  private var constructorRef: Constructor<AvailableFirmware>? = null

  private val options: JsonReader.Options = JsonReader.Options.of("version_number",
      "firmware_image_url", "chip_architectures")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "version")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "fileUrl")

  private val nullableListOfChipArchitectureAdapter: JsonAdapter<List<ChipArchitecture>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ChipArchitecture::class.java),
      emptySet(), "architectures")

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("AvailableFirmware").append(')') }

  override fun fromJson(reader: JsonReader): AvailableFirmware {
    reader.beginObject()
    // Each parameter read clears its bit so the constructor does not apply its default.
    var mask0 = -1
    var version: String? = null
    var fileUrl: String? = null
    var architectures: List<ChipArchitecture>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> version = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("version", "version_number", reader)
        1 -> {
          fileUrl = nullableStringAdapter.fromJson(reader)
          // Clears bit 1 for fileUrl. Even a JSON null clears it, so null is passed explicitly
          // instead of the default.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          architectures = nullableListOfChipArchitectureAdapter.fromJson(reader)
          // Example: when both optional keys are read, mask0 goes from -1 to -3 to -7.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The parameter types must match the primary constructor followed by the int mask and the
    // marker. The trailing null passed below fills the marker slot.
    val localConstructor: Constructor<AvailableFirmware> = this.constructorRef
        ?: AvailableFirmware::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, List::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // version has no default, so a missing version_number throws missingProperty before the
    // constructor runs.
    return localConstructor.newInstance(
        version ?: throw Util.missingProperty("version", "version_number", reader),
        fileUrl,
        architectures,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: AvailableFirmware?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("version_number")
    stringAdapter.toJson(writer, value.version)
    writer.name("firmware_image_url")
    nullableStringAdapter.toJson(writer, value.fileUrl)
    writer.name("chip_architectures")
    nullableListOfChipArchitectureAdapter.toJson(writer, value.architectures)
    writer.endObject()
  }
}
