package com.ixtevik.mobponto.workers;

import com.google.android.gms.f.c_2;
import com.google.android.gms.f.j;
import com.google.firebase.firestore.DocumentSnapshot;
import com.ixtevik.mobponto.models.Employee;

/**
 * Converts a fetched employee document to an Employee, or null when the snapshot is absent.
 */
final class EmployeeDocumentMapper<TResult, TContinuationResult> implements c_2<TResult, TContinuationResult> {
	public static final EmployeeDocumentMapper INSTANCE = new EmployeeDocumentMapper<>();

	public final Employee toEmployee(j<DocumentSnapshot> task) {
		DocumentSnapshot snapshot = task.d();
		if (snapshot != null) {
			return snapshot.toObject(Employee.class);
		}
		return null;
	}

	@Override
	public Object a(j task) {
		return toEmployee(task);
	}
}
