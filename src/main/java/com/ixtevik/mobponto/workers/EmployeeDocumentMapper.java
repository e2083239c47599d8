/*
 * Tasks continuation that maps the fetched employee snapshot into an Employee object, or to null
 * when there is no snapshot.
 */
package com.ixtevik.mobponto.workers;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.ixtevik.mobponto.models.Employee;

final class EmployeeDocumentMapper<TResult, TContinuationResult> implements Continuation<TResult, TContinuationResult> {
	public static final EmployeeDocumentMapper INSTANCE = new EmployeeDocumentMapper<>();

	public final Employee toEmployee(Task<DocumentSnapshot> task) {
		DocumentSnapshot snapshot = task.getResult();
		if (snapshot != null) {
			// Firestore's toObject yields null for a document that does not exist.
			return snapshot.toObject(Employee.class);
		}
		return null;
	}

	@Override
	public Object then(Task task) {
		return toEmployee(task);
	}
}
