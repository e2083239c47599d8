/*
 * Holds one day's punch points together with the date they fall on; the date and the list are both
 * fixed at construction.
 */
package com.ixtevik.mobponto.dto;

import com.ixtevik.mobponto.models.Point;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class DailyPunches {

    private final Date date;
    private final List<Point> points;

    /**
     * Each call builds a new Calendar in the default time zone set to the stored date, so callers
     * can change it without affecting this object.
     */
    public final Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public final Date getDate() {
        return this.date;
    }

    public final List<Point> getPoints() {
        return this.points;
    }

    public DailyPunches(List<Point> points, Date date) {
        this.points = points;
        this.date = date;
    }
}
