/*
 * Checks the helpers that the time rules rest on, all through TimeUtils and CalendarUtils under
 * Robolectric. They cover formatting and parsing of hour:minute durations, intervals between
 * dates, signed day counts, and day comparisons with and without the year. Each test builds its
 * own dates and shares no state with the others.
 */
package com.ixtevik.mobponto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtevik.mobponto.helpers.CalendarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/** The time rules the balance, history, request and holiday jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class TimeRulesTest {

    @Test
    public void durationsFormatAndParseAsHoursAndMinutes() {
        // 90 minutes splits into 1 hour and 30 minutes, each padded to two digits. A negative
        // total keeps a leading minus, so -135 becomes "-02:15".
        assertEquals("01:30", TimeUtils.formatMinutes(90));
        assertEquals("-02:15", TimeUtils.formatMinutes(-135));
        assertEquals("-00:45", TimeUtils.formatClock(-45));
        // Hours are neither capped at 24 nor limited to two digits: 7500 minutes is 125 hours,
        // shown as "125:00".
        assertEquals("125:00", TimeUtils.Companion.formatMinutes(7500));
        assertEquals(90, TimeUtils.timeToMinutes("1:30"));
        // A null time parses to zero instead of throwing.
        assertEquals(0, TimeUtils.timeToMinutes(null));
        // a request's total: the durations are summed in minutes, then formatted
        assertEquals("09:45", TimeUtils.Companion.formatMinutes(TimeUtils.Companion.toMillis("8:00") + TimeUtils.Companion.toMillis("1:45")));
    }

    @Test
    public void intervalsAndDayCounts() {
        Date start = new GregorianCalendar(2024, Calendar.MARCH, 14, 8, 0).getTime();
        Date end = new GregorianCalendar(2024, Calendar.MARCH, 14, 12, 30).getTime();
        // The later date goes first. 08:00 to 12:30 is 4.5 hours, which is 270 minutes or
        // 16,200,000 ms. A null second date gives 0 instead of failing.
        assertEquals(Long.valueOf(270 * 60000L), TimeUtils.Companion.getDifferenceMilliSeconds(end, start));
        assertEquals(Long.valueOf(0L), TimeUtils.Companion.getDifferenceMilliSeconds(end, null));
        Calendar monday = new GregorianCalendar(2024, Calendar.MARCH, 11);
        Calendar wednesday = new GregorianCalendar(2024, Calendar.MARCH, 13);
        // Monday the 11th to Wednesday the 13th is 2 days. When the earlier calendar is passed
        // first, as below, the sign flips to -2.
        assertEquals(2, TimeUtils.daysBetween(wednesday.getTime(), monday.getTime()));
        assertEquals(2, TimeUtils.Companion.daysBetween(wednesday, monday));
        assertEquals(-2, TimeUtils.instance.daysBetweenCalendars(monday, wednesday));
    }

    @Test
    public void aCustomHolidayIsTheSameDayOnlyInItsYearWhileNationalOnesRecur() {
        Calendar holiday = new GregorianCalendar(2023, Calendar.NOVEMBER, 20, 0, 0);
        Calendar sameYear = new GregorianCalendar(2023, Calendar.NOVEMBER, 20, 15, 30);
        Calendar laterYear = new GregorianCalendar(2025, Calendar.NOVEMBER, 20, 15, 30);
        // Same day ignores the time of day but not the year. The month-day check also ignores the
        // year, so the 2023 date still matches 2025.
        assertTrue(CalendarUtils.isSameDay(holiday, sameYear));
        assertFalse(CalendarUtils.isSameDay(holiday, laterYear));
        assertTrue(CalendarUtils.isSameMonthDay(holiday, laterYear));
    }
}
