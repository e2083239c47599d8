package com.ixtevik.mobponto.workers;

import com.google.android.gms.f.c_2;
import com.google.android.gms.f.j;
import com.google.firebase.firestore.DocumentSnapshot;
import com.ixtevik.mobponto.models.WorkSchedule;

/**
 * Converts the fetched shift document to a WorkSchedule, or null when the snapshot is absent.
 */
final class WorkScheduleMapper<TResult, TContinuationResult> implements c_2<TResult, TContinuationResult> {
	public static final WorkScheduleMapper INSTANCE = new WorkScheduleMapper<>();

	public final WorkSchedule toWorkSchedule(j<DocumentSnapshot> task) {
		DocumentSnapshot snapshot = task.d();
		if (snapshot != null) {
			return snapshot.toObject(WorkSchedule.class);
		}
		return null;
	}

	@Override
	public Object a(j task) {
		return toWorkSchedule(task);
	}
}
