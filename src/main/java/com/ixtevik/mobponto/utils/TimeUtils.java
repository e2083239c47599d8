/*
 * Formats and compares times: minute counts as signed "HH:MM" text, calendars as clock or masked
 * date text, day and millisecond differences between dates, and "H:MM" duration text parsed back
 * to minutes. The static methods on the outer class forward to one shared companion under names
 * that do not always match the companion's; formatClock, for example, reaches formatMinutes. Day
 * bounds and day or time comparisons use the default Calendar, so they follow the device's time
 * zone.
 */
package com.ixtevik.mobponto.utils;

import android.content.Context;

import com.ixtevik.mobponto.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.text.StringsKt;

public final class TimeUtils {
    public static final TimeUtils.TimeUtilsCompanion companion = new TimeUtils.TimeUtilsCompanion();
    // The forms the callers use: X.Companion.m() (Java), X.instance.m() and X.m() (Kotlin).
    public static final TimeUtils.TimeUtilsCompanion Companion = companion;
    public static final TimeUtils.TimeUtilsCompanion instance = companion;
    public static String formatMinutes(long minutes) { return companion.formatMinutes(minutes); }
    /**
     * Takes a minute count, like formatMinutes, and returns the same text.
     */
    public static String formatClock(long minutes) { return companion.formatMinutes(minutes); }
    public static String formatTime(Calendar calendar) { return companion.formatTime(calendar); }
    public static boolean isSameDay(Date date1, Date date2) { return companion.isSameDay(date1, date2); }
    public static boolean isSameTime(Date date1, Date date2) { return companion.isSameTime(date1, date2); }
    /**
     * Forwards to daysBetweenDates, so both dates must be non-null.
     */
    public static long daysBetween(Date date1, Date date2) { return companion.daysBetweenDates(date1, date2); }
    public static long timeToMinutes(String duration) { return companion.parseDurationMinutes(duration); }
    public static Date periodStart() { return companion.startOfDay(); }
    public static Date periodEnd() { return companion.endOfDay(); }

    public static final class TimeUtilsCompanion {

        public final Date startOfDay() {
            return this.startDayCalendar().getTime();
        }

        public final Date endOfDay() {
            return this.endDayCalendar().getTime();
        }

        public final String formatDate(Context context, Calendar calendar) {
            return this.formatWithMask(context, calendar);
        }

        public final String formatTime(Calendar calendar) {
            int hours = calendar.get(Calendar.HOUR_OF_DAY);
            int minutes = calendar.get(Calendar.MINUTE);
            return this.formatHourMinute(hours, minutes);
        }

        /**
         * Splits a signed minute count into hours and minutes and prints "HH:MM", adding "-" when
         * the count is negative. 75 gives "01:15". For -135, -135 / 60 is -2, giving 2 hours, and
         * 135 % 60 is 15, so the result is "-02:15". Hours past 99 print in full, so 6000 gives
         * "100:00".
         */
        public final String formatMinutes(long minutes) {
            // The char '<' has code 60 and acts here as minutes per hour once widened to long.
            char hMask = '<';
            // Integer division truncates toward zero, so the hour part of a negative count is
            // negative; the next line makes it positive.
            long moduloMinutes = minutes / (long)hMask;
            long absHours = Math.abs(moduloMinutes);
            long moduloHours = Math.abs(minutes) % (long)hMask;
            String strTime = this.formatClock(absHours, moduloHours);
            // Rebuilds the unsigned text with a leading "-". For -30 this gives "-00:30", a sign
            // the hour part alone (0) could not carry.
            if (minutes < 0L) {
                strTime = "-" + this.formatClock(absHours, moduloHours);
            }

            return strTime;
        }

        /**
         * Returns date1 minus date2 in milliseconds; diffMillis handles null dates.
         */
        public final Long millisBetweenDates(Date date1, Date date2) {
            Long date1Time = date1 != null ? date1.getTime() : null;
            Long date2Time = date2 != null ? date2.getTime() : null;
            return this.diffMillis(date1Time, date2Time);
        }

        /**
         * Divides date1 minus date2 by 86,400,000 ms per day, truncating toward zero: a date1 36
         * hours later gives 1, and 36 hours earlier gives -1. Both dates must be non-null;
         * otherwise daysBetween is null, and unboxing it for the long return throws
         * NullPointerException.
         */
        public final long daysBetweenDates(Date date1, Date date2) {
            Long date2Time = date2 != null ? date2.getTime() : null;
            Long date1Time = date1 != null ? date1.getTime() : null;
            Long difMillis = date1Time != null && date2Time != null ? date1Time - date2Time : null;
            Long daysBetween = difMillis != null ? difMillis / 86400000L : null;
            return daysBetween;
        }

