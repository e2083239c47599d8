/*
 * Shows a single punch reminder when a delayed request from DailyNotificationWorker runs. When
 * notifications are turned off in preferences, doWork returns failure and does nothing else.
 * Otherwise it reads the punch code and formatted time from the input data, posts a notification
 * that opens MainActivity and records an analytics event.
 */
package com.ixtevik.mobponto.workers;

import android.content.Context;
import android.content.Intent;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ixtevik.mobponto.preferences.AppPreferences;
import com.ixtevik.mobponto.reminder.PunchType;
import com.ixtevik.mobponto.utils.Analytics;
import com.ixtevik.mobponto.utils.NotificationHelper;
import com.ixtevik.mobponto.views.activities.MainActivity;

public final class NotificationWorker extends Worker {

	public static final Companion Companion = new Companion(null);

	private final void showNotification(int id, String title, String message) {
		Intent intent = new Intent(requireContext(), MainActivity.class);
		NotificationHelper.INSTANCE.showNotification(requireContext(), id, intent, title, message);
	}

	private final void logNotification(PunchType punchType, String time) {
		Analytics analytics = Analytics.Companion.getInstance(requireContext());
		if (analytics != null) {
			analytics.logContentEvent("notification", punchType.buildMessage(time));
		}
	}

	private final Context requireContext() {
		return getApplicationContext();
	}

	public NotificationWorker(Context context, WorkerParameters workerParameters) {
		super(context, workerParameters);
	}

	@Override
	public ListenableWorker.Result doWork() {
		ListenableWorker.Result result;
		if (!AppPreferences.shouldShowNotifications(getApplicationContext())) {
			result = ListenableWorker.Result.failure();
		} else {
			// The scheduler stores PunchType.getCode() under "index", and here it is used as a
			// position in values(); a missing key yields the first constant.
			int index = getInputData().getInt("index", 0);
			String time = getInputData().getString("time");
			if (time == null) {
				time = "";
			}
			PunchType punchType = PunchType.values()[index];
			// The notification id is the index times 3000, so index 2 gives 6000 and each punch
			// type has its own id.
			showNotification(index * 3000, punchType.getTitle(), punchType.getMessage());
			logNotification(punchType, time);
			result = ListenableWorker.Result.success();
		}
		return result;
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(Object marker) {
			this();
		}
	}
}
