/*
 * Tasks continuation that returns the shift document reference of the selected allocation. It
 * returns null when no allocation was found, and the worker's next step turns that null into a
 * failure.
 */
package com.ixtevik.mobponto.workers;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.ixtevik.mobponto.models.EmployeeRecord;

final class ShiftExtractor<TResult, TContinuationResult> implements Continuation<TResult, TContinuationResult> {
	public static final ShiftExtractor INSTANCE = new ShiftExtractor<>();

	public final DocumentReference extractShift(Task<EmployeeRecord> task) {
		EmployeeRecord employeeRecord = task.getResult();
		if (employeeRecord != null) {
			return employeeRecord.getShift();
		}
		return null;
	}

	@Override
	public Object then(Task task) {
		return extractShift(task);
	}
}
