/*
 * Sorts points by date for the day grouping in Point; a null date sorts before any real date.
 */
package com.ixtevik.mobponto.models;

import java.util.Comparator;

/**
 * Orders points by date.
 */
public final class PointDateComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        return kotlin.comparisons.ComparisonsKt.compareValues(((Point) first).getDate(), ((Point) second).getDate());
    }
}
