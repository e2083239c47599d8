/*
 * Turns one day's punch points, justifications and balance adjustments into a single mixed list
 * for display, with balance adjustments listed first. Consecutive points are paired into worked
 * periods. Each period yields a start PunchMark (type 1) and an end PunchMark (type 0) that share
 * the period number as their sort value. A whole-minute gap entry follows a period when a next
 * period or a lone final punch comes after it. An odd point count leaves a final start mark with
 * no end. Readers of getIntervals must check each entry's type.
 */
package com.ixtevik.mobponto.dto;

import kotlin.collections.CollectionsKt;
import kotlin.Pair;

import com.ixtevik.mobponto.models.BalanceAdjustment;
import com.ixtevik.mobponto.models.Justification;
import com.ixtevik.mobponto.models.Point;
import com.ixtevik.mobponto.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public final class IntervalAssembler {

    private final List<Point> points;
    /**
     * Entries are BalanceAdjustment, Justification, PunchMark, and Long or null gap minutes, in
     * insertion order.
     */
    private List<Object> intervals;

    public final List<Object> getIntervals() {
        return this.intervals;
    }

    public final List<Point> getPoints() {
        return this.points;
    }

    public final void setIntervals(List<Object> intervals) {
        this.intervals = intervals;
    }

    public IntervalAssembler(List<Point> points, List<Justification> allowances, List<BalanceAdjustment> clockBalances) {
        this.points = points;
        intervals = new ArrayList();
        // With no points, the list holds only the balance adjustments and then the justifications.
        if (points.isEmpty()) {
            if (intervals != null) {
                intervals.addAll(clockBalances);
                intervals.addAll(allowances);
            }
        } else if (points.size() > 2) {
            if (intervals != null) {
                intervals.addAll(clockBalances);
            }

            if (intervals != null) {
                intervals.addAll(allowances);
            }

            // Consecutive point pairs at odd positions are the gaps between worked periods
            Iterable zippedOdd = CollectionsKt.zipWithNext(points);
            // zipWithNext on points p0..p4 yields (p0,p1), (p1,p2), (p2,p3), (p3,p4); this loop
            // keeps the pairs at indexes 1 and 3, which are the spans between periods.
            List oddPairs = new ArrayList();
            int nextOddIndex = 0;
            for (Object zippedPair : zippedOdd) {

                int pairIndex = nextOddIndex++;

                if (pairIndex % 2 != 0) {
                    oddPairs.add(zippedPair);
                }
            }
            // Consecutive point pairs at even positions are the worked periods
            Iterable zippedEven = CollectionsKt.zipWithNext(points);
            // The same zip keeps the pairs at indexes 0 and 2, giving (p0,p1) and (p2,p3) as the
            // worked periods.
            List evenPairs = new ArrayList();
            int nextEvenIndex = 0;

            for (Object zippedPair : zippedEven) {

                int pairIndex = nextEvenIndex++;

                if (pairIndex % 2 == 0) {
                    evenPairs.add(zippedPair);
                }
            }

            List gapMinutes = new ArrayList(CollectionsKt.collectionSizeOrDefault(oddPairs, 10));

            for (Object oddPair : oddPairs) {

                Pair pair = (Pair) oddPair;

                Long gapMillis = TimeUtils.Companion.getDifferenceMilliSeconds(((Point) pair.getSecond()).getDate(), ((Point) pair.getFirst()).getDate());
                // Integer division truncates to whole minutes, for example 5,430,000 ms becomes
                // 90. A null difference is stored as null so the gap list stays aligned with the
                // periods.
                gapMinutes.add(gapMillis != null ? Long.valueOf(gapMillis / 60000) : null);
            }
            // Counts periods from 1; each value becomes the sort of both marks of that period.
            int periodNumber = 1;
            int gapIndex = 0;
            for (Object evenItem : evenPairs) {

                Pair evenPair = (Pair) evenItem;

                PunchMark start = new PunchMark((Point) evenPair.getFirst(), 1, periodNumber);
                PunchMark end = new PunchMark((Point) evenPair.getSecond(), 0, periodNumber);
                if (intervals != null) {

                    intervals.add(start);
                }

                if (intervals != null) {

                    intervals.add(end);
                }

                // With an even point count there is one gap fewer than periods, so the last period
                // gets none. With an odd count every period is followed by a gap.
                if (gapIndex < gapMinutes.size()) {
                    if (intervals != null) {

                        intervals.add(gapMinutes.get(gapIndex));
                    }
                    gapIndex++;
                }
                periodNumber++;
            }
            // Five points give periods 1 and 2, two gaps, and then p4 as a lone start mark with
            // sort 3.
            if (points.size() % 2 == 1) {
                Point alonePoint = CollectionsKt.last(points);
                PunchMark alone = new PunchMark(alonePoint, 1, periodNumber);
                if (intervals != null) {
                    intervals.add(alone);
                }
            }
        } else {
            if (intervals != null) {
                intervals.addAll(clockBalances);
            }

            if (intervals != null) {
                intervals.addAll(allowances);
            }

            // Reached only with one or two points: two points form period 1, and a single point
            // becomes an open start mark.
            if (points.size() == 2) {
                PunchMark inicio = new PunchMark(points.get(0), 1, 1);
                PunchMark fim = new PunchMark(points.get(1), 0, 1);
                if (intervals != null) {

                    intervals.add(inicio);
                }

                if (intervals != null) {
                    intervals.add(fim);
                }
            } else {
                PunchMark start = new PunchMark(points.get(0), 1, 1);
                if (intervals != null) {
                    intervals.add(start);
                }
            }
        }
    }
}
