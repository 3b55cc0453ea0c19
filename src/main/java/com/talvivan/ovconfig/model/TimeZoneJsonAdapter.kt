/*
 * Converts TimeZone to and from a flat JSON object of seventeen keys, each optional and each
 * allowed to be null. fromJson keeps a value and a _set flag for each key, so a key sent as JSON
 * null is told apart from an absent key. It then creates a TimeZone with the no-argument
 * constructor and overwrites only the fields whose keys appeared. toJson writes the same seventeen
 * keys in the options order, and three shared nullable adapters for Int, String and Boolean do all
 * value conversion.
 */
package com.talvivan.ovconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TimeZoneJsonAdapter(moshi: Moshi) : JsonAdapter<TimeZone>() {
  /**
   * selectName returns the position in this list, and each when branch in fromJson is keyed to
   * that number; for example, index 13 is timezone_index, which fills the index property. Adding
   * or reordering names means renumbering every branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("dst_end_change_amount_seconds",
      "dst_end_week_day", "dst_end_hour", "dst_end_month", "dst_end_month_week",
      "dst_start_change_amount_seconds", "dst_start_week_day", "dst_start_hour",
      "dst_start_month", "dst_start_month_week", "gmt_offset_seconds", "has_dst", "id",
      "timezone_index", "name", "tzinfo_id", "uses_dst")

  /**
   * javaObjectType gets Moshi's boxed Integer adapter, which returns null for a JSON null instead
   * of failing, and the Boolean adapter below works the same way. This one instance serves all
   * eleven integer keys.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "dstEndChangeAmountSeconds")

  /**
   * Serves the four string keys, including the weekday names that TimeZone later maps to ordinals.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "dstEndDay")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
          moshi.adapter(Boolean::class.javaObjectType, emptySet(), "hasDst")

  override fun fromJson(reader: JsonReader): TimeZone {
    // Each value has a matching _set flag, because the value alone cannot show whether its key was
    // missing or sent as null.
    var dstEndChangeAmountSeconds: Int? = null
    var dstEndChangeAmountSeconds_set = false
    var dstEndDay: String? = null
    var dstEndDay_set = false
    var dstEndHour: Int? = null
    var dstEndHour_set = false
    var dstEndMonth: Int? = null
    var dstEndMonth_set = false
    var dstEndWeek: Int? = null
    var dstEndWeek_set = false
    var dstStartChangeAmountSeconds: Int? = null
    var dstStartChangeAmountSeconds_set = false
    var dstStartDay: String? = null
    var dstStartDay_set = false
    var dstStartHour: Int? = null
    var dstStartHour_set = false
    var dstStartMonth: Int? = null
    var dstStartMonth_set = false
    var dstStartWeek: Int? = null
    var dstStartWeek_set = false
    var gmtOffsetSeconds: Int? = null
    var gmtOffsetSeconds_set = false
    var hasDst: Boolean? = null
    var hasDst_set = false
    var id: Int? = null
    var id_set = false
    var timezoneIndex: Int? = null
    var timezoneIndex_set = false
    var name: String? = null
    var name_set = false
    var tzInfoId: String? = null
    var tzInfoId_set = false
    var usesDst: Boolean? = null
    var usesDst_set = false
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key is read again and its later value wins, while its flag simply stays true.
      when (reader.selectName(options)) {
        0 -> {
          dstEndChangeAmountSeconds = nullableIntAdapter.fromJson(reader)
          dstEndChangeAmountSeconds_set = true
        }
        1 -> {
          dstEndDay = nullableStringAdapter.fromJson(reader)
          dstEndDay_set = true
        }
        2 -> {
          dstEndHour = nullableIntAdapter.fromJson(reader)
          dstEndHour_set = true
        }
        3 -> {
          dstEndMonth = nullableIntAdapter.fromJson(reader)
          dstEndMonth_set = true
        }
        // Key dst_end_month_week fills dstEndWeek, and index 9 does the same for the start side.
        4 -> {
          dstEndWeek = nullableIntAdapter.fromJson(reader)
          dstEndWeek_set = true
        }
        5 -> {
          dstStartChangeAmountSeconds = nullableIntAdapter.fromJson(reader)
          dstStartChangeAmountSeconds_set = true
        }
        6 -> {
          dstStartDay = nullableStringAdapter.fromJson(reader)
          dstStartDay_set = true
        }
        7 -> {
          dstStartHour = nullableIntAdapter.fromJson(reader)
          dstStartHour_set = true
        }
        8 -> {
          dstStartMonth = nullableIntAdapter.fromJson(reader)
          dstStartMonth_set = true
        }
        9 -> {
          dstStartWeek = nullableIntAdapter.fromJson(reader)
          dstStartWeek_set = true
        }
        10 -> {
          gmtOffsetSeconds = nullableIntAdapter.fromJson(reader)
          gmtOffsetSeconds_set = true
        }
        11 -> {
          hasDst = nullableBooleanAdapter.fromJson(reader)
          hasDst_set = true
        }
        12 -> {
          id = nullableIntAdapter.fromJson(reader)
          id_set = true
        }
        13 -> {
          timezoneIndex = nullableIntAdapter.fromJson(reader)
          timezoneIndex_set = true
        }
        14 -> {
          name = nullableStringAdapter.fromJson(reader)
          name_set = true
        }
        15 -> {
          tzInfoId = nullableStringAdapter.fromJson(reader)
          tzInfoId_set = true
        }
        16 -> {
          usesDst = nullableBooleanAdapter.fromJson(reader)
          usesDst_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes a whole nested object or array, so an unknown structured value does
          // not throw off the loop.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Starting from a fresh TimeZone, a field is overwritten only if its key appeared. Example:
    // {"id": 5, "name": null} sets id to 5 and name to null and leaves the other fifteen fields at
    // their defaults. Because TimeZone defaults every field to null, absent and null keys give the
    // same result unless a default changes.
    return TimeZone().apply {
      this.dstEndChangeAmountSeconds = if (dstEndChangeAmountSeconds_set)
          dstEndChangeAmountSeconds else this.dstEndChangeAmountSeconds
      this.dstEndDay = if (dstEndDay_set) dstEndDay else this.dstEndDay
      this.dstEndHour = if (dstEndHour_set) dstEndHour else this.dstEndHour
      this.dstEndMonth = if (dstEndMonth_set) dstEndMonth else this.dstEndMonth
      this.dstEndWeek = if (dstEndWeek_set) dstEndWeek else this.dstEndWeek
      this.dstStartChangeAmountSeconds = if (dstStartChangeAmountSeconds_set)
          dstStartChangeAmountSeconds else this.dstStartChangeAmountSeconds
      this.dstStartDay = if (dstStartDay_set) dstStartDay else this.dstStartDay
      this.dstStartHour = if (dstStartHour_set) dstStartHour else this.dstStartHour
      this.dstStartMonth = if (dstStartMonth_set) dstStartMonth else this.dstStartMonth
      this.dstStartWeek = if (dstStartWeek_set) dstStartWeek else this.dstStartWeek
      this.gmtOffsetSeconds = if (gmtOffsetSeconds_set) gmtOffsetSeconds else this.gmtOffsetSeconds
      this.hasDst = if (hasDst_set) hasDst else this.hasDst
      this.id = if (id_set) id else this.id
      // The JSON key timezone_index maps to the property index, while the local variable keeps the
      // key's name.
      this.index = if (timezoneIndex_set) timezoneIndex else this.index
      this.name = if (name_set) name else this.name
      this.tzInfoId = if (tzInfoId_set) tzInfoId else this.tzInfoId
      this.usesDst = if (usesDst_set) usesDst else this.usesDst
    }
  }

  override fun toJson(writer: JsonWriter, value: TimeZone?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written in the options order. With serializeNulls off on the JsonWriter, Moshi
    // drops any key whose value is null, so null fields are left out of the output instead of
    // appearing as null.
    writer.beginObject()
    writer.name("dst_end_change_amount_seconds")
    nullableIntAdapter.toJson(writer, value.dstEndChangeAmountSeconds)
    writer.name("dst_end_week_day")
    nullableStringAdapter.toJson(writer, value.dstEndDay)
    writer.name("dst_end_hour")
    nullableIntAdapter.toJson(writer, value.dstEndHour)
    writer.name("dst_end_month")
    nullableIntAdapter.toJson(writer, value.dstEndMonth)
    writer.name("dst_end_month_week")
    nullableIntAdapter.toJson(writer, value.dstEndWeek)
    writer.name("dst_start_change_amount_seconds")
    nullableIntAdapter.toJson(writer, value.dstStartChangeAmountSeconds)
    writer.name("dst_start_week_day")
    nullableStringAdapter.toJson(writer, value.dstStartDay)
    writer.name("dst_start_hour")
    nullableIntAdapter.toJson(writer, value.dstStartHour)
    writer.name("dst_start_month")
    nullableIntAdapter.toJson(writer, value.dstStartMonth)
    writer.name("dst_start_month_week")
    nullableIntAdapter.toJson(writer, value.dstStartWeek)
    writer.name("gmt_offset_seconds")
    nullableIntAdapter.toJson(writer, value.gmtOffsetSeconds)
    writer.name("has_dst")
    nullableBooleanAdapter.toJson(writer, value.hasDst)
    writer.name("id")
    nullableIntAdapter.toJson(writer, value.id)
    writer.name("timezone_index")
    nullableIntAdapter.toJson(writer, value.index)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("tzinfo_id")
    nullableStringAdapter.toJson(writer, value.tzInfoId)
    writer.name("uses_dst")
    nullableBooleanAdapter.toJson(writer, value.usesDst)
    writer.endObject()
  }

  /**
   * 30 is the exact length of GeneratedJsonAdapter(TimeZone): 21 + 8 + 1 characters.
   */
  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("TimeZone").append(')') }
}
