/*
 * Orders items as holidays by parsing each date string with the given format and comparing the
 * parsed dates.
 */
package com.ixtevik.mobponto.views.activities

import com.ixtevik.mobponto.models.Holiday

import java.text.SimpleDateFormat
import java.util.Comparator

class HolidayDateComparator<T>(private val format: SimpleDateFormat): Comparator<T> {
    override fun compare(h1: T, h2: T): Int {
        return compareValues(format.parse((h1 as Holiday).date), format.parse((h2 as Holiday).date))
    }
}
