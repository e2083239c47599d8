/*
 * Tasks continuation that pulls the allocations list out of a loaded Employee. It yields null when
 * the previous step produced no employee, so later steps can pass the null along.
 */
package com.ixtevik.mobponto.workers;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.ixtevik.mobponto.models.Employee;
import com.ixtevik.mobponto.models.EmployeeRecord;

import java.util.List;

final class AllocationsExtractor<TResult, TContinuationResult> implements Continuation<TResult, TContinuationResult> {
	public static final AllocationsExtractor INSTANCE = new AllocationsExtractor<>();

	public final List<EmployeeRecord> extractAllocations(Task<Employee> task) {
		Employee employee = task.getResult();
		return employee != null ? employee.getAllocations() : null;
	}

	@Override
	public Object then(Task task) {
		return extractAllocations(task);
	}
}
