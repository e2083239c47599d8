/*
 * Comparator used to sort EmployeeRecord lists by admission date, with records that have no date
 * placed last.
 */
package com.ixtevik.mobponto.workers;

import kotlin.comparisons.ComparisonsKt;

import com.ixtevik.mobponto.models.EmployeeRecord;

import java.util.Comparator;
import java.util.Date;

// Orders allocations by admission date, newest first
public final class AdmissionDateComparator<T> implements Comparator<T> {
	@Override
	public final int compare(T first, T second) {
		// Both arguments are cast without a check, so it only works on EmployeeRecord elements.
		Date secondDate = ((EmployeeRecord) second).getAdmissionDate();
		Long firstTime = null;
		Long secondTime = secondDate != null ? Long.valueOf(secondDate.getTime()) : null;
		Date firstDate = ((EmployeeRecord) first).getAdmissionDate();
		if (firstDate != null) {
			firstTime = Long.valueOf(firstDate.getTime());
		}
		// Kotlin's compareValues ranks null below any value, and passing second before first
		// reverses the order: 10 May against 3 May gives a negative result, so 10 May comes first
		// and null dates sink to the end.
		return ComparisonsKt.compareValues(secondTime, firstTime);
	}
}