        public final Long getDifferenceMilliSeconds(Date date1, Date date2) { return millisBetweenDates(date1, date2); }
        public final long daysBetween(Calendar calendar1, Calendar calendar2) { return daysBetweenCalendars(calendar1, calendar2); }
        public final long toMillis(String duration) { return parseDurationMinutes(duration); } // minutes, as its caller sums them for formatMinutes
        public final String formatCalendarOnlyTime(Calendar calendar) { return formatTime(calendar); }

        public final long daysBetweenCalendars(Calendar calendar1, Calendar calendar2) {
            Date date1 = calendar1 != null ? calendar1.getTime() : null;
            Date date2 = calendar2 != null ? calendar2.getTime() : null;
            return this.daysBetweenDates(date1, date2);
        }

        /**
         * Reads "H:MM" text as total minutes: "02:30" gives 2 * 60 + 30 = 150, and null gives 0.
         * Text without ":" makes split.get(1) throw IndexOutOfBoundsException, and non-numeric
         * parts throw NumberFormatException. Parts after a second ":" are ignored. The minute part
         * is always added, so "-01:30" gives -60 + 30 = -30.
         */
        public final long parseDurationMinutes(String duration) {
            long minutes = 0L;
            if (duration != null) {
                String delimiter = ":";
                List<String> split = StringsKt.split((CharSequence)duration, new String[]{delimiter}, false, 0);
                String hourText = split.get(0);
                String minuteText = split.get(1);
                long parseHour = Long.parseLong(hourText);
                minutes += parseHour * 60L;
                long parseMinute = Long.parseLong(minuteText);
                minutes += parseMinute;
            }

            return minutes;
        }

        /**
         * Gives date1Time minus date2Time, or 0 when date2Time is null. When only date1Time is
         * null, the fallback dif of 0 applies, so the result is never null.
         */
        private final Long diffMillis(Long date1Time, Long date2Time) {
            long difMinutes = 0L;
            if (date2Time != null) {
                byte dif = 0;
                Long difMillis = date1Time != null ? date1Time - date2Time : null;
                Long difference = difMillis != null ? difMillis : Long.valueOf((long)dif);
                difMinutes = difference;
            }

            return difMinutes;
        }

        private final String formatHourMinute(int hours, int minutes) {
            return this.formatClock((long)hours, (long)minutes);
        }

        /**
         * %02d pads each part to at least two digits with zeros, so 9 hours 5 minutes gives
         * "09:05"; Arrays.copyOf only copies the single-element argument array.
         */
        private final String formatClock(long hours, long minutes) {
            Object[] args = new Object[]{hours};
            String strHours = String.format("%02d", Arrays.copyOf(args, args.length));
            args = new Object[]{minutes};
            String strMinutes = String.format("%02d", Arrays.copyOf(args, args.length));
            return strHours + ":" + strMinutes;
        }

        private final String formatWithMask(Context context, Calendar calendar) {
            // The pattern comes from the R.string.mask_date resource, and Locale.ROOT makes any
            // names in it independent of the device locale. The formatter uses the default time
            // zone, not the Calendar's own.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getString(R.string.mask_date), Locale.ROOT);
            String formatted = simpleDateFormat.format(calendar.getTime());
            return formatted;
        }

        /**
         * Today at 00:00:00.000.
         */
        private final Calendar startDayCalendar() {
            Calendar calendarStart = Calendar.getInstance();
            calendarStart.set(Calendar.HOUR_OF_DAY, 0);
            calendarStart.set(Calendar.MINUTE, 0);
            calendarStart.set(Calendar.SECOND, 0);
            calendarStart.set(Calendar.MILLISECOND, 0);
            return calendarStart;
        }

        /**
         * Today at 23:59:59.999.
         */
        private final Calendar endDayCalendar() {
            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.set(Calendar.HOUR_OF_DAY, 23);
            calendarEnd.set(Calendar.MINUTE, 59);
            calendarEnd.set(Calendar.SECOND, 59);
            calendarEnd.set(Calendar.MILLISECOND, 999);
            return calendarEnd;
        }

        /**
         * Compares year and day of year in the default time zone and ignores the time: 00:05 and
         * 23:55 on the same date match, while the same date a year apart does not.
         */
        public final boolean isSameDay(Date date1, Date date2) {
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            cal1.setTime(date1);
            cal2.setTime(date2);
            return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
        }

        /**
         * Compares hour and minute only, ignoring date and seconds, so 08:30:59 on one day and
         * 08:30:00 on another match.
         */
        public final boolean isSameTime(Date date1, Date date2) {
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            cal1.setTime(date1);
            cal2.setTime(date2);
            return cal1.get(Calendar.HOUR_OF_DAY) == cal2.get(Calendar.HOUR_OF_DAY) && cal1.get(Calendar.MINUTE) == cal2.get(Calendar.MINUTE);
        }

        private TimeUtilsCompanion() {
        }

    }
}
