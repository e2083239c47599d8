package com.ixtevik.mobponto.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.auth.AuthManager;
import com.ixtevik.mobponto.auth.ResultListener;
import com.ixtevik.mobponto.data.firestore.ClockBalanceRepository;
import com.ixtevik.mobponto.data.firestore.CompanyRepository;
import com.ixtevik.mobponto.data.firestore.EmployeeRepository;
import com.ixtevik.mobponto.data.firestore.PointRepository;
import com.ixtevik.mobponto.data.firestore.RequestAllowanceRepository;
import com.ixtevik.mobponto.data.firestore.RequestPointAdjustmentRepository;
import com.ixtevik.mobponto.helpers.CalendarUtils;
import com.ixtevik.mobponto.models.AllowanceNotice;
import com.ixtevik.mobponto.models.BalanceAdjustment;
import com.ixtevik.mobponto.models.CustomHoliday;
import com.ixtevik.mobponto.models.Holiday;
import com.ixtevik.mobponto.models.Point;
import com.ixtevik.mobponto.models.PointAdjustmentRecord;
import com.ixtevik.mobponto.preferences.AppPreferences;
import com.ixtevik.mobponto.testing.ShadowGoogleApiAvailability;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The data layer's jobs, through the repositories and AuthManager, on the in-memory Firestore and Auth. */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private final DocumentReference e1 = db.document("employees/e1");

    @Before
    public void reset() {
        FirebaseFirestore.clearForTests();
        FirebaseAuth.resetForTesting();
        AppPreferences.clearAll(ctx);
    }

    @Test
    public void signUpCreatesThePersonalCompanySetupAndStoresTheSession() {
        Outcome out = new Outcome();
        new AuthManager(activity()).registerUser("Ana Souza", "ana@x.com", "secret1", out);
        idle();
        assertTrue(out.error, out.ok);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String company = AppPreferences.getCompanyReference(ctx);
        String employee = AppPreferences.getEmployeeReference(ctx);
        assertEquals("users/" + uid, AppPreferences.getUserReference(ctx));
        assertEquals("ana@x.com", doc("users/" + uid).get("email"));
        assertTrue(company.startsWith("personalCompanies/"));
        assertEquals("Minha empresa", doc(company).get("name"));
        assertEquals(company + "/rules/" + uid, AppPreferences.getRuleReference(ctx));
        assertEquals(2L, ((Number) doc(company + "/rules/" + uid).get("role")).longValue());
        assertTrue(employee.startsWith("selfManagedEmployees/"));
        assertEquals("Ana Souza", doc(employee).get("name"));
        assertTrue(AppPreferences.getShiftReference(ctx).startsWith(company + "/shifts/"));
        assertTrue(doc(AppPreferences.getShiftReference(ctx)).exists());
        assertEquals(1, query(db.collection(company + "/jobTitles").get()).size());
    }

    @Test
    public void signInStoresTheCurrentJobAndBadCredentialsGiveTheAppsError() {
        account("ana@x.com");
        AppPreferences.syncForRole(1);
        e1.set(map("name", "Ana", "company", db.document("companies/c1"), "rule", db.document("companies/c1/rules/u1"),
                "allocations", Collections.singletonList(map("shift", db.document("companies/c1/shifts/s1")))));
        db.document("users/u1").set(map("email", "ana@x.com", "jobs", Arrays.asList(db.document("employees/e0"), e1),
                "configuration", map("currentEmployee", 1L)));
        idle();
        Activity activity = activity();
        for (String[] login : new String[][]{{"ana@x.com", "wrong12"}, {"nobody@x.com", "secret1"}}) {
            Outcome out = new Outcome();
            new AuthManager(activity).signIn(login[0], login[1], out);
            idle();
            assertFalse(out.ok);
            assertEquals(activity.getString(R.string.error_user_password_invalid), out.error);
        }
        Outcome out = new Outcome();
        new AuthManager(activity).signIn("ana@x.com", "secret1", out);
        idle();
        assertTrue(out.error, out.ok);
        assertEquals("users/u1", AppPreferences.getUserReference(ctx));
        assertEquals("employees/e1", AppPreferences.getEmployeeReference(ctx));
        assertEquals("companies/c1/shifts/s1", AppPreferences.getShiftReference(ctx));
    }

    @Test
    @Config(shadows = ShadowGoogleApiAvailability.class)
    public void passwordResetGoesOnlyToRegisteredAddresses() {
        account("ana@x.com");
        Activity activity = activity();
        Outcome sent = new Outcome();
        Outcome unknown = new Outcome();
        new AuthManager(activity).sendPasswordResetEmail("ana@x.com", sent);
        new AuthManager(activity).sendPasswordResetEmail("nobody@x.com", unknown);
        idle();
        assertTrue(sent.ok);
        assertEquals(activity.getString(R.string.error_email_not_found), unknown.error);
    }

    @Test
    public void invitedEmployeeSignsUpAndGetsTheJobLinked() {
        AppPreferences.syncForRole(1);
        DocumentReference oldRule = db.document("companies/c1/rules/r0");
        db.document("companies/c1").set(map("name", "Loja"));
        oldRule.set(map("role", 0L));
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
    public void punchesAreSavedAndFetchedByDayRange() {
        session();
        PointRepository repository = new PointRepository(ctx);
        Calendar day = new GregorianCalendar(2024, Calendar.MARCH, 14, 8, 0);
        Calendar lastSecond = new GregorianCalendar(2024, Calendar.MARCH, 14, 23, 59, 59);
        lastSecond.set(Calendar.MILLISECOND, 500);
        Calendar nextDay = new GregorianCalendar(2024, Calendar.MARCH, 15, 8, 0);
        for (Calendar at : Arrays.asList(day, lastSecond, nextDay)) {
            Point point = new Point();
            point.setDate(at.getTime());
            repository.savePointWithCallback(point, saved -> assertTrue(saved));
        }
        db.collection("companies/c1/points").document().set(map("employee", db.document("employees/e2"), "date", day.getTime()));
        idle();
        List<List<Point>> got = new ArrayList<>();
        repository.fetchPoints(repository.queryByDateRange(CalendarUtils.startOfDayDate(day), CalendarUtils.endOfDayDate(day)), got::add);
        idle();
        assertEquals(2, got.get(0).size());
        for (Point p : got.get(0)) {
            assertEquals(e1, p.getEmployee());
            assertEquals(14, toCalendar(p).get(Calendar.DAY_OF_MONTH));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void nationalAndCustomHolidaysAreLoaded() {
        session();
        Calendar anniversary = new GregorianCalendar(2024, Calendar.JUNE, 3);
        db.document("config/holidays").set(map("brasil", Collections.singletonList(map("date", "01/01", "name", "Confraternização"))));
        db.document("companies/c1").set(map("name", "Loja", "holidays",
                Collections.singletonList(map("date", anniversary.getTime(), "name", "Aniversário da loja"))));
        idle();
        List<Map<String, Object>> got = new ArrayList<>();
        new CompanyRepository(ctx).loadHolidays(got::add);
        idle();
        assertEquals("Confraternização", ((List<Holiday>) got.get(0).get("holidays")).get(0).getName());
        CustomHoliday custom = ((List<CustomHoliday>) got.get(0).get("holidaysCustom")).get(0);
        assertEquals("Aniversário da loja", custom.getName());
        assertEquals(anniversary.getTime(), custom.getDate());
    }

    @Test
    public void requestsAreListedAndTheirAnswersMarkedViewed() {
        session();
        DocumentReference allowanceAnswer = db.document("companies/c1/requestAllowanceAnswers/a1");
        DocumentReference adjustmentAnswer = db.document("companies/c1/requestPointAdjustmentAnswers/a2");
        allowanceAnswer.set(map("viewed", false));
        adjustmentAnswer.set(map("viewed", false));
        db.document("companies/c1/requestAllowance/q1").set(map("employee", e1, "status", 1L, "requestAllowanceAnswer", allowanceAnswer));
        db.document("companies/c1/requestAllowance/q2").set(map("employee", db.document("employees/e2"), "status", 0L));
        db.document("companies/c1/requestPointAdjustment/p1").set(map("employee", e1, "status", 1L, "requestPointAdjustmentAnswer", adjustmentAnswer));
        idle();
        RequestAllowanceRepository allowances = new RequestAllowanceRepository(ctx);
        RequestPointAdjustmentRepository adjustments = new RequestPointAdjustmentRepository(ctx);
        List<List<AllowanceNotice>> gotAllowances = new ArrayList<>();
        List<List<PointAdjustmentRecord>> gotAdjustments = new ArrayList<>();
        allowances.loadAllRequests(gotAllowances::add);
        adjustments.fetchRequests(gotAdjustments::add);
        idle();
        assertEquals(1, gotAllowances.get(0).size());
        assertEquals("q1", gotAllowances.get(0).get(0).getId());
        assertEquals("p1", gotAdjustments.get(0).get(0).getId());
        allowances.processRequests(ctx, gotAllowances.get(0));
        adjustments.saveAnswers(ctx, gotAdjustments.get(0));
        idle();
        assertEquals(true, doc(allowanceAnswer.getPath()).get("viewed"));
        assertEquals(true, doc(adjustmentAnswer.getPath()).get("viewed"));
    }

    @Test
    public void clockBalancesAreFoundByEmployee() {
        session();
        db.document("companies/c1/clockBalances/b1").set(map("minutes", 30L, "employees", map("e1", e1)));
        db.document("companies/c1/clockBalances/b2").set(map("minutes", 45L, "employees", map("e2", db.document("employees/e2"))));
        idle();
        ClockBalanceRepository repository = new ClockBalanceRepository(ctx);
        List<List<BalanceAdjustment>> got = new ArrayList<>();
        repository.fetchByQuery(repository.getCollectionReference()
                .whereEqualTo(new EmployeeRepository().getCollectionName() + ".e1", e1), got::add);
        idle();
        assertEquals(1, got.get(0).size());
        assertEquals("b1", got.get(0).get(0).getId());
        assertEquals(Integer.valueOf(30), got.get(0).get(0).getMinutes());
    }

    private static void account(String email) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        idle();
        FirebaseAuth.getInstance().signOut();
    }

    private void session() {
        AppPreferences.setCompanyReference(ctx, "companies/c1");
        AppPreferences.setEmployeeReference(ctx, "employees/e1");
    }

    private static Calendar toCalendar(Point p) {
        Calendar c = Calendar.getInstance();
        c.setTime(p.getDate());
        return c;
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    private DocumentSnapshot doc(String path) {
        Task<DocumentSnapshot> task = db.document(path).get();
        idle();
        return task.getResult();
    }

    private static QuerySnapshot query(Task<QuerySnapshot> task) {
        idle();
        return task.getResult();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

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
