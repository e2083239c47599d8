package com.ixtevik.mobponto.workers;

import kotlin.comparisons.ComparisonsKt;

import com.ixtevik.mobponto.models.EmployeeRecord;

import java.util.Comparator;
import java.util.Date;

// Orders allocations by admission date, newest first
public final class AdmissionDateComparator<T> implements Comparator<T> {
	/**
	 * Arguments are swapped so later dates come first; a null date is handled by the compare
	 * helper rather than here.
	 */
	@Override
	public final int compare(T t, T t2) {
		Date admissionDate = ((EmployeeRecord) t2).getAdmissionDate();
		Long l = null;
		Long valueOf = admissionDate != null ? Long.valueOf(admissionDate.getTime()) : null;
		Date admissionDate2 = ((EmployeeRecord) t).getAdmissionDate();
		if (admissionDate2 != null) {
			l = Long.valueOf(admissionDate2.getTime());
		}
		return ComparisonsKt.compareValues((Comparable) valueOf, (Comparable) l);
	}
}
