/*
 * Checks that NotificationScheduler leaves one pending WorkManager job under "notification" for
 * each punch of the next work day still ahead, plus one "daily" worker. It also checks that
 * holidays and days without periods push that plan to a later day. The helper planned turns each
 * pending job back into a day offset from a seeded Tuesday, an index and a time, so expectations
 * read as short strings. Both tests sign up a role 2 account, whose shift the first test's
 * comments give.
 */
package com.ixtevik.mobponto.reminders;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.ixtevik.mobponto.models.CustomHoliday;
import com.ixtevik.mobponto.models.WorkSchedule;
import com.ixtevik.mobponto.preferences.AppPreferences;
import com.ixtevik.mobponto.testing.HistorySeed;
import com.ixtevik.mobponto.testing.WorkManagerTesting;
import com.ixtevik.mobponto.workers.DailyNotificationWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class NotificationSchedulerTest {

    /** A Tuesday 2 to 8 days ahead, at the given hour. */
    private static Calendar tuesdayAt(int hour) {
        // Starting two days ahead and stepping one day at a time lands on a Tuesday: from a Sunday
        // it is two days ahead, from a Monday eight. Seconds and milliseconds keep the current
        // time's values.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        while (day.get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY) day.add(Calendar.DAY_OF_MONTH, 1);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, 0);
        return day;
    }

    /** Days (offset from the seeded Tuesday) and "index time" of the reminders planned under "notification". */
    private static Set<String> planned(WorkManagerImpl workManager, Calendar tuesday) throws Exception {
        // Waits until the scheduler has left at least one pending job.
        HistorySeed.idleUntil(() -> !WorkManagerTesting.pending(workManager, "notification", false).isEmpty());
        Set<String> found = new TreeSet<>();
        for (WorkSpec spec : WorkManagerTesting.pending(workManager, "notification", false)) {
            Calendar at = Calendar.getInstance();
            // The due time is now plus the job's initial delay, so it drifts by however long the
            // test has run.
            at.setTimeInMillis(System.currentTimeMillis() + spec.initialDelay);
            // Setting the hour to the Tuesday's makes the difference whole days plus a small
            // drift, which the rounding removes: a job due Wednesday 08:00, measured from Tuesday
            // 18:00, becomes Wednesday 18:00 and gives +1.
            at.set(Calendar.HOUR_OF_DAY, tuesday.get(Calendar.HOUR_OF_DAY));
            long dayOffset = Math.round((at.getTimeInMillis() - tuesday.getTimeInMillis()) / 86_400_000.0);
            // An index missing from the input shows as -1; the TreeSet sorts the keys and merges
            // duplicates, so the comparison ignores job order.
            found.add("+" + dayOffset + " " + spec.input.getInt("index", -1) + " " + spec.input.getString("time"));
        }
        return found;
    }

    @Test
    public void plansTheShiftPunchesStillAheadAndSkipsHolidays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HistorySeed.signUp(context, 2); // default shift: Mon-Fri 08:00-12:00, 13:00-17:00, break 12:00-13:00
        WorkManagerImpl workManager = WorkManagerTesting.init(context);
        // 18:00 is after the shift's last period, so nothing is left for that Tuesday itself.
        Calendar tuesday = tuesdayAt(18);

        // After the day's end (18:00) the next work day is planned: start, break start, break end, end.
        new NotificationScheduler().scheduleDay(context, (Calendar) tuesday.clone());
        assertEquals(new TreeSet<>(Arrays.asList("+1 0 08:00", "+1 1 12:00", "+1 2 13:00", "+1 3 17:00")), planned(workManager, tuesday));
        // The daily worker is started once, to plan each day just after its midnight.
        List<WorkSpec> daily = WorkManagerTesting.pending(workManager, "daily", false);
        assertEquals(1, daily.size());
        assertEquals(DailyNotificationWorker.class.getName(), daily.get(0).workerClassName);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The daily job is due at 00:01 of the real tomorrow, independent of the seeded Tuesday.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 00:01",
                format.format(System.currentTimeMillis() + daily.get(0).initialDelay));

        // Wednesday made a company holiday: nothing that day, the reminders move to Thursday.
        Calendar wednesday = tuesdayAt(7);
        wednesday.add(Calendar.DAY_OF_MONTH, 1);
        // Merging writes only the holidays field of the company document.
        FirebaseFirestore.getInstance().document(AppPreferences.getCompanyReference(context)).set(Collections.singletonMap("holidays",
                Collections.singletonList(new CustomHoliday(wednesday.getTime(), "Feriado municipal"))), SetOptions.merge());
        // Clears the first run's jobs; the set below expects only the new four.
        new NotificationScheduler().cancelAlerts();
        new NotificationScheduler().scheduleDay(context, wednesday);
        // +2 from the Tuesday is the Thursday.
        assertEquals(new TreeSet<>(Arrays.asList("+2 0 08:00", "+2 1 12:00", "+2 2 13:00", "+2 3 17:00")), planned(workManager, tuesday));
        // Each run read the employee once: no live listener is left behind.
        assertEquals(0, HistorySeed.liveListeners());
    }

    @Test
    public void aWorkDayWithNoPeriodsMovesTheRemindersToTheNextDay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HistorySeed.signUp(context, 2);
        WorkManagerImpl workManager = WorkManagerTesting.init(context);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        WorkSchedule shift = HistorySeed.await(db.document(AppPreferences.getShiftReference(context)).get()).toObject(WorkSchedule.class);
        // Tuesday keeps its work day, but with no periods.
        shift.getWorkDayFromWeekDay(Calendar.TUESDAY).setPeriods(new ArrayList<>());
        HistorySeed.await(db.document(AppPreferences.getShiftReference(context)).set(shift));
        // 07:00 would still be before the first period if the day had any.
        Calendar tuesday = tuesdayAt(7);

        new NotificationScheduler().scheduleDay(context, (Calendar) tuesday.clone());
        // The four reminders land on the Wednesday, one day after.
        assertEquals(new TreeSet<>(Arrays.asList("+1 0 08:00", "+1 1 12:00", "+1 2 13:00", "+1 3 17:00")), planned(workManager, tuesday));
    }
}
