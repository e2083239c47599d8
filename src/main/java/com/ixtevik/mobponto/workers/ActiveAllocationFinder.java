/*
 * Tasks continuation that takes an employee's allocations list and returns the first allocation
 * whose admission falls on or before today. It returns null when no allocation qualifies or the
 * list is null.
 */
package com.ixtevik.mobponto.workers;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.ixtevik.mobponto.models.EmployeeRecord;

import java.util.Calendar;
import java.util.List;

final class ActiveAllocationFinder<TResult, TContinuationResult> implements Continuation<TResult, TContinuationResult> {
	public static final ActiveAllocationFinder INSTANCE = new ActiveAllocationFinder<>();

	// Returns the first allocation whose admission day is not after today
	public final EmployeeRecord findActiveAllocation(Task<List<EmployeeRecord>> task) {
		List<EmployeeRecord> allocations = task.getResult();
		if (allocations != null) {
			// The worker's chain sorts the list newest first beforehand, so the first match is the
			// latest allocation that has already begun.
			for (EmployeeRecord employeeRecord : allocations) {
				Calendar admissionDay = Calendar.getInstance();
				admissionDay.setTime(employeeRecord.getAdmissionDate());
				// Only hour and minute are zeroed on both sides; seconds and milliseconds stay in
				// the comparison.
				admissionDay.set(Calendar.HOUR_OF_DAY, 0);
				admissionDay.set(Calendar.MINUTE, 0);
				Calendar today = Calendar.getInstance();
				today.set(Calendar.HOUR_OF_DAY, 0);
				today.set(Calendar.MINUTE, 0);
				if (admissionDay.getTime().getTime() <= today.getTime().getTime()) {
					return employeeRecord;
				}
			}
		}
		return null;
	}

	@Override
	public Object then(Task task) {
		// Untyped bridge for the Tasks API that delegates to the typed method.
		return findActiveAllocation(task);
	}
}
