package com.ixtevik.mobponto.views.balance

import com.ixtevik.mobponto.models.Point

// Orders points by date, newest first.
class PointDateDescComparator<T> : Comparator<T> {
    /**
     * Casts both arguments to Point, so any other element type throws ClassCastException; null
     * dates sort before non-null under compareValues.
     */
    override fun compare(first: T, second: T): Int {
        return compareValues((second as Point).date, (first as Point).date)
    }

}
