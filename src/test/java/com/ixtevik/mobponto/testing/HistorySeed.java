/*
 * Test helpers that build a signed-up account through the app's own CompanyRepository and other
 * repositories, store its session in AppPreferences, and drive Robolectric's main looper until
 * asynchronous work settles. idleUntil is the base wait, and await uses it for each task, so every
 * sign-up waits through it. idle instead runs a fixed number of rounds for calls that hand back
 * nothing to wait on. Sign-up clears the store, the auth state and the preferences first, so each
 * test starts empty.
 */
package com.ixtevik.mobponto.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.ixtevik.mobponto.data.firestore.CompanyRepository;
import com.ixtevik.mobponto.data.firestore.PointRepository;
import com.ixtevik.mobponto.models.Point;
import com.ixtevik.mobponto.preferences.AppPreferences;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Seeds the in-memory stand-ins the way the app does (sign-up setup batch, then its repositories). */
public final class HistorySeed {
    /**
     * No instances; every member is static.
     */
    private HistorySeed() { }

    /** Runs the main looper until the condition holds (background work such as AsyncTask included). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Up to 300 rounds, each advancing the looper 20 ms and then sleeping 10 ms of real time
        // so background threads can finish. The condition is checked after each idle, never before
        // the first, and an exception from it propagates.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            Thread.sleep(10);
        }
        // Reached after about 6 s of looper time without the condition holding.
        throw new AssertionError("condition not reached");
    }

    public static void idle() {
        // Five rounds of 20 ms, 100 ms of looper time, with no condition and no real sleep.
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Live listeners the stand-in store holds. */
    public static int liveListeners() throws Exception {
        // Reads the private watches list of the FirebaseFirestore singleton by reflection; a
        // missing field throws NoSuchFieldException.
        Field watches = FirebaseFirestore.class.getDeclaredField("watches");
        watches.setAccessible(true);
        return ((List<?>) watches.get(FirebaseFirestore.getInstance())).size();
    }

    public static <T> T await(Task<T> task) throws Exception {
        idleUntil(task::isComplete);
        // A failed task makes getResult throw rather than return.
        return task.getResult();
    }

    /** As signUpOnCleanStore, with no national holidays, so that balances do not depend on the day the tests run. */
    public static DocumentSnapshot signUp(Context context, int role) throws Exception {
        DocumentSnapshot employee = signUpOnCleanStore(context, role);
        // Written after sign-up and without merge, leaving only an empty "brasil" list in
        // config/holidays.
        await(FirebaseFirestore.getInstance().document("config/holidays").set(Collections.singletonMap("brasil", Collections.emptyList())));
        return employee;
    }

    /** A new account set up by CompanyRepository.createCompanySetupBatch (what sign-up commits), with its session stored. */
    public static DocumentSnapshot signUpOnCleanStore(Context context, int role) throws Exception {
        // Clears the store, the auth state and the preferences, so the query below finds only the
        // account made here.
        FirebaseFirestore.clearForTests();
        FirebaseAuth.resetForTesting();
        AppPreferences.clearAll(context);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        await(new CompanyRepository(context).createCompanySetupBatch("u1", "Ana Souza", "ana@exemplo.com.br", role).commit());
        // Roles 0, 1 and 4 use the shared employees collection and the others the self-managed
        // one, as AppPreferencesTest expects.
        String employees = role == 0 || role == 1 || role == 4 ? "employees" : "selfManagedEmployees";
        QuerySnapshot found = await(db.collection(employees).get());
        // Takes the first document; an empty collection throws IndexOutOfBoundsException.
        DocumentSnapshot employee = found.getDocuments().get(0);
        AppPreferences.setUserReference(context, "users/u1");
        AppPreferences.setCompanyReference(context, ((DocumentReference) employee.get("company")).getPath());
        AppPreferences.setEmployeeReference(context, employee.getReference().getPath());
        AppPreferences.setEmployeeRole(context, role);
        // The shift reference comes from the first allocation in the employee's allocations list.
        Map<?, ?> allocation = (Map<?, ?>) ((List<?>) employee.get("allocations")).get(0);
        AppPreferences.setShiftReference(context, ((DocumentReference) allocation.get("shift")).getPath());
        AppPreferences.setTutorialCompleted(context);
        return employee;
    }

    /** A company employee's account (role 0) with one admin rule (role 1) that requests go to. */
    public static void signUpWithAdmin(Context context) throws Exception {
        signUp(context, 0);
        com.ixtevik.mobponto.models.Rule admin = new com.ixtevik.mobponto.models.Rule();
        admin.setId("admin1");
        admin.setRole(1);
        // Its result is not kept, so idle gives the write its rounds rather than await.
        new com.ixtevik.mobponto.data.firestore.RulesRepository(context).saveRule(admin);
        idle();
    }

    /**
     * Today moved by dayOffset days, with Calendar rolling over month ends, at the given hour and
     * minute. Seconds and milliseconds are zeroed so equal arguments give equal Dates: at(-1, 8,
     * 0) is yesterday at 08:00.
     */
    public static Date at(int dayOffset, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /** Saves punches through PointRepository, as the app does. */
    public static void punches(Context context, int dayOffset, int... hoursAndMinutes) throws Exception {
        PointRepository repository = new PointRepository(context);
        // Arguments come in hour, minute pairs: punches(context, 0, 8, 0, 12, 0) saves 08:00 and
        // 12:00 today; an odd count throws at the last hour.
        for (int i = 0; i < hoursAndMinutes.length; i += 2) {
            Point point = new Point();
            point.setDate(at(dayOffset, hoursAndMinutes[i], hoursAndMinutes[i + 1]));
            repository.savePoint(point);
        }
        // One idle after all saves, not one per save.
        idle();
    }

    /** Hosts a fragment in a plain AppCompatActivity, as a tab would. */
    public static <F extends Fragment> F host(F fragment) throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once; idle then lets its asynchronous loading run.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return fragment;
    }
}
