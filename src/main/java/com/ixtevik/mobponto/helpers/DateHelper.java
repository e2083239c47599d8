/*
 * Formats Date values and does date arithmetic by turning each Date into a Calendar in the default
 * zone. Day-boundary and UTC work goes to CalendarUtils. Each call creates its own Calendar or
 * SimpleDateFormat, so nothing is shared between calls.
 */
package com.ixtevik.mobponto.helpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateHelper {
    public static final String formatDate(Date date, String format) {
        // The pattern uses the device's default locale, so month and day names follow it.
        String formatDate = new SimpleDateFormat(format, Locale.getDefault()).format(date);
        return formatDate;
    }

    public static final String formatHourMinute(Date date) {
        return formatDate(date, "HH:mm");
    }

    public static final Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * field is a Calendar constant and amount may be negative. Example: addToDate(d, -1,
     * Calendar.DAY_OF_MONTH) gives the same time one day earlier.
     */
    public static final Date addToDate(Date date, int amount, int field) {
        Calendar calendar = toCalendar(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    public static final Date toUtc(Date date) {
        return CalendarUtils.toUtc(toCalendar(date)).getTime();
    }

    public static final Date endOfDay(Date date) {
        return CalendarUtils.endOfDay(toCalendar(date)).getTime();
    }
}
