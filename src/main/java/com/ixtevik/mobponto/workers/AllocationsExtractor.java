package com.ixtevik.mobponto.workers;

import com.google.android.gms.f.c_2;
import com.google.android.gms.f.j;
import com.ixtevik.mobponto.models.Employee;
import com.ixtevik.mobponto.models.EmployeeRecord;

import java.util.List;

/**
 * Passes on the employee's allocations, or null when there is no employee.
 */
final class AllocationsExtractor<TResult, TContinuationResult> implements c_2<TResult, TContinuationResult> {
	public static final AllocationsExtractor INSTANCE = new AllocationsExtractor<>();

	public final List<EmployeeRecord> extractAllocations(j<Employee> task) {
		Employee employee = task.d();
		return employee != null ? employee.getAllocations() : null;
	}

	@Override
	public Object a(j task) {
		return extractAllocations(task);
	}
}
