package com.ixtevik.mobponto.workers;

import com.google.android.gms.f.c_2;
import com.google.android.gms.f.j;
import com.google.firebase.firestore.DocumentReference;
import com.ixtevik.mobponto.models.EmployeeRecord;

/**
 * Passes on the shift reference of the chosen allocation, or null when none matched.
 */
final class ShiftExtractor<TResult, TContinuationResult> implements c_2<TResult, TContinuationResult> {
	public static final ShiftExtractor INSTANCE = new ShiftExtractor<>();

	public final DocumentReference extractShift(j<EmployeeRecord> task) {
		EmployeeRecord employeeRecord = task.d();
		if (employeeRecord != null) {
			return employeeRecord.getShift();
		}
		return null;
	}

	@Override
	public Object a(j task) {
		return extractShift(task);
	}
}
