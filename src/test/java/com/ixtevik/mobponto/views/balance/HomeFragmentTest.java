/*
 * Tests the Home tab of MainActivity under Robolectric, against Firestore data seeded through
 * HistorySeed. Each test signs up an account and writes any extra documents or punches first. It
 * then opens the main screen with homeTab and polls with idleUntil until the asynchronous loads
 * reach the views. The click, rows and text helpers read the fragment's views; rows forces a
 * layout because RecyclerView creates row views only while laying out. The assertions check both
 * what the screen shows and what is stored in the company's points collection.
 */
package com.ixtevik.mobponto.views.balance;

import static com.ixtevik.mobponto.testing.HistorySeed.await;
import static com.ixtevik.mobponto.testing.HistorySeed.idleUntil;
import static com.ixtevik.mobponto.testing.HistorySeed.punches;
import static com.ixtevik.mobponto.testing.HistorySeed.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.data.firestore.ClockBalanceRepository;
import com.ixtevik.mobponto.models.BalanceAdjustment;
import com.ixtevik.mobponto.models.WorkDay;
import com.ixtevik.mobponto.models.WorkSchedule;
import com.ixtevik.mobponto.preferences.AppPreferences;
import com.ixtevik.mobponto.testing.ShadowGoogleApiAvailability;
import com.ixtevik.mobponto.views.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The Home tab: register punches, today's timeline and cards, the receipt of a company employee's punch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class HomeFragmentTest {
    /**
     * Robolectric's application context, through which AppPreferences reads and writes the session
     * paths the tests build Firestore paths from.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    /** The main screen of the signed-in account, on its default tab. */
    private HomeFragment homeTab() throws Exception {
        AppPreferences.setScheduleNotificationFirstTime(ctx);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment may not be in R.id.content yet when setup returns, so the lookup is polled
        // before the cast on the next line.
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof HomeFragment);
        return (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Two presses give two rows titled as the first entry and the first exit, in press order. They
     * also store two point documents under the company, each referring to this employee and
     * holding both date and localDate.
     */
    @Test
    public void theButtonRegistersPunchesThatAreListedAndStored() throws Exception {
        signUp(ctx, 2);
        HomeFragment home = homeTab();
        RecyclerView list = home.getView().findViewById(R.id.recyclerView);
        // Waiting for the adapter first means rows() below lays out a list that already has one.
        idleUntil(() -> list.getAdapter() != null);

        click(home, R.id.btnRegister);
        // Each press is waited on before the next, so the second is taken after the first is
        // listed. The points count kept in AppPreferences must also reach 2.
        idleUntil(() -> rows(list) == 1);
        click(home, R.id.btnRegister);
        idleUntil(() -> rows(list) == 2 && AppPreferences.getPointsCount(ctx) == 2);

        assertEquals("1ª entrada", text(list.getChildAt(0), R.id.title));
        assertEquals("1ª saída", text(list.getChildAt(1), R.id.title));
        // Points live in a subcollection of the company path kept in preferences, so the stored
        // count can be checked apart from the screen.
        List<DocumentSnapshot> stored = await(db.collection(AppPreferences.getCompanyReference(ctx) + "/points").get()).getDocuments();
        assertEquals(2, stored.size());
        for (DocumentSnapshot point : stored) {
            // The employee field holds a DocumentReference, so its path is compared with the
            // employee path string from preferences.
            assertEquals(AppPreferences.getEmployeeReference(ctx), ((DocumentReference) point.get("employee")).getPath());
            assertNotNull(point.get("date"));
            assertNotNull(point.get("localDate"));
        }
    }

    /**
     * With no active network, a press must only show the no-connection text in a snackbar and
     * write nothing to the points collection.
     */
    @Test
    public void offlineTheButtonOnlyShowsTheNoConnectionSnackbar() throws Exception {
        signUp(ctx, 2);
        HomeFragment home = homeTab();
        // Robolectric's ConnectivityManager shadow reports no active network from here on. The tab
        // is already built, so only the press meets the offline state.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        click(home, R.id.btnRegister);
        // The snackbar text view joins the hierarchy asynchronously, so it is polled before its
        // text is read.
        idleUntil(() -> home.getView().findViewById(R.id.snackbar_text) != null);

        assertEquals(ctx.getString(R.string.no_connection_point), text(home.getView(), R.id.snackbar_text));
        assertTrue(await(db.collection(AppPreferences.getCompanyReference(ctx) + "/points").get()).isEmpty());
    }

    /**
     * Worked numbers: punches at 08:00, 12:00, 13:00 and 18:00 today give 4h + 5h = 09:00 worked.
     * Against the 8h shift that is a day balance of 01:00, and yesterday's 30-minute adjustment
     * raises the total to 01:30.
     */
    @Test
    public void theCardsShowTheSeededDayAgainstItsShiftAndTheClockBalance() throws Exception {
        DocumentSnapshot employee = signUp(ctx, 2);
        // Every weekday becomes a 08:00-12:00 + 13:00-17:00 day, so the test does not depend on today's weekday.
        DocumentReference shiftReference = db.document(AppPreferences.getShiftReference(ctx));
        WorkSchedule shift = await(shiftReference.get()).toObject(WorkSchedule.class);
        List<WorkDay> days = new ArrayList<>(shift.getWorkDays());
        // Day offs are appended to the work days and the day-off list is emptied before the whole
        // schedule is written back.
        days.addAll(shift.getDayOffs());
        shift.setWorkDays(days);
        shift.setDayOffs(new ArrayList<>());
        await(shiftReference.set(shift));
        // A day offset of 0 (today) followed by hour and minute pairs gives four punches.
        punches(ctx, 0, 8, 0, 12, 0, 13, 0, 18, 0);
        BalanceAdjustment adjustment = new BalanceAdjustment();
        adjustment.setDate(com.ixtevik.mobponto.testing.HistorySeed.at(-1, 10, 0));
        adjustment.setMinutes(30);
        adjustment.setTotalBalanceOnly(false);
        // The adjustment names only this employee, keyed by document id; the expected total of
        // 01:30 depends on its 30 minutes being counted.
        adjustment.setEmployees(Collections.singletonMap(employee.getId(), employee.getReference()));
        new ClockBalanceRepository(ctx).save(adjustment, null);

        HomeFragment home = homeTab();
        // Polls on the total card; the day cards are then read once.
        idleUntil(() -> "01:30".equals(text(home.getView(), R.id.balanceTotal)));

        assertEquals(ctx.getString(R.string.hoursDay), text(home.getView(), R.id.label1));
        assertEquals("09:00", text(home.getView(), R.id.dayHours));
        assertEquals(ctx.getString(R.string.balanceDay), text(home.getView(), R.id.label2));
        assertEquals("01:00", text(home.getView(), R.id.balanceDay));
        assertEquals(ctx.getString(R.string.balanceTotal), text(home.getView(), R.id.label3));
    }

    /**
     * The first allocation is copied without admissionDate and written back as the only element. A
     * merge replaces the whole allocations array, so the employee keeps just this allocation. The
     * single punch must still produce one row.
     */
    @Test
    public void anAllocationWithoutAdmissionDateStillShowsTodaysPunches() throws Exception {
        DocumentSnapshot employee = signUp(ctx, 2);
        Map<String, Object> allocation = new HashMap<>((Map<String, Object>) ((List<?>) employee.get("allocations")).get(0));
        allocation.remove("admissionDate");
        await(employee.getReference().set(Collections.singletonMap("allocations", Collections.singletonList(allocation)), SetOptions.merge()));
        punches(ctx, 0, 8, 0);

        HomeFragment home = homeTab();
        RecyclerView list = home.getView().findViewById(R.id.recyclerView);
        idleUntil(() -> rows(list) == 1);
    }

    /**
     * Role 0 signs up a company employee. Tapping the punch row opens a bottom sheet tagged
     * employeeBottomSheet that shows the employee's name and PIS, the punch time, the company's
     * name, CNPJ and address, and the point document id.
     */
    @Test
    public void tappingAPunchOfACompanyEmployeeShowsItsReceipt() throws Exception {
        DocumentSnapshot employee = signUp(ctx, 0);
        await(employee.getReference().set(Collections.singletonMap("documentation", Collections.singletonMap("pis", "123.45678.90-1")), SetOptions.merge()));
        Map<String, Object> company = new HashMap<>();
        company.put("cnpj", "12.345.678/0001-90");
        Map<String, Object> address = new HashMap<>();
        address.put("address1", "Rua A");
        address.put("number", "10");
        address.put("address2", "sala 2");
        company.put("address", address);
        // Merged, so the company keeps the fields written at sign-up, such as the name the receipt
        // shows.
        await(db.document(AppPreferences.getCompanyReference(ctx)).set(company, SetOptions.merge()));
        punches(ctx, 0, 8, 0);
        // Only one point exists, so the first document's id is the one the receipt must show.
        String pointId = await(db.collection(AppPreferences.getCompanyReference(ctx) + "/points").get()).getDocuments().get(0).getId();

        HomeFragment home = homeTab();
        RecyclerView list = home.getView().findViewById(R.id.recyclerView);
        idleUntil(() -> rows(list) == 1);
        list.getChildAt(0).findViewById(R.id.pointLayout).performClick();
        // The sheet is added through the fragment manager asynchronously, so its tag is polled
        // before its dialog is searched.
        idleUntil(() -> home.getFragmentManager().findFragmentByTag("employeeBottomSheet") != null);

        View sheet = ((BottomSheetDialogFragment) home.getFragmentManager().findFragmentByTag("employeeBottomSheet")).getDialog().findViewById(R.id.receiptLayout);
        assertEquals("Ana Souza", text(sheet, R.id.employeeLabel));
        assertEquals("123.45678.90-1", text(sheet, R.id.employeePis));
        assertTrue(text(sheet, R.id.employeeDatePoint).endsWith(" 08:00:00"));
        assertEquals("Minha empresa", text(sheet, R.id.companyLabel));
        assertEquals("12.345.678/0001-90", text(sheet, R.id.companyCnpj));
        // The address parts address1, number and address2 are joined in that order, separated by a
        // comma and a space.
        assertEquals("Rua A, 10, sala 2", text(sheet, R.id.companyAddress));
        assertEquals(pointId, text(sheet, R.id.idValue));
    }

    private static void click(HomeFragment home, int id) {
        home.getView().findViewById(id).performClick();
    }

    // Lays the list out so its rows exist, and counts them.
    private static int rows(RecyclerView list) {
        // EXACTLY 1080x1920 gives a fixed viewport. Only rows that fit in it are created and
        // counted, which covers the one or two rows used here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildCount();
    }

    private static String text(View view, int id) {
        TextView textView = view.findViewById(id);
        // Returns null instead of failing when the view is absent, so polling predicates that
        // compare a fixed string with this value simply stay false.
        return textView == null ? null : textView.getText().toString();
    }
}
