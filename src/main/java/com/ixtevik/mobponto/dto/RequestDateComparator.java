/*
 * Orders PointAdjustmentRecord and AllowanceNotice objects by their getDate values, newest first,
 * so both kinds can share one sorted list.
 */
package com.ixtevik.mobponto.dto;

import com.ixtevik.mobponto.models.AllowanceNotice;
import com.ixtevik.mobponto.models.PointAdjustmentRecord;

import java.util.Comparator;

public final class RequestDateComparator<T> implements Comparator<T> {

    @Override
    public int compare(T first, T second) {

        // Objects of any other type get Boolean false as their key.
        Comparable date1 = (Comparable) (first instanceof PointAdjustmentRecord ? ((PointAdjustmentRecord) first).getDate() : (first instanceof AllowanceNotice ? ((AllowanceNotice) first).getDate() : Boolean.valueOf(false)));

        // Passing the keys to compareValues reversed gives descending order, and because
        // compareValues ranks null below everything, items with a null date sort last.
        Comparable date2 = (Comparable) (second instanceof PointAdjustmentRecord ? ((PointAdjustmentRecord) second).getDate() : (second instanceof AllowanceNotice ? ((AllowanceNotice) second).getDate() : Boolean.valueOf(false)));
        // Newest first, as the requests tab lists them.
        return kotlin.comparisons.ComparisonsKt.compareValues(date2, date1);
    }

    public RequestDateComparator() {
    }
}
