package com.ixtevik.mobponto.workers;

import b.a.h;

import com.google.android.gms.f.c_2;
import com.google.android.gms.f.j;
import com.ixtevik.mobponto.models.EmployeeRecord;

import java.util.Comparator;
import java.util.List;

/**
 * Returns a sorted copy of the allocations, newest admission first, and passes on null for no
 * allocations.
 */
final class AdmissionSorter<TResult, TContinuationResult> implements c_2<TResult, TContinuationResult> {
	public static final AdmissionSorter INSTANCE = new AdmissionSorter<>();

	public final List<EmployeeRecord> sortByAdmissionDate(j<List<EmployeeRecord>> task) {
		List<EmployeeRecord> allocations = task.d();
		if (allocations != null) {
			return h.a((Iterable) allocations, (Comparator) new AdmissionDateComparator());
		}
		return null;
	}

	@Override
	public Object a(j task) {
		return sortByAdmissionDate(task);
	}
}
