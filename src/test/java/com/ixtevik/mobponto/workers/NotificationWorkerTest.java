/*
 * Robolectric tests for the punch reminders, run through a test WorkManager from
 * WorkManagerTesting. The first test enqueues NotificationWorker with NotificationScheduler's
 * input and checks the posted notification, then checks for a FAILED run with nothing posted once
 * notifications are off. The second moves the default time zone to about 02:00 and makes today the
 * shift's only work day. It then runs DailyNotificationWorker and compares the four reminders it
 * enqueues with that day's times.
 */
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

import com.google.firebase.firestore.FirebaseFirestore;
import com.ixtevik.mobponto.data.firestore.ShiftRepository;
import com.ixtevik.mobponto.models.WorkDay;
import com.ixtevik.mobponto.models.WorkSchedule;
import com.ixtevik.mobponto.preferences.AppPreferences;
import com.ixtevik.mobponto.reminder.PunchType;
import com.ixtevik.mobponto.testing.HistorySeed;
import com.ixtevik.mobponto.testing.WorkManagerTesting;
import com.ixtevik.mobponto.views.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class NotificationWorkerTest {

    /** Runs the reminder NotificationScheduler plans for a break start (index 1, time "12:00"). */
    private static WorkInfo.State runBreakStartReminder(WorkManagerImpl workManager) throws Exception {
        // The worker reads the punch code under "index" and the time text under "time".
        // START_BREAK's code is used so the notification id below can be derived from it.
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
        // The notification id is the punch code times 3000, so a break start with code 1 is posted
        // under id 3000.
        Notification shown = shadowOf(manager).getNotification(PunchType.START_BREAK.getCode() * 3000);
        assertEquals(PunchType.START_BREAK.getTitle(), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(PunchType.START_BREAK.getMessage(), shown.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

        // Clearing the first notification lets the emptiness check below reflect only the second
        // run.
        manager.cancelAll();
        AppPreferences.setShowNotifications(context, false);
        assertEquals(WorkInfo.State.FAILED, runBreakStartReminder(workManager));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void theDailyRunPlansThatDaysRemindersFromThatDaysShift() throws Exception {
        // The default zone is process-wide, so it is saved here and restored in the finally block
        // to keep other tests unaffected.
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is now about 02:00, as just after the daily run's midnight.
        int offset = Math.floorMod(2 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY), 24);
        // The offset makes the local hour 02:00. At 15:00 UTC, floorMod(2 - 15, 24) = 11 gives
        // GMT+11:00. At 10:00 UTC the result 16 exceeds 12 and becomes -8, giving GMT-08:00. Every
        // shift time from 08:00 on is then still ahead on the same date.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
        try {
            Context context = RuntimeEnvironment.getApplication();
            HistorySeed.signUp(context, 2);
            WorkManagerImpl workManager = WorkManagerTesting.init(context);
            // Only today is a work day: 08:00-12:00 and 13:00-17:00, ending at 23:59.
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            WorkSchedule shift = HistorySeed.await(db.document(AppPreferences.getShiftReference(context)).get()).toObject(WorkSchedule.class);
            shift.setId(db.document(AppPreferences.getShiftReference(context)).getId());
            WorkDay today = shift.getWorkDays().get(0);
            // Reusing the first work day with today's weekday makes today the only work day,
            // whatever day the test runs on.
            today.setWeekDay(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
            shift.setWorkDays(Collections.singletonList(today));
            new ShiftRepository(context).saveShift(shift);
            // Lets the saved shift be written before the daily worker reads it.
            HistorySeed.idle();

            workManager.enqueue(new OneTimeWorkRequest.Builder(DailyNotificationWorker.class).build());
            HistorySeed.idleUntil(() -> WorkManagerTesting.pending(workManager, "TAG_NOTIFICATION_POINT", true).size() == 4);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Set<String> planned = new TreeSet<>();
            for (androidx.work.impl.model.WorkSpec spec : WorkManagerTesting.pending(workManager, "TAG_NOTIFICATION_POINT", true)) {
                // Each entry joins the scheduled run time (periodStartTime plus initialDelay,
                // formatted in the shifted zone) with the input index and time. For the break
                // start this gives day + " 12:00 1 12:00". The TreeSet makes the comparison
                // independent of enqueue order.
                planned.add(format.format(spec.periodStartTime + spec.initialDelay) + " " + spec.input.getInt("index", -1) + " " + spec.input.getString("time"));
            }
            // Formatted in the same shifted zone, so it matches the date of the planned run times.
            String day = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
            // Each reminder carries its punch (start, break start, break end, end) and time, as NotificationScheduler's do.
            assertEquals(new TreeSet<>(Arrays.asList(day + " 08:00 0 08:00", day + " 12:00 1 12:00", day + " 13:00 2 13:00", day + " 17:00 3 17:00")), planned);
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
