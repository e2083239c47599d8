package com.ixtevik.mobponto.models;

import java.util.Comparator;

/**
 * Orders points by date; the same comparison is used for all three comparators.
 */
public final class PointDateComparatorOne<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        return kotlin.comparisons.ComparisonsKt.compareValues(((Point) first).getDate(), ((Point) second).getDate());
    }
}
