/*
 * Holds one time zone record read from JSON: its GMT offset and the daylight saving start and end
 * rules. Every field is nullable and defaults to null. The two ordinal methods turn the stored
 * weekday names into numbers from 1 to 7, so callers never have to handle null or text.
 */
package com.talvivan.ovconfig.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class TimeZone {
  @Json(name="id")
  var id: Int? = null

  @Json(name="name")
  var name: String? = null

  @Json(name="tzinfo_id")
  var tzInfoId: String? = null

  @Json(name="timezone_index")
  var index: Int? = null

  @Json(name="uses_dst")
  var usesDst: Boolean? = null

  @Json(name="gmt_offset_seconds")
  var gmtOffsetSeconds: Int? = null

  @Json(name="dst_start_month")
  var dstStartMonth: Int? = null

  @Json(name="dst_start_month_week")
  var dstStartWeek: Int? = null

  @Json(name="dst_start_week_day")
  var dstStartDay: String? = null

  @Json(name="dst_start_hour")
  var dstStartHour: Int? = null

  @Json(name="dst_start_change_amount_seconds")
  var dstStartChangeAmountSeconds: Int? = null

  @Json(name="dst_end_month")
  var dstEndMonth: Int? = null

  @Json(name="dst_end_month_week")
  var dstEndWeek: Int? = null

  @Json(name="dst_end_week_day")
  var dstEndDay: String? = null

  @Json(name="dst_end_hour")
  var dstEndHour: Int? = null

  @Json(name="dst_end_change_amount_seconds")
  var dstEndChangeAmountSeconds: Int? = null

  @Json(name="has_dst")
  var hasDst: Boolean? = null

  /**
   * Null, an unknown name and Sunday all give 1, while "Friday" gives 6. Matching is
   * case-sensitive, so "friday" also gives 1.
   */
  fun getDstStartDayOrdinal() : Int {
    return dstStartDay?.let{ dayOfWeekIndex(it) } ?: 1
  }

  /**
   * Follows the same rules as the start ordinal, applied to dstEndDay.
   */
  fun getDstEndDayOrdinal() : Int {
    return dstEndDay?.let{ dayOfWeekIndex(it) } ?: 1
  }

  // Maps a weekday name to 1 (Sunday) through 7 (Saturday); unknown names map to 1.
  private fun dayOfWeekIndex(day: String) : Int {
    return when (day) {
      "Sunday" -> 1
      "Monday" -> 2
      "Tuesday" -> 3
      "Wednesday" -> 4
      "Thursday" -> 5
      "Friday" -> 6
      "Saturday" -> 7
      else -> 1
    }
  }
}
