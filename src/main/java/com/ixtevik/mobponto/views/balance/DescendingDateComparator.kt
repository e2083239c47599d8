/*
 * Sorts Point items newest first by comparing d2 to d1. A null date counts as oldest, so it sorts
 * last, and a non-Point item throws ClassCastException.
 */
package com.ixtevik.mobponto.views.balance

import com.ixtevik.mobponto.models.Point

class DescendingDateComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val d1 = (o1 as Point).date
        val d2 = (o2 as Point).date
        return compareValues(d2, d1)
    }
}
