package com.ixtevik.mobponto.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;

import com.ixtevik.mobponto.preferences.AppPreferences;
import com.ixtevik.mobponto.reminder.PunchType;
import com.ixtevik.mobponto.testing.HistorySeed;
import com.ixtevik.mobponto.testing.WorkManagerTesting;
import com.ixtevik.mobponto.views.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationWorkerTest {

    /** Runs the reminder NotificationScheduler plans for a break start (index 1, time "12:00"). */
    private static WorkInfo.State runBreakStartReminder(WorkManagerImpl workManager) throws Exception {
        Data input = new Data.Builder().putInt("index", PunchType.START_BREAK.getCode()).putString("time", "12:00").build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(NotificationWorker.class).setInputData(input).build();
        workManager.enqueue(request);
        HistorySeed.idle();
        return workManager.getWorkInfoById(request.getId()).get().getState();
    }

    @Test
    public void showsThePunchReminderOnlyWhenNotificationsAreOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WorkManagerImpl workManager = WorkManagerTesting.init(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        assertEquals(WorkInfo.State.SUCCEEDED, runBreakStartReminder(workManager));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification shown = shadowOf(manager).getNotification(PunchType.START_BREAK.getCode() * 3000);
        assertEquals(PunchType.START_BREAK.getTitle(), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(PunchType.START_BREAK.getMessage(), shown.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

        manager.cancelAll();
        AppPreferences.setShowNotifications(context, false);
        assertEquals(WorkInfo.State.FAILED, runBreakStartReminder(workManager));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
