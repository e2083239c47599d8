/*
 * Represents a company-defined holiday as a date and a name, and converts the date to a Calendar
 * on demand. KEY_ARRAY holds a field name string, and the nested companion class has no members
 * beyond its constructors.
 */
package com.ixtevik.mobponto.models;

import java.util.Calendar;
import java.util.Date;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CustomHoliday {

    @Nullable
    private Date date;
    @Nullable
    private String name;

    @Nullable
    public final Date getDate() {
        return this.date;
    }

    public final void setDate(@Nullable Date date) {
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
     * Builds a new Calendar in the default time zone and locale, set to the exact instant of date,
     * so the time of day is kept; date must be set first.
     */
    @NotNull
    public final Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this.date);
        return calendar;
    }

    public CustomHoliday(@Nullable Date date, @Nullable String name) {
        this.date = date;
        this.name = name;
    }

    // Fills in defaults for the arguments whose bit is set in mask.
    public CustomHoliday(Date date, String name, int mask, Object marker) {
        // Bit 1 clears date and bit 2 clears name; the no-arg constructor passes 3, so both start
        // null.
        this((mask & 1) != 0 ? null : date, (mask & 2) != 0 ? null : name);
    }

    public CustomHoliday() {
        this(null, null, 3, null);
    }

    public static final class CustomHolidayCompanion {
        private CustomHolidayCompanion() {
        }

        public CustomHolidayCompanion(Object marker) {
            this();
        }
    }

    @NotNull
    public static final String KEY_ARRAY = "holidaysCustom";
    @NotNull
    public static final CustomHoliday.CustomHolidayCompanion Companion = new CustomHoliday.CustomHolidayCompanion(null);
}
