/*
 * Drives AuthManager's sign-in and invited sign-up through to the stored preferences and the
 * written documents. It also checks that repositories answer their callbacks when reads are
 * denied, that snapshot listeners stop, and where the punch query's day bounds fall. Before each
 * test the Firestore, the Auth and the preferences are cleared. Each test then seeds documents
 * with the map helper and calls idle so that queued callbacks run on the main looper before its
 * asserts. Outcome records which ResultListener callback fired and with what message.
 */
package com.ixtevik.mobponto.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.Switch;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.auth.AuthManager;
import com.ixtevik.mobponto.auth.ResultListener;
import com.ixtevik.mobponto.data.firestore.ClockBalanceRepository;
import com.ixtevik.mobponto.data.firestore.EmployeeRepository;
import com.ixtevik.mobponto.data.firestore.FirestoreRepository;
import com.ixtevik.mobponto.data.firestore.PointRepository;
import com.ixtevik.mobponto.helpers.CalendarUtils;
import com.ixtevik.mobponto.models.BalanceAdjustment;
import com.ixtevik.mobponto.models.Employee;
import com.ixtevik.mobponto.models.Point;
import com.ixtevik.mobponto.preferences.AppPreferences;
import com.ixtevik.mobponto.testing.HistorySeed;
import com.ixtevik.mobponto.views.activities.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/** AuthManager's jobs that no screen test drives to the end, the repositories' answers and listeners, and the punch query's bounds, on the in-memory Firestore and Auth. */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * The employee document most tests seed and compare against. Read-back references are checked
     * with assertEquals against it, so references with the same path must compare equal.
     */
    private final DocumentReference e1 = db.document("employees/e1");

    @Before
    public void reset() {
        // All three stores are wiped so that no document, signed-in user or stored reference
        // carries over from one test to the next.
        FirebaseFirestore.clearForTests();
        FirebaseAuth.resetForTesting();
        AppPreferences.clearAll(ctx);
    }

    @Test
    public void signInStoresTheJobThatTheUsersConfigurationNames() {
        // account leaves no user signed in, so signIn itself has to sign in with the email and
        // password.
        account("ana@x.com");
        AppPreferences.syncForRole(1);
        e1.set(map("name", "Ana", "company", db.document("companies/c1"), "rule", db.document("companies/c1/rules/u1"),
                "allocations", Collections.singletonList(map("shift", db.document("companies/c1/shifts/s1")))));
        // jobs lists two employees. currentEmployee 1 picks the second, e1, which is the only one
        // seeded. The asserts below expect its path and its first allocation's shift to be stored.
        db.document("users/u1").set(map("email", "ana@x.com", "jobs", Arrays.asList(db.document("employees/e0"), e1),
                "configuration", map("currentEmployee", 1L)));
        idle();
        Outcome out = new Outcome();
        new AuthManager(activity()).signIn("ana@x.com", "secret1", out);
        idle();
        assertTrue(out.error, out.ok);
        assertEquals("users/u1", AppPreferences.getUserReference(ctx));
        assertEquals("employees/e1", AppPreferences.getEmployeeReference(ctx));
        assertEquals("companies/c1/shifts/s1", AppPreferences.getShiftReference(ctx));
    }

    @Test
    public void invitedEmployeeSignsUpAndGetsTheJobLinked() {
        AppPreferences.syncForRole(1);
        DocumentReference oldRule = db.document("companies/c1/rules/r0");
        db.document("companies/c1").set(map("name", "Loja"));
        oldRule.set(map("role", 0L));
        // The employee starts out with rule r0. After the invited sign-up the rule must point to a
        // document named by the new account's uid, r0 must be gone, and the user's jobs must list
        // only e1.
        e1.set(map("name", "Bia", "rule", oldRule, "company", db.document("companies/c1"),
                "allocations", Collections.singletonList(map("shift", db.document("companies/c1/shifts/s1")))));
        idle();
        Outcome out = new Outcome();
        new AuthManager(activity()).signInAndLoadEmployee("e1", "bia@x.com", "secret1", out);
        idle();
        assertTrue(out.error, out.ok);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(Collections.singletonList(e1), doc("users/" + uid).get("jobs"));
        assertEquals(db.document("companies/c1/rules/" + uid), doc("employees/e1").get("rule"));
        assertFalse(doc("companies/c1/rules/r0").exists());
        assertEquals("employees/e1", AppPreferences.getEmployeeReference(ctx));
        assertEquals("companies/c1", AppPreferences.getCompanyReference(ctx));
        assertEquals("companies/c1/shifts/s1", AppPreferences.getShiftReference(ctx));
    }

    @Test
    public void invitedSignUpWithoutAnInvitationIdReportsAnError() {
        Outcome out = new Outcome();
        // A null invitation id must end in onError with the default error text, never in
        // onSuccess.
        new AuthManager(activity()).signInAndLoadEmployee(null, "bia@x.com", "secret1", out);
        idle();
        assertFalse(out.ok);
        assertEquals(ctx.getString(R.string.error_default), out.error);
    }

    /** No user document for the email, a stored job index past the user's jobs, a users read the server denies: each answers with an error. */
    @Test
    public void signInWithoutTheAccountsEmployeeReportsAnError() {
        account("ana@x.com");
        AppPreferences.syncForRole(1);
        Outcome noUser = new Outcome();
        new AuthManager(activity()).signIn("ana@x.com", "secret1", noUser);
        idle();
        assertEquals(ctx.getString(R.string.error_default), noUser.error);

        // jobs has one entry, but currentEmployee 1 points past it (index 1 of a one-entry list).
        // Sign-in must report an error here rather than succeed.
        db.document("users/u1").set(map("email", "ana@x.com", "jobs", Collections.singletonList(e1), "configuration", map("currentEmployee", 1L)));
        idle();
        Outcome noJob = new Outcome();
        new AuthManager(activity()).signIn("ana@x.com", "secret1", noJob);
        idle();
        assertFalse(noJob.ok);
        assertEquals(ctx.getString(R.string.error_default), noJob.error);

        // The user document now exists, so this third error comes from the denied read of users.
        FirebaseFirestore.denyForTests("users");
        Outcome usersDenied = new Outcome();
        new AuthManager(activity()).signIn("ana@x.com", "secret1", usersDenied);
        idle();
        assertEquals(ctx.getString(R.string.error_default), usersDenied.error);
    }

    @Test
    public void companyEmployeesSignInReportsAFailedProfileWrite() {
        String uid = account("ana@x.com");
        AppPreferences.syncForRole(0);
        e1.set(map("name", "Ana", "role", 0L, "company", db.document("companies/c1"),
                "allocations", Collections.singletonList(map("shift", db.document("companies/c1/shifts/s1")))));
        db.document("users/u1").set(map("email", "ana@x.com", "jobs", Collections.singletonList(e1)));
        idle();
        // Only the account's own users document is denied. users/u1 stays readable, so sign-in
        // gets far enough to try writing the profile, and must then report the default error.
        FirebaseFirestore.denyForTests("users/" + uid);
        Outcome out = new Outcome();
        new AuthManager(activity()).signIn("ana@x.com", "secret1", out);
        idle();
        assertFalse(out.ok);
        assertEquals(ctx.getString(R.string.error_default), out.error);
    }

    /** Reads the server's rules deny: the clock balances answer null, the admins lookup no one. */
    @Test
    public void deniedReadsStillAnswerTheirCallbacks() {
        AppPreferences.setCompanyReference(ctx, "companies/c1");
        FirebaseFirestore.denyForTests("companies/c1");
        ClockBalanceRepository balances = new ClockBalanceRepository(ctx);
        List<List<BalanceAdjustment>> got = new ArrayList<>();
        // got::add keeps every value the callback receives. The assert expects one call with null.
        balances.fetchByQuery(balances.getCollectionReference().whereEqualTo("employees.e1", e1), got::add);
        List<Map<String, ? extends DocumentReference>> admins = new ArrayList<>();
        // The callback is a Kotlin function type, so the lambda has to return Unit.INSTANCE.
        new FirestoreRepository().loadUsersByRole(ctx, found -> {
            admins.add(found);
            return Unit.INSTANCE;
        });
        idle();
        assertEquals(Collections.singletonList(null), got);
        // Exactly one answer, an empty map, for the denied admins lookup.
        assertEquals(Collections.singletonList(Collections.emptyMap()), admins);
    }

    @Test
    public void aNewEmployeeSavedTwiceIsOneDocument() {
        EmployeeRepository repository = new EmployeeRepository();
        Employee employee = new Employee();
        employee.setName("Ana");
        repository.save(employee);
        idle();
        employee.setNeedPoint(false);
        // The second save follows a change to the same object. A count of one shows it wrote to
        // the first document instead of adding another.
        repository.save(employee);
        idle();
        Task<QuerySnapshot> all = db.collection(repository.getCollectionName()).get();
        idle();
        assertEquals(1, all.getResult().size());
    }

    /** Settings stops following the employee while paused and follows it again on resume. */
    @Test
    public void settingsListensToTheEmployeeOnlyWhileResumed() throws Exception {
        // The seeded employee's reference is kept so the test can change the document while
        // Settings is paused.
        DocumentReference employee = HistorySeed.signUp(ctx, 2).getReference();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        idle();
        Switch needPoint = settings.get().findViewById(R.id.needPointSwitch);
        assertFalse(needPoint.isChecked());
        settings.pause();
        // A merge write changes only needPoint. While the activity is paused the switch must stay
        // as it was, which shows it is not listening.
        employee.set(map("needPoint", false), SetOptions.merge());
        idle();
        assertFalse(needPoint.isChecked());
        settings.resume();
        idle();
        // After resume the switch picks up the merged value, so the listener was attached again
        // and delivered the current document.
        assertTrue(needPoint.isChecked());
    }

    @Test
    public void liveSnapshotListenersCanBeRemoved() {
        AppPreferences.setCompanyReference(ctx, "companies/c1");
        AppPreferences.setEmployeeReference(ctx, "employees/e1");
        PointRepository repository = new PointRepository(ctx);
        Calendar day = new GregorianCalendar(2024, Calendar.MARCH, 14, 8, 0);
        List<List<Point>> got = new ArrayList<>();
        ListenerRegistration registration = repository.fetchPointsLive(
                repository.queryByDateRange(CalendarUtils.startOfDayDate(day), CalendarUtils.endOfDayDate(day)), got::add);
        idle();
        // The listener is removed before the save. got must keep only the first snapshot, and a
        // second entry would mean the removal did not stop it.
        registration.remove();
        Point point = new Point();
        point.setDate(day.getTime());
        repository.savePoint(point);
        idle();
        assertEquals(1, got.size());
    }

    /** The day range ends at its last millisecond, and another employee's punches are left out. */
    @Test
    public void punchesAreSavedAndFetchedByDayRange() {
        AppPreferences.setCompanyReference(ctx, "companies/c1");
        AppPreferences.setEmployeeReference(ctx, "employees/e1");
        PointRepository repository = new PointRepository(ctx);
        Calendar day = new GregorianCalendar(2024, Calendar.MARCH, 14, 8, 0);
        Calendar lastSecond = new GregorianCalendar(2024, Calendar.MARCH, 14, 23, 59, 59);
        // 23:59:59.500 on the 14th must fall inside the range, so endOfDayDate has to reach the
        // day's last millisecond. A bound at 23:59:59.000 would leave this punch out.
        lastSecond.set(Calendar.MILLISECOND, 500);
        Calendar nextDay = new GregorianCalendar(2024, Calendar.MARCH, 15, 8, 0);
        for (Calendar at : Arrays.asList(day, lastSecond, nextDay)) {
            Point point = new Point();
            point.setDate(at.getTime());
            repository.savePointWithCallback(point, saved -> assertTrue(saved));
        }
        // This punch is on the same day and in the same collection but belongs to e2, so the query
        // must filter by employee as well as by date.
        db.collection("companies/c1/points").document().set(map("employee", db.document("employees/e2"), "date", day.getTime()));
        idle();
        List<List<Point>> got = new ArrayList<>();
        repository.fetchPoints(repository.queryByDateRange(CalendarUtils.startOfDayDate(day), CalendarUtils.endOfDayDate(day)), got::add);
        idle();
        // The two punches are 08:00 and 23:59:59.500. The next day's punch and e2's punch are left
        // out.
        assertEquals(2, got.get(0).size());
        for (Point p : got.get(0)) {
            assertEquals(e1, p.getEmployee());
            Calendar at = Calendar.getInstance();
            at.setTime(p.getDate());
            assertEquals(14, at.get(Calendar.DAY_OF_MONTH));
        }
    }

    private static String account(String email) {
        // Creating the user signs it in. The uid is read before signing out, so callers get the
        // account's id with nobody signed in.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseAuth.getInstance().signOut();
        return uid;
    }

    private static Activity activity() {
        // A plain set-up Activity is enough to host AuthManager.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        // Twenty passes let callbacks that queue further work run to the end. A single pass could
        // leave chained tasks still pending.
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    private DocumentSnapshot doc(String path) {
        // The task completes only when the looper runs, so idle has to come before getResult.
        Task<DocumentSnapshot> task = db.document(path).get();
        idle();
        return task.getResult();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new HashMap<>();
        // Arguments are read as key and value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException, a key that is not a String throws ClassCastException,
        // and a repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /**
     * ok stays false and error stays null until a callback fires. assertTrue(out.error, out.ok)
     * shows the error message when a test fails.
     */
    private static final class Outcome implements ResultListener {
        boolean ok;
        String error;

        @Override
        public void onSuccess() {
            ok = true;
        }

        @Override
        public void onError(String message) {
            error = message;
        }
    }
}
