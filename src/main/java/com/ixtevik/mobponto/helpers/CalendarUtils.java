package com.ixtevik.mobponto.helpers;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class CalendarUtils {
    public static final String formatDate(Calendar $receiver, String format) {
        Date date = $receiver.getTime();
        return DateHelper.formatDate(date, format);
    }

    /**
     * Fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND. The given calendar is
     * changed in place and returned.
     */
    public static final Calendar startOfDay(Calendar $receiver) {
        $receiver.set(11, 0);
        $receiver.set(12, 0);
        $receiver.set(13, 0);
        $receiver.set(14, 0);
        return $receiver;
    }

    /**
     * Compares DAY_OF_YEAR, YEAR and DAY_OF_MONTH.
     */
    public static final boolean isSameDay(Calendar $receiver, Calendar calendar) {
        return $receiver.get(6) == calendar.get(6) && $receiver.get(1) == calendar.get(1) && $receiver.get(5) == calendar.get(5);
    }

    /**
     * Changes the calendar in place, to 23:59:59.999.
     */
    public static final Calendar endOfDay(Calendar $receiver) {
        $receiver.set(11, 23);
        $receiver.set(12, 59);
        $receiver.set(13, 59);
        $receiver.set(14, 999);
        return $receiver;
    }

    public static final boolean isSameMonthDay(Calendar $receiver, Calendar calendar) {
        return $receiver.get(5) == calendar.get(5) && $receiver.get(2) == calendar.get(2);
    }

    public static final Date startOfDayDate(Calendar $receiver) {
        Date time = startOfDay($receiver).getTime();
        return time;
    }

    public static final boolean isSameYear(Calendar $receiver, Calendar calendar) {
        return $receiver.get(1) == calendar.get(1);
    }

    public static final Date endOfDayDate(Calendar $receiver) {
        Date time = endOfDay($receiver).getTime();
        return time;
    }

    /**
     * Builds a new calendar in the default time zone at the same instant, so later changes to it
     * leave the source untouched.
     */
    public static final Calendar copyCalendar(Calendar $receiver) {
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.setTime($receiver.getTime());
        return newCalendar;
    }

    public static final String formatTime(Calendar $receiver) {
        Date time = $receiver.getTime();
        return DateHelper.formatHourMinute(time);
    }

    /**
     * Copies the local wall-clock fields into a UTC calendar, which shifts the instant by the zone
     * offset, e.g. 09:00 at -03:00 becomes 09:00 UTC. The millisecond field keeps the current
     * time's value.
     */
    public static final Calendar toUtc(Calendar $receiver) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.set(5, $receiver.get(5));
        calendar.set(2, $receiver.get(2));
        calendar.set(1, $receiver.get(1));
        calendar.set(11, $receiver.get(11));
        calendar.set(12, $receiver.get(12));
        calendar.set(13, $receiver.get(13));
        return calendar;
    }
}
