/*
 * Stores one punch record: its date, local date, location, photo path and a Firestore reference to
 * the employee. The companion turns a list of points into DailyPunches, one per calendar day, each
 * holding that day's points sorted by PointDateComparator and stamped with the day's time. One
 * overload walks an explicit calendar range; the other derives the range from the earliest and
 * latest points. Days are matched through getCalendar, which builds a new Calendar from the date
 * on each call.
 */
package com.ixtevik.mobponto.models;

import kotlin.collections.CollectionsKt;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.GeoPoint;
import com.ixtevik.mobponto.dto.DailyPunches;
import com.ixtevik.mobponto.helpers.CalendarUtils;
import com.ixtevik.mobponto.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class Point extends BaseEntity {
    public static final PointCompanion Companion = new PointCompanion(null);
    private Date date;
    private DocumentReference employee;
    private GeoPoint latLng;
    private Date localDate;
    private String photo;

    public static final class PointCompanion {
        private PointCompanion() {
        }

        public PointCompanion(Object marker) {
            this();
        }

        // Groups the points by day, one entry per day from startCalendar to endCalendar.
        public final List<DailyPunches> toPointDateDTOList(List<Point> points, Calendar startCalendar, Calendar endCalendar) {
            ArrayList<DailyPunches> dailyPunchesList = new ArrayList<>();
            // The loop emits daysBetween + 1 entries because dayIndex runs from 0 to daysBetween
            // inclusive; for example, daysBetween 2 yields three DailyPunches.
            long daysBetween = TimeUtils.Companion.daysBetween(endCalendar, startCalendar);
            long dayIndex = 0;
            // A negative day count skips the loop, so an inverted range returns an empty list.
            if (0 <= daysBetween) {
                while (true) {
                    // With no points at all, every day in the range still gets an entry, holding
                    // an empty list.
                    if (points.isEmpty()) {
                        List<Point> emptyPoints = CollectionsKt.emptyList();
                        Date time = startCalendar.getTime();
                        dailyPunchesList.add(new DailyPunches(emptyPoints, time));
                    } else {
                        List<Point> dayPoints = new ArrayList<>();
                        // Every point is scanned for each day, so the work grows as days times
                        // points, and a point's time of day does not affect which day it lands in.
                        for (Point point : points) {
                            if (CalendarUtils.isSameDay(point.getCalendar(), startCalendar)) {
                                dayPoints.add(point);
                            }
                        }
                        // Only the points of the current day are sorted, so each DailyPunches
                        // lists its points in ascending date order.
                        List<Point> sortedDayPoints = CollectionsKt.sortedWith(dayPoints, new PointDateComparator());
                        Date time = startCalendar.getTime();
                        dailyPunchesList.add(new DailyPunches(sortedDayPoints, time));
                    }
                    // This mutates the caller's startCalendar, which ends one day past the last entry.
                    startCalendar.add(Calendar.DAY_OF_MONTH, 1);
                    // The exit is checked after the calendar has advanced, so the last day is
                    // still added before the loop stops.
                    if (dayIndex == daysBetween) {
                        break;
                    }
                    dayIndex++;
                }
            }
            return dailyPunchesList;
        }

        // Groups the points by day, one entry per day from the earliest to the latest point.
        public final List<DailyPunches> toPointDateDTOList(List<Point> points) {
            ArrayList<DailyPunches> dailyPunchesList = new ArrayList<>();
            // Unlike the ranged overload, no points means no days, because there is no first or
            // last point to build a range from.
            if (points.isEmpty()) {
                return new ArrayList<>();
            }
            // Sorting first makes the first element the earliest point and the last element the
            // latest, which fixes the range used below.
            List<Point> sortedPoints = CollectionsKt.sortedWith(points, new PointDateComparator());
            Calendar startOfDay = CalendarUtils.startOfDay(CollectionsKt.first(sortedPoints).getCalendar());
            Calendar endOfDay = CalendarUtils.endOfDay(CollectionsKt.last(sortedPoints).getCalendar());
            long daysBetween = TimeUtils.Companion.daysBetween(endOfDay, startOfDay);
            long dayIndex = 0;
            if (0 <= daysBetween) {
                while (true) {
                    if (points.isEmpty()) {
                        List<Point> emptyPoints = CollectionsKt.emptyList();
                        Date time = startOfDay.getTime();
                        dailyPunchesList.add(new DailyPunches(emptyPoints, time));
                    } else {
                        List<Point> dayPoints = new ArrayList<>();
                        for (Point point : points) {
                            if (CalendarUtils.isSameDay(point.getCalendar(), startOfDay)) {
                                dayPoints.add(point);
                            }
                        }
                        List<Point> sortedDayPoints = CollectionsKt.sortedWith(dayPoints, new PointDateComparator());
                        Date time = startOfDay.getTime();
                        dailyPunchesList.add(new DailyPunches(sortedDayPoints, time));
                    }
                    // startOfDay is a local copy, so the points are not affected.
                    startOfDay.add(Calendar.DAY_OF_MONTH, 1);
                    if (dayIndex == daysBetween) {
                        break;
                    }
                    dayIndex++;
                }
            }
            return dailyPunchesList;
        }
    }

    @Exclude
    public final Calendar getCalendar() {
        Calendar instance = Calendar.getInstance();
        Date date = this.date;
        if (date != null) {
            instance.setTime(date);
        }
        return instance;
    }

    public final Date getDate() {
        return this.date;
    }

    public final DocumentReference getEmployee() {
        return this.employee;
    }

    public final GeoPoint getLatLng() {
        return this.latLng;
    }

    public final Date getLocalDate() {
        return this.localDate;
    }

    public final String getPhoto() {
        return this.photo;
    }

    public final void setDate(Date date) {
        this.date = date;
    }

    public final void setEmployee(DocumentReference employee) {
        this.employee = employee;
    }

    public final void setLatLng(GeoPoint latLng) {
        this.latLng = latLng;
    }

    public final void setLocalDate(Date localDate) {
        this.localDate = localDate;
    }

    public final void setPhoto(String photo) {
        this.photo = photo;
    }
}
