/*
 * Checks that DateParser.parseDate reads ISO-style timestamps with or without milliseconds and UTC
 * offsets into a Calendar, and falls back to the current time when the text is missing or
 * unreadable. The zone argument sets the Calendar's zone but, as these values show, does not shift
 * the instant read.
 */
package com.talvivan.ovconfig.ui

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar

class DateParserTest {
    @Test
    fun `dates with and without fractions and offsets are read, a bad one gives now`() {
        // Without an offset the text is read as UTC: 2020-01-01T00:00Z is 1577836800 s, plus one
        // day and 3:04:05 gives 1577934245 s.
        assertEquals(1577934245000L, DateParser.parseDate(null, "2020-01-02T03:04:05").timeInMillis)
        // The Chicago zone does not move the instant; only the 123 milliseconds are added.
        assertEquals(1577934245123L, DateParser.parseDate("America/Chicago", "2020-01-02T03:04:05.123").timeInMillis)
        // A +0100 offset gives an instant one hour earlier, 3600000 ms less than the UTC reading.
        assertEquals(1577930645000L, DateParser.parseDate(null, "2020-01-02T03:04:05+0100").timeInMillis)
        // A -0600 offset gives six hours later: 1577934245123 + 21600000 = 1577955845123.
        assertEquals(1577955845123L, DateParser.parseDate(null, "2020-01-02T03:04:05.123-0600").timeInMillis)
        val before = System.currentTimeMillis()
        // Unreadable or null text gives the current time, so the result is no earlier than the
        // time taken just before.
        assertTrue(DateParser.parseDate(null, "not a date").timeInMillis >= before)
        assertTrue(DateParser.parseDate(null, null).timeInMillis >= before)
        // The requested zone is kept even when there is no date to read.
        assertEquals("America/Chicago", DateParser.parseDate("America/Chicago", null).timeZone.id)
        // Calendar months start at 0, so January is checked through the constant, not as 1.
        assertEquals(Calendar.JANUARY, DateParser.parseDate(null, "2020-01-02T03:04:05").get(Calendar.MONTH))
    }
}
