package com.ixtevik.mobponto.dto;

import kotlin.collections.CollectionsKt;
import kotlin.Pair;

import com.ixtevik.mobponto.models.BalanceAdjustment;
import com.ixtevik.mobponto.models.Justification;
import com.ixtevik.mobponto.models.Point;
import com.ixtevik.mobponto.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Turns a day's punches, allowances and balance adjustments into one mixed display list.
 * Allowances and adjustments come first; after them, each worked period adds a start mark, an end
 * mark and then the following gap in minutes.
 */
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
        super();
        this.points = points;
        intervals = new ArrayList();
        if (points.isEmpty()) {
            if (intervals != null) {
                intervals.addAll(allowances);
                intervals.addAll(clockBalances);
            }
        } else if (points.size() > 2) {
            // Consecutive point pairs at odd positions are the gaps between worked periods
            Iterable zippedOdd = (Iterable) CollectionsKt.zipWithNext((Iterable) this.points);
            Collection oddPairs = (Collection) new ArrayList();
            int nextOddIndex = 0;
            for (Object zippedPair : zippedOdd) {

                int pairIndex = nextOddIndex++;

                if ((pairIndex % 2 != 0)
                        ? true : false) {
                    oddPairs.add(zippedPair);
                }
            }
            List oddList = (List) oddPairs;

            // Consecutive point pairs at even positions are the worked periods
            Iterable zippedEven = (Iterable) CollectionsKt.zipWithNext((Iterable) this.points);
            Collection evenPairs = (Collection) new ArrayList();
            int nextEvenIndex = 0;
            for (Object zippedPair : zippedEven) {

                int pairIndex = nextEvenIndex++;

                if ((pairIndex % 2 == 0)
                        ? true : false) {
                    evenPairs.add(zippedPair);
                }
            }

            List evenList = (List) evenPairs;
            Iterable oddIterable = (Iterable) oddList;
            Collection gapMinutes = new ArrayList(CollectionsKt.collectionSizeOrDefault(oddIterable, 10));
            for (Object oddPair : oddIterable) {

                Pair pair = (Pair) oddPair;

                Long diff1 = TimeUtils.Companion.getDifferenceMilliSeconds(((Point) pair.getSecond()).getDate(), ((Point) pair.getFirst()).getDate());
                // Whole minutes, truncated: a gap of 90,500 ms gives 1. A null difference stays
                // null in the list.
                Long totPerPair = diff1 != null ? Long.valueOf(diff1 / 60000) : null;

                gapMinutes.add(totPerPair);
            }
            List oddTotals = (List) gapMinutes;
            List<Object> endpoints = new ArrayList();
            endpoints.addAll(allowances);
            endpoints.addAll(clockBalances);
            int infoEvery00 = 1;
            int lastInfoTotal = 0;
            for (Object evenItem : evenList) {

                Pair evenPair = (Pair) evenItem;

                PunchMark start = new PunchMark((Point) evenPair.getFirst(), 1, infoEvery00);
                PunchMark end = new PunchMark((Point) evenPair.getSecond(), 0, infoEvery00);
                endpoints.add(start);
                endpoints.add(end);
                // The guard stops before a gap beyond the last period, so the final odd pair is
                // not shown as a gap.
                if (lastInfoTotal < oddTotals.size()) {
                    endpoints.add(oddTotals.get(lastInfoTotal++));
                }
                infoEvery00++;
            }
            // An odd punch count leaves the last punch open, so it is added as a lone start with
            // the next period number.
            if (points.size() % 2 == 1) {
                Point alonePoint = CollectionsKt.last(this.points);
                endpoints.add(new PunchMark(alonePoint, 1, infoEvery00));
            }
            intervals = endpoints;
        } else {
            List endpoints2 = new ArrayList();
            endpoints2.addAll(allowances);
            endpoints2.addAll(clockBalances);
            // With one or two punches no pairing is needed, and both get period number 1.
            if (points.size() == 2) {
                PunchMark inicio = new PunchMark(points.get(0), 1, 1);
                PunchMark fim = new PunchMark(points.get(1), 0, 1);
                endpoints2.add(inicio);
                endpoints2.add(fim);
            } else {
                PunchMark inicio2 = new PunchMark(points.get(0), 1, 1);
                endpoints2.add(inicio2);
            }
            intervals = endpoints2;
        }
    }
}
