/*
 * Checks two list builders on fixed data: IntervalBuilder, which puts justifications and balance
 * adjustments ahead of punch marks paired into numbered periods with the minutes between periods,
 * and RequestList, which merges allowance notices and adjustment records newest first.
 */
package com.ixtevik.mobponto.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ixtevik.mobponto.models.AllowanceNotice;
import com.ixtevik.mobponto.models.BalanceAdjustment;
import com.ixtevik.mobponto.models.Justification;
import com.ixtevik.mobponto.models.Point;
import com.ixtevik.mobponto.models.PointAdjustmentRecord;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

/** The lists the history timeline and the requests tab show. */
public class DayListsTest {

    /**
     * Every punch falls on the same day, so only hour and minute differ and each gap comes out in
     * whole minutes.
     */
    private static Point punch(int hour, int minute) {
        Point point = new Point();
        point.setDate(new GregorianCalendar(2026, 2, 4, hour, minute).getTime());
        return point;
    }

    /**
     * Fails with ClassCastException if the item is not a PunchMark; the point is compared by
     * identity, not by equality.
     */
    private static void assertMark(Object item, Point point, int type, int sort) {
        PunchMark mark = (PunchMark) item;
        assertSame(point, mark.getPoint());
        assertEquals(type, mark.getType());
        assertEquals(sort, mark.getSort());
    }

    @Test
    public void punchesPairIntoPeriodsWithTheGapsBetweenThem() {
        List<Point> points = Arrays.asList(punch(8, 0), punch(12, 0), punch(13, 0), punch(17, 0), punch(18, 30));
        Justification allowance = new Justification();
        BalanceAdjustment balance = new BalanceAdjustment();
        List<Object> items = new IntervalBuilder(points, Collections.singletonList(allowance),
                Collections.singletonList(balance)).getIntervals();

        // Nine items: one justification, one balance adjustment, five marks and two gaps.
        assertEquals(9, items.size());
        assertSame(allowance, items.get(0));
        assertSame(balance, items.get(1));
        // Type 1 opens a period and 0 closes it; sort is the period number, counted from 1.
        assertMark(items.get(2), points.get(0), 1, 1);
        assertMark(items.get(3), points.get(1), 0, 1);
        // The gap is a Long in minutes, 12:00 to 13:00 giving 60; the literal must be a long to
        // compare equal.
        assertEquals(60L, items.get(4));
        assertMark(items.get(5), points.get(2), 1, 2);
        assertMark(items.get(6), points.get(3), 0, 2);
        // 17:00 to 18:30 gives 90.
        assertEquals(90L, items.get(7));
        // the fifth punch opens a third period that is still running
        assertMark(items.get(8), points.get(4), 1, 3);
    }

    @Test
    public void requestsOfBothKindsAreListedNewestFirst() {
        AllowanceNotice allowance5 = new AllowanceNotice();
        allowance5.setDate(new GregorianCalendar(2026, 2, 5).getTime());
        AllowanceNotice allowance4 = new AllowanceNotice();
        allowance4.setDate(new GregorianCalendar(2026, 2, 4).getTime());
        PointAdjustmentRecord adjustment3 = new PointAdjustmentRecord();
        adjustment3.setDate(new GregorianCalendar(2026, 2, 3).getTime());

        List<Object> requests = new RequestList(new ArrayList<>(Arrays.asList(allowance5, allowance4)),
                Collections.singletonList(adjustment3)).getRequests();
        // Notices and records are ordered together by descending date, each one a day earlier than
        // the one before.
        assertEquals(Arrays.<Object>asList(allowance5, allowance4, adjustment3), requests);
    }
}
