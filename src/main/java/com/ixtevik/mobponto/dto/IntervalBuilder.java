/*
 * Produces the same period marks, minute gaps and lone start mark as IntervalAssembler, but lists
 * justifications before balance adjustments. For non-empty points it builds a local list and
 * assigns it to intervals at the end, so the field never holds a half-filled list in those
 * branches.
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

public final class IntervalBuilder {

    private final List<Point> points;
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

    public IntervalBuilder(List<Point> points, List<Justification> allowances, List<BalanceAdjustment> clockBalances) {
        this.points = points;
        intervals = new ArrayList();
        // With no points, the result holds only the justifications followed by the balance
        // adjustments.
        if (points.isEmpty()) {
            if (intervals != null) {
                intervals.addAll(allowances);
                intervals.addAll(clockBalances);
            }
        } else if (points.size() > 2) {
            // Consecutive point pairs at odd positions are the gaps between worked periods
            Iterable zippedOdd = CollectionsKt.zipWithNext(this.points);
            // Keeps the zipped pairs at odd indexes, the spans between periods, for example
            // (p1,p2) and (p3,p4) out of five points.
            List oddPairs = new ArrayList();
            int nextOddIndex = 0;
            for (Object zippedPair : zippedOdd) {

                int pairIndex = nextOddIndex++;

                if (pairIndex % 2 != 0) {
                    oddPairs.add(zippedPair);
                }
            }

            // Consecutive point pairs at even positions are the worked periods
            Iterable zippedEven = CollectionsKt.zipWithNext(this.points);
            // Keeps the pairs at even indexes, for example (p0,p1) and (p2,p3), as the worked
            // periods numbered 1 and 2.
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
                // Milliseconds divided by 60000 are truncated to whole minutes, for example
                // 3,659,000 becomes 60. A null difference stays null so the indexes still match
                // the periods.
                gapMinutes.add(gapMillis != null ? Long.valueOf(gapMillis / 60000) : null);
            }
            // Justifications and adjustments go first, so every punch entry follows them.
            List<Object> endpoints = new ArrayList();
            endpoints.addAll(allowances);
            endpoints.addAll(clockBalances);
            int periodNumber = 1;
            int gapIndex = 0;
            for (Object evenItem : evenPairs) {

                Pair evenPair = (Pair) evenItem;

                PunchMark start = new PunchMark((Point) evenPair.getFirst(), 1, periodNumber);
                PunchMark end = new PunchMark((Point) evenPair.getSecond(), 0, periodNumber);
                endpoints.add(start);
                endpoints.add(end);
                if (gapIndex < gapMinutes.size()) {
                    // The post-increment moves to the next gap only when one exists; an even point
                    // count leaves the last period without a gap.
                    endpoints.add(gapMinutes.get(gapIndex++));
                }
                periodNumber++;
            }
            // An odd count leaves the last point without a partner, so it is added as a start mark
            // numbered after the final period.
            if (points.size() % 2 == 1) {
                Point alonePoint = CollectionsKt.last(this.points);
                endpoints.add(new PunchMark(alonePoint, 1, periodNumber));
            }
            // Replaces the initial empty list with the finished one.
            intervals = endpoints;
        } else {
            List endpoints = new ArrayList();
            endpoints.addAll(allowances);
            endpoints.addAll(clockBalances);
            if (points.size() == 2) {
                PunchMark inicio = new PunchMark(points.get(0), 1, 1);
                PunchMark fim = new PunchMark(points.get(1), 0, 1);
                endpoints.add(inicio);
                endpoints.add(fim);
            } else {
                PunchMark inicio = new PunchMark(points.get(0), 1, 1);
                endpoints.add(inicio);
            }
            intervals = endpoints;
        }
    }
}
