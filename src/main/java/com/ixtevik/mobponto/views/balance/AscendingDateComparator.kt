package com.ixtevik.mobponto.views.balance

import com.ixtevik.mobponto.models.Point

/**
 * A Comparator that orders [Point] items from oldest to newest by date.
 */
class AscendingDateComparator<T> : Comparator<T> {
    /**
     * The cast means every element must be a Point; any other type throws ClassCastException.
     * compareValues sorts a null date before any non-null one.
     */
    override fun compare(o1: T, o2: T): Int =
        compareValues((o1 as Point).date, (o2 as Point).date)
}
