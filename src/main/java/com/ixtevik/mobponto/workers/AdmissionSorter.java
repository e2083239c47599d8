/*
 * Tasks continuation that turns the previous step's allocations list into a copy sorted by newest
 * admission first. It passes null through when there is no list.
 */
package com.ixtevik.mobponto.workers;

import kotlin.collections.CollectionsKt;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.ixtevik.mobponto.models.EmployeeRecord;

import java.util.List;

final class AdmissionSorter<TResult, TContinuationResult> implements Continuation<TResult, TContinuationResult> {
	public static final AdmissionSorter INSTANCE = new AdmissionSorter<>();

	public final List<EmployeeRecord> sortByAdmissionDate(Task<List<EmployeeRecord>> task) {
		List<EmployeeRecord> allocations = task.getResult();
		if (allocations != null) {
			// sortedWith returns a new, stably sorted list, so records with equal dates keep their
			// input order.
			return CollectionsKt.sortedWith(allocations, new AdmissionDateComparator());
		}
		return null;
	}

	@Override
	public Object then(Task task) {
		return sortByAdmissionDate(task);
	}
}
