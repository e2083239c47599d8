package com.ixtevik.mobponto.models;

import java.util.Comparator;

/**
 * Orders points by date, exactly the same as PointDateComparatorOne.
 */
public final class PointDateComparatorTwo<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        return kotlin.comparisons.ComparisonsKt.compareValues(((Point) first).getDate(), ((Point) second).getDate());
    }
}
