package com.ixtevik.mobponto.workers;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.ixtevik.mobponto.models.EmployeeRecord;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

final class ActiveAllocationFinder<TResult, TContinuationResult> implements Continuation<TResult, TContinuationResult> {
	public static final ActiveAllocationFinder INSTANCE = new ActiveAllocationFinder<>();

	// Returns the first allocation whose admission day is not after today
	public final EmployeeRecord findActiveAllocation(Task<List<EmployeeRecord>> task) {
		List<EmployeeRecord> allocations = task.getResult();
		if (allocations != null) {
			for (EmployeeRecord employeeRecord : allocations) {
				Calendar instance = Calendar.getInstance();
				// A null admission date throws here and fails the chain.
				instance.setTime(employeeRecord.getAdmissionDate());
				instance.set(Calendar.HOUR_OF_DAY, 0);
				instance.set(Calendar.MINUTE, 0);
				Calendar instance2 = Calendar.getInstance();
				instance2.set(Calendar.HOUR_OF_DAY, 0);
				instance2.set(Calendar.MINUTE, 0);
				Date time = instance.getTime();
				long time2 = time.getTime();
				Date time3 = instance2.getTime();
				if (time2 <= time3.getTime()) {
					return employeeRecord;
				}
			}
		}
		return null;
	}

	@Override
	public Object then(Task task) {
		return findActiveAllocation(task);
	}
}
