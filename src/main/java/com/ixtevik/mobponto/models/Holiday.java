/*
 * Stores a fixed holiday with its date as slash-separated text, month part first and day part
 * second, and converts it to a Calendar in the current year. getDay and getMonth parse the parts,
 * and the two calendar methods differ only in which part becomes the day.
 */
package com.ixtevik.mobponto.models;

import java.io.Serializable;
import java.util.Calendar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Holiday implements Serializable {

    @Nullable
    private String date;
    @Nullable
    private String name;

    @Nullable
    public final String getDate() {
        return this.date;
    }

    public final void setDate(@Nullable String date) {
        this.date = date;
    }

    @Nullable
    public final String getName() {
        return this.name;
    }

    public final void setName(@Nullable String name) {
        this.name = name;
    }

    /**
     * Takes the second slash-separated part. A null date, a missing part or non-numeric text is
     * caught and gives 0.
     */
    private final int getDay() {
        try {
            return Integer.parseInt(kotlin.text.StringsKt.split(this.date, new String[]{"/"}, false, 0).get(1));
        } catch (Exception exception) {
            return 0;
        }
    }

    private final int getMonth() {
        try {
            return Integer.parseInt(kotlin.text.StringsKt.split(this.date, new String[]{"/"}, false, 0).get(0));
        } catch (Exception exception) {
            return 0;
        }
    }

    /**
     * Starts from the current instant, so the year and time of day are now's. For "12/25" the day
     * is 25 and MONTH is 11 (zero-based December). A 0 from a failed parse is not rejected:
     * Calendar's default lenient mode rolls day 0 or month -1 back into the previous month or
     * year.
     */
    @NotNull
    public final Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, this.getDay());
        calendar.set(Calendar.MONTH, this.getMonth() - 1);
        return calendar;
    }

    // Same as getCalendar, with day and month taken in swapped order.
    @NotNull
    public final Calendar getCalendarEdit() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, this.getMonth());
        // For "25/12", getMonth returns 25, which is used as the day, and getDay returns 12,
        // giving MONTH 11.
        calendar.set(Calendar.MONTH, this.getDay() - 1);
        return calendar;
    }

    public Holiday(@Nullable String date, @Nullable String name) {
        this.date = date;
        this.name = name;
    }

    // Fills in defaults for the arguments whose bit is set in mask.
    public Holiday(String date, String name, int mask, Object marker) {
        this((mask & 1) != 0 ? null : date, (mask & 2) != 0 ? null : name);
    }

    public Holiday() {
        this(null, null, 3, null);
    }

    public static final class HolidayCompanion {
        private HolidayCompanion() {
        }

        public HolidayCompanion(Object marker) {
            this();
        }
    }

    @NotNull
    public static final String KEY_ARRAY = "holidays";
    @NotNull
    public static final Holiday.HolidayCompanion Companion = new Holiday.HolidayCompanion(null);
}
