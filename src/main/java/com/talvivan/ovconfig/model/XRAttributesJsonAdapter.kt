/*
 * Converts XRAttributes to and from JSON. Reading collects each present key into a local and
 * builds a bitmask of which defaulted parameters were supplied. It then calls the data class's
 * default-argument constructor through reflection, so absent keys get their declared defaults. The
 * constructor is looked up once and cached in a volatile field. Writing emits all nine keys in
 * declaration order.
 */
package com.talvivan.ovconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class XRAttributesJsonAdapter(
  moshi: Moshi
) : JsonAdapter<XRAttributes>() {
  /**
   * selectName returns positions in this list and the when in fromJson matches on them, so the
   * order must stay in step with those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "id", "time_zone_id",
      "time_zone_index", "time_source_id", "call_sign", "resolved_ntp_server_one",
      "resolved_ntp_server_two", "resolved_ntp_server_three")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "id")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "timeZoneId")

  @Volatile
  private var constructorRef: Constructor<XRAttributes>? = null

  override fun fromJson(reader: JsonReader): XRAttributes {
    var name: String? = null
    var id: Long? = null
    var timeZoneIndex: Int? = null
    var timeZoneId: Int? = null
    var timeSourceId: Int? = null
    var callSign: String? = null
    var ntpServerOne: String? = null
    // Per Kotlin's default-argument convention, a set bit i means parameter i takes its default,
    // and reading a defaulted key clears its bit. For input with only id, bit 1 is cleared to
    // 0xfffffffd, so the parsed id is used and timeZoneIndex through ntpServerThree get their
    // defaults.
    var mask0 = -1
    var ntpServerTwo: String? = null
    var ntpServerThree: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> name = nullableStringAdapter.fromJson(reader)
        1 -> {
          id = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        // timeZoneId has no default, so no bit is cleared; a missing key passes null.
        2 -> {
          timeZoneId = nullableIntAdapter.fromJson(reader)
        }
        3 -> {
          timeZoneIndex = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          timeSourceId = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          callSign = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          ntpServerOne = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          ntpServerTwo = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          ntpServerThree = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reflection with default-valued parameters
    @Suppress("UNCHECKED_CAST")
    val localConstructor = this.constructorRef ?: XRAttributes::class.java.getDeclaredConstructor(
        String::class.java,
        Long::class.javaObjectType,
        Int::class.javaObjectType,
        Int::class.javaObjectType,
        Int::class.javaObjectType,
        String::class.java,
        String::class.java,
        String::class.java,
        String::class.java,
        Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER
    ).apply {
      // Caches the constructor taking the nine property types, then the int mask and the marker
      // type.
      this@XRAttributesJsonAdapter.constructorRef = this
    }
    // Arguments follow the data class's parameter order, not the order the locals were declared
    // in; the trailing null fills the marker slot. A present key with an explicit null stays null
    // because its bit was cleared.
    return localConstructor.newInstance(
        name,
        id,
        timeZoneId,
        timeZoneIndex,
        timeSourceId,
        callSign,
        ntpServerOne,
        ntpServerTwo,
        ntpServerThree,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: XRAttributes?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("id")
    nullableLongAdapter.toJson(writer, value.id)
    writer.name("time_zone_id")
    nullableIntAdapter.toJson(writer, value.timeZoneId)
    writer.name("time_zone_index")
    nullableIntAdapter.toJson(writer, value.timeZoneIndex)
    writer.name("time_source_id")
    nullableIntAdapter.toJson(writer, value.timeSourceId)
    writer.name("call_sign")
    nullableStringAdapter.toJson(writer, value.callSign)
    writer.name("resolved_ntp_server_one")
    nullableStringAdapter.toJson(writer, value.ntpServerOne)
    writer.name("resolved_ntp_server_two")
    nullableStringAdapter.toJson(writer, value.ntpServerTwo)
    writer.name("resolved_ntp_server_three")
    nullableStringAdapter.toJson(writer, value.ntpServerThree)
    writer.endObject()
  }

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("XRAttributes").append(')') }
}
