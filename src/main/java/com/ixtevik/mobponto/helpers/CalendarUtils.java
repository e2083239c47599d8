/*
 * Calendar operations: formatting through DateHelper, moving a calendar to the first or last
 * millisecond of its day, comparing day, month and year fields, copying, and relabelling local
 * wall-clock fields as UTC. startOfDay and endOfDay change their argument in place, and so do
 * startOfDayDate and endOfDayDate, which call them. A caller that must keep the original should
 * pass a copyCalendar result.
 */
package com.ixtevik.mobponto.helpers;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class CalendarUtils {
    public static final String formatDate(Calendar calendar, String format) {
        Date date = calendar.getTime();
        return DateHelper.formatDate(date, format);
    }

    /**
     * Sets the time to 00:00:00.000. The given calendar is
     * changed in place and returned.
     */
    public static final Calendar startOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Compares DAY_OF_YEAR, YEAR and DAY_OF_MONTH.
     */
    public static final boolean isSameDay(Calendar calendar, Calendar other) {
        // DAY_OF_YEAR together with YEAR already fixes the day, so DAY_OF_MONTH is an extra check.
        // Each calendar is read in its own time zone.
        return calendar.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR) && calendar.get(Calendar.YEAR) == other.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_MONTH) == other.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Changes the calendar in place, to 23:59:59.999.
     */
    public static final Calendar endOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar;
    }

    /**
     * The year is ignored, so the same day and month in different years count as equal.
     */
    public static final boolean isSameMonthDay(Calendar calendar, Calendar other) {
        return calendar.get(Calendar.DAY_OF_MONTH) == other.get(Calendar.DAY_OF_MONTH) && calendar.get(Calendar.MONTH) == other.get(Calendar.MONTH);
    }

    public static final Date startOfDayDate(Calendar calendar) {
        // The passed calendar is changed before its Date is read.
        return startOfDay(calendar).getTime();
    }

    public static final boolean isSameYear(Calendar calendar, Calendar other) {
        return calendar.get(Calendar.YEAR) == other.get(Calendar.YEAR);
    }

    public static final Date endOfDayDate(Calendar calendar) {
        return endOfDay(calendar).getTime();
    }

    public static final Calendar copyCalendar(Calendar calendar) {
        // Only the instant is copied. The copy keeps the default time zone from
        // Calendar.getInstance, not the source's zone.
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.setTime(calendar.getTime());
        return newCalendar;
    }

    public static final String formatTime(Calendar calendar) {
        Date time = calendar.getTime();
        return DateHelper.formatHourMinute(time);
    }

    public static final Calendar toUtc(Calendar calendar) {
        // Starts from the current instant, then overwrites the day, month, year, hour, minute and
        // second with the source's local values. Milliseconds stay those of now. Example: 14:30:00
        // in UTC-3 becomes 14:30:00 UTC, an instant three hours earlier.
        Calendar utc = Calendar.getInstance();
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        utc.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
        utc.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        utc.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        utc.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        utc.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        utc.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
        return utc;
    }
}
