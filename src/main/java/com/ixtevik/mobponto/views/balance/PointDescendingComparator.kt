/*
 * Orders Point items newest first; a non-Point argument throws ClassCastException.
 */
package com.ixtevik.mobponto.views.balance

import com.ixtevik.mobponto.models.Point

class PointDescendingComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int =
        compareValues((o2 as Point).date, (o1 as Point).date)
}
