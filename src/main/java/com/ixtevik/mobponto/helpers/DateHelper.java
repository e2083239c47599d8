package com.ixtevik.mobponto.helpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateHelper {
    public static final String formatDate(Date $receiver, String format) {
        // A new formatter on each call, using the device's default locale and time zone.
        String formatDate = new SimpleDateFormat(format, Locale.getDefault()).format($receiver);
        return formatDate;
    }

    public static final String formatHourMinute(Date $receiver) {
        return formatDate($receiver, "HH:mm");
    }

    public static final Calendar toCalendar(Date $receiver) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime($receiver);
        return calendar;
    }

    public static final Calendar toCalendar2(Date $receiver) {
        return toCalendar($receiver);
    }

    /**
     * field is a Calendar field constant; a negative amount moves the date back.
     */
    public static final Date addToDate(Date $receiver, int amount, int field) {
        Calendar date = toCalendar($receiver);
        date.add(field, amount);
        Date time = date.getTime();
        return time;
    }

    /**
     * See CalendarUtils.toUtc: the local clock fields are reread as UTC, so the instant shifts by
     * the zone offset.
     */
    public static final Date toUtc(Date $receiver) {
        Date time = CalendarUtils.toUtc(toCalendar($receiver)).getTime();
        return time;
    }

    public static final Date endOfDay(Date $receiver) {
        Date time = CalendarUtils.endOfDay(toCalendar($receiver)).getTime();
        return time;
    }
}
