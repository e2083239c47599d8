/*
 * Tasks continuation that maps the fetched shift snapshot into a WorkSchedule, or to null when
 * there is no snapshot. For null, the worker's success listener cancels earlier reminders but
 * schedules none.
 */
package com.ixtevik.mobponto.workers;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.ixtevik.mobponto.models.WorkSchedule;

final class WorkScheduleMapper<TResult, TContinuationResult> implements Continuation<TResult, TContinuationResult> {
	public static final WorkScheduleMapper INSTANCE = new WorkScheduleMapper<>();

	public final WorkSchedule toWorkSchedule(Task<DocumentSnapshot> task) {
		DocumentSnapshot snapshot = task.getResult();
		if (snapshot != null) {
			return snapshot.toObject(WorkSchedule.class);
		}
		return null;
	}

	@Override
	public Object then(Task task) {
		return toWorkSchedule(task);
	}
}
