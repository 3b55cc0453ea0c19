/*
 * Turns an ISO-style date-time string into a Calendar. It builds a SimpleDateFormat pattern that
 * matches the string's shape (any fraction digits and any trailing offset), parses the string in
 * UTC and stores the instant in a Calendar set to the requested zone. A null string or a parse
 * failure leaves the Calendar at the current time.
 */
package com.talvivan.ovconfig.ui

import timber.log.Timber
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

internal class DateParser {

    companion object {
        fun parseDate(timeZoneId: String?, dateString: String?): Calendar {
            val c = Calendar.getInstance()
            // The zone only changes how the Calendar's fields read; the parsed instant itself does
            // not depend on it.
            if (!timeZoneId.isNullOrEmpty()) {
                c.timeZone = TimeZone.getTimeZone(timeZoneId)
            }

            var dateFormatString = "yyyy-MM-dd'T'HH:mm:ss"
            if (dateString != null) {
                // An offset starts with the '+' or '-' after the time.
                val timeZoneStartIndex = dateString.indexOfAny(charArrayOf('+', '-'), dateString.indexOf('T') + 1)
                if (dateString.contains(".")) {
                    dateFormatString += "."
                    // The count spans from the '.' up to the offset or the string end, so
                    // ".123+01:00" gives four S.
                    var millisecondsLength = if (timeZoneStartIndex == -1) dateString.length else timeZoneStartIndex
                    millisecondsLength -= dateString.indexOf(".")
                    for (i in 0 until millisecondsLength) {
                        dateFormatString += "S"
                    }
                }
                if (timeZoneStartIndex != -1) {
                    // Example: "2020-05-01T10:00:00+01:00" has an offset but no '.', so it gets
                    // the pattern "yyyy-MM-dd'T'HH:mm:ssZZZZZ".
                    dateFormatString += "ZZZZZ"
                }

                val dateFormat: DateFormat = SimpleDateFormat(dateFormatString, Locale.getDefault())
                // UTC matters only when the string has no offset, so an offset-free time is read
                // as UTC rather than in the device zone.
                dateFormat.timeZone = TimeZone.getTimeZone("Etc/UTC")
                try {
                    c.time = dateFormat.parse(dateString!!)
                } catch (pe: ParseException) {
                    Timber.e("Parse date exception: ${pe.message} Format used: $dateFormatString date string: $dateString")
                }
            }

            return c
        }
    }
}
