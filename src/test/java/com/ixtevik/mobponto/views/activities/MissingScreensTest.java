/*
 * Opens the allowance, clock balance, weekday shift settings, dashboard configuration and profile
 * activities with Robolectric. The tests fill fields, click menu items and check what each screen
 * writes to, or reads from, the in-memory Firestore under the company path kept in AppPreferences.
 * Each test first seeds a session with HistorySeed's signUp or signUpWithAdmin, then drives one
 * screen. Because writes land asynchronously, the tests wait with idle or idleUntil and read back
 * through await. Edit-and-delete cases rebuild the screen from an Intent whose extras come from
 * the stored document, so the delete targets that document's id.
 */
package com.ixtevik.mobponto.views.activities;

import static com.ixtevik.mobponto.testing.HistorySeed.await;
import static com.ixtevik.mobponto.testing.HistorySeed.idle;
import static com.ixtevik.mobponto.testing.HistorySeed.idleUntil;
import static com.ixtevik.mobponto.testing.HistorySeed.signUp;
import static com.ixtevik.mobponto.testing.HistorySeed.signUpWithAdmin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.models.BalanceAdjustment;
import com.ixtevik.mobponto.models.BalanceAdjustmentRecord;
import com.ixtevik.mobponto.models.ConfigurationItem;
import com.ixtevik.mobponto.models.Employee;
import com.ixtevik.mobponto.models.Justification;
import com.ixtevik.mobponto.models.WorkDay;
import com.ixtevik.mobponto.models.WorkSchedule;
import com.ixtevik.mobponto.preferences.AppPreferences;
import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The five screens of issue 9, opened with what their callers pass, on the in-memory stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MissingScreensTest {
    /**
     * The Robolectric application. It serves as the context for AppPreferences lookups and for
     * every Intent built here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    /**
     * Blocks on a query for every document of the collection under the current company path. Tests
     * use it to see what a screen stored after it finished.
     */
    private List<DocumentSnapshot> stored(String collection) throws Exception {
        return await(db.collection(AppPreferences.getCompanyReference(app) + "/" + collection).get()).getDocuments();
    }

    /**
     * Opening the field's picker and reading back the latest dialog gives the DatePickerDialog.
     * The date is set to today plus dayOffset (Calendar.add rolls over months, so offset 2 on the
     * 30th lands in the next month) and confirmed. idle then lets the date listener update the
     * label.
     */
    private static void pickDate(Activity activity, int field, int dayOffset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, dayOffset);
        activity.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Presses the positive button of the newest AlertDialog, which is the confirmation shown
     * before a delete.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /**
     * The allowance goes straight into the allowances collection for this role-2 session, unlike
     * the admin case in the next test.
     */
    @Test
    public void selfManagedAllowanceIsStoredWithOneItemPerDayAndDeletedFromItsTimelineRow() throws Exception {
        signUp(app, 2);
        AllowanceActivity activity = Robolectric.buildActivity(AllowanceActivity.class).setup().get();
        pickDate(activity, R.id.startDateLabel, 0);
        pickDate(activity, R.id.endDateLabel, 2);
        type(activity, R.id.officeHourEdit, "08:00");
        // Saving without a description is refused. clickMenuItem still returns true because the
        // item exists, but the screen stays open and nothing is stored.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_save));
        idle();
        assertFalse(activity.isFinishing());
        assertTrue(stored("allowances").isEmpty());

        type(activity, R.id.descriptionEdit, "Consulta médica");
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // The screen finishes only after its write completes, so the test polls for finishing
        // before reading the collection.
        idleUntil(activity::isFinishing);
        Justification saved = stored("allowances").get(0).toObject(Justification.class);
        assertEquals("Consulta médica", saved.getDescription());
        assertEquals(AppPreferences.getEmployeeReference(app), saved.getEmployee().getPath());
        // Today through two days later is three days inclusive, so there are three items, each
        // carrying the typed time. Index 2 is the last day.
        assertEquals(3, saved.getItems().size());
        assertEquals("08:00", saved.getItems().get(2).getTime());
        assertTrue(saved.getWithAllowance());

        // opened again as TimelineAdapter does, then deleted
        Intent row = new Intent(app, AllowanceActivity.class)
                .putExtra("description", saved.getDescription()).putExtra("startDate", saved.getStartDate())
                .putExtra("endDate", saved.getEndDate()).putExtra("repeatAllowance", (Integer) saved.getItems().size())
                .putExtra("withAllowance", saved.getWithAllowance()).putExtra("id", stored("allowances").get(0).getId())
                .putExtra("allDay", saved.getAllDay()).putExtra("time", "08:00");
        // The description field is filled from the row's extras, which shows the screen opens in
        // edit mode.
        AllowanceActivity edit = Robolectric.buildActivity(AllowanceActivity.class, row).setup().get();
        assertEquals("Consulta médica", ((TextView) edit.findViewById(R.id.descriptionEdit)).getText().toString());
        // Delete asks first. confirm() accepts the dialog, and the document is gone once the
        // screen finishes.
        assertTrue(shadowOf(edit).clickMenuItem(R.id.action_delete_alowance));
        confirm();
        idleUntil(edit::isFinishing);
        assertTrue(stored("allowances").isEmpty());
    }

    @Test
    public void companyEmployeeAllowanceIsSentToTheAdminsAsAPendingRequest() throws Exception {
        // With an admin seeded, the same save becomes a request to the admins instead of a stored
        // allowance.
        signUpWithAdmin(app);
        AllowanceActivity activity = Robolectric.buildActivity(AllowanceActivity.class).setup().get();
        type(activity, R.id.descriptionEdit, "Exame");
        pickDate(activity, R.id.startDateLabel, 1);
        pickDate(activity, R.id.endDateLabel, 1);
        type(activity, R.id.officeHourEdit, "02:30");
        ((Switch) activity.findViewById(R.id.allDay)).setChecked(true);
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        idleUntil(activity::isFinishing);

        // Nothing lands in allowances. One requestAllowance document holds status 0 and a
        // receivers map keyed by admin id with a reference to that admin's user document. Dotted
        // paths read the nested allowance fields. Firestore hands integers back as Long, hence 0L.
        assertTrue(stored("allowances").isEmpty());
        DocumentSnapshot request = stored("requestAllowance").get(0);
        assertEquals(0L, request.get("status"));
        assertEquals("users/admin1", ((DocumentReference) request.get("receivers.admin1")).getPath());
        assertEquals("Exame", request.get("allowance.description"));
        assertEquals(true, request.get("allowance.allDay"));
    }

    @Test
    public void clockBalanceIsKeyedByTheEmployeeAsHistoryQueriesItAndDeletedFromItsRow() throws Exception {
        signUp(app, 2);
        DocumentReference employee = db.document(AppPreferences.getEmployeeReference(app));
        ClockBalanceActivity activity = Robolectric.buildActivity(ClockBalanceActivity.class).setup().get();
        // Only the date is set before the first save, so the missing description keeps the screen
        // open.
        pickDate(activity, R.id.dateLabel, 0);
        ((RadioButton) activity.findViewById(R.id.minusButton)).setChecked(true);
        ((NumberPicker) activity.findViewById(R.id.numberPickerHours)).setValue(1);
        ((NumberPicker) activity.findViewById(R.id.numberPickerMinutes)).setValue(30);
        ((CheckBox) activity.findViewById(R.id.checkboxTotalBalance)).setChecked(true);
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        idle();
        assertFalse(activity.isFinishing());

        type(activity, R.id.descriptionEdit, "Compensação");
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        idleUntil(activity::isFinishing);
        // HistoryFragment's query
        List<DocumentSnapshot> found = await(db.collection(AppPreferences.getCompanyReference(app) + "/clockBalances")
                .whereEqualTo("employees." + employee.getId(), employee).get()).getDocuments();
        // The document is found through the employees map field keyed by the employee id, holding
        // the employee reference. If it were stored any other way the query would return nothing
        // and get(0) would throw.
        BalanceAdjustment saved = found.get(0).toObject(BalanceAdjustment.class);
        // The minus button with 1 hour and 30 minutes gives -(60 + 30) = -90.
        assertEquals(Integer.valueOf(-90), saved.getMinutes());
        assertTrue(saved.getTotalBalanceOnly());

        // Rebuilds the record a history row carries. The id is the document id, so the delete on
        // the reopened screen removes exactly this document.
        BalanceAdjustmentRecord record = new BalanceAdjustmentRecord();
        record.setId(found.get(0).getId());
        record.setDate(saved.getDate());
        record.setDescription(saved.getDescription());
        record.setMinutes(saved.getMinutes());
        record.setTotalBalanceOnly(true);
        record.setEmployees(employee.getId());
        ClockBalanceActivity edit = Robolectric.buildActivity(ClockBalanceActivity.class,
                new Intent(app, ClockBalanceActivity.class).putExtra("clockBalance", record)).setup().get();
        // The stored magnitude of 90 splits back into 1 hour and 30 minutes on the pickers.
        assertEquals(30, ((NumberPicker) edit.findViewById(R.id.numberPickerMinutes)).getValue());
        assertTrue(shadowOf(edit).clickMenuItem(R.id.menu_delete));
        confirm();
        idleUntil(edit::isFinishing);
        // The delete needs confirmation, then leaves the clockBalances collection empty.
        assertTrue(stored("clockBalances").isEmpty());
    }

    @Test
    public void aWeekdayOfTheShiftIsSavedBackIntoTheShift() throws Exception {
        signUp(app, 2);
        DocumentReference shiftRef = db.document(AppPreferences.getShiftReference(app));
        // Reads the seeded shift and gives it the document id, since the shift travels to the
        // screen as an extra and the save is checked against this reference.
        WorkSchedule shift = await(shiftRef.get()).toObject(WorkSchedule.class);
        shift.setId(shiftRef.getId());
        WorkDay monday = shift.getWorkDayFromWeekDay(Calendar.MONDAY);
        // what DaySettingsAdapter puts on a row tap
        Intent row = new Intent(app, SettingsDetailActivity.class).putExtra("dayOfWeek", "Segunda-feira")
                .putExtra("periods", new ArrayList<>(monday.getPeriods())).putExtra("shift", shift)
                .putExtra("weekDay", (Integer) Calendar.MONDAY).putExtra("isWorkDay", Boolean.TRUE);
        SettingsDetailActivity activity = Robolectric.buildActivity(SettingsDetailActivity.class, row).setup().get();
        // The seeded Monday starts at 08:00, and the screen shows it from the periods extra.
        assertEquals("08:00", ((TextView) activity.findViewById(R.id.firstEntryEdit)).getText().toString());
        // An empty first entry is refused synchronously, with no idle needed, and the screen stays
        // open.
        type(activity, R.id.firstEntryEdit, "");
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertFalse(activity.isFinishing());

        type(activity, R.id.firstEntryEdit, "07:00");
        type(activity, R.id.secondExitEdit, "16:00");
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // The screen finishes as soon as save is accepted, before the write lands. The wait
        // therefore polls the stored shift until Monday reads entry > exit - entry > exit with the
        // new times.
        assertTrue(activity.isFinishing());
        idleUntil(() -> await(shiftRef.get()).toObject(WorkSchedule.class).getWorkDayFromWeekDay(Calendar.MONDAY)
                .getPeriodOfWork().equals("07:00 > 12:00 - 13:00 > 16:00"));
        WorkSchedule saved = await(shiftRef.get()).toObject(WorkSchedule.class);
        // Tuesday keeps its seeded period and both day-offs survive, so only Monday was rewritten.
        assertEquals("08:00 > 12:00 - 13:00 > 17:00", saved.getWorkDayFromWeekDay(Calendar.TUESDAY).getPeriodOfWork());
        assertEquals(2, saved.getDayOffs().size());
    }

    @Test
    public void dashboardCardsAreSwitchedReorderedAndStoredOnTheEmployee() throws Exception {
        signUp(app, 2);
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        DragListView list = activity.findViewById(R.id.dragView);
        // The drag list gets its adapter only after the employee's configuration loads, so the
        // test waits for it.
        idleUntil(() -> list.getAdapter() != null);
        RecyclerView rows = list.getRecyclerView();
        // Robolectric does not lay views out on its own. Measuring and laying the RecyclerView out
        // at 1000x4000 px creates a child view for each card, so getChildAt can reach them.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
        assertEquals("Horas hoje", ((TextView) rows.getChildAt(0).findViewById(R.id.option)).getText().toString());
        ((Switch) rows.getChildAt(0).findViewById(R.id.status)).setChecked(false);
        // With only the first card switched off, save is refused and the screen stays open.
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertFalse(activity.isFinishing());

        ((Switch) rows.getChildAt(2).findViewById(R.id.status)).setChecked(true);
        // Moving position 2 to position 0 shifts the two cards above it down by one.
        list.getAdapter().changeItemPosition(2, 0); // HoursOnWeek dragged to the top
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertTrue(activity.isFinishing());
        // The screen finishes before the employee document is written, so the test waits until a
        // configuration appears on it.
        idleUntil(() -> {
            Employee employee = await(db.document(AppPreferences.getEmployeeReference(app)).get()).toObject(Employee.class);
            return employee.getConfiguration() != null;
        });
        List<ConfigurationItem> cards = await(db.document(AppPreferences.getEmployeeReference(app)).get())
                .toObject(Employee.class).getConfiguration().getHomeConfiguration();
        // The expected order follows from the move: HoursOnWeek first, then HoursOnDay and
        // DailyBalance. Their switches read true, false and true. All nine cards are stored, not
        // just the changed ones.
        assertEquals(Arrays.asList("HoursOnWeek", "HoursOnDay", "DailyBalance"),
                Arrays.asList(cards.get(0).getIdentifier(), cards.get(1).getIdentifier(), cards.get(2).getIdentifier()));
        assertEquals(Arrays.asList(true, false, true), Arrays.asList(cards.get(0).getValue(), cards.get(1).getValue(), cards.get(2).getValue()));
        assertEquals(9, cards.size());
    }

    @Test
    public void profileShowsTheStoredNameEmailJobTitleCompanyAndAdmission() throws Exception {
        signUp(app, 2);
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TextView company = activity.findViewById(R.id.companyEdit);
        // The company name arrives from a separate read, so the test waits for it and then idles
        // once more for the other fields.
        idleUntil(() -> company.getText().length() > 0);
        idle();
        assertEquals("Ana Souza", ((TextView) activity.findViewById(R.id.nameEdit)).getText().toString());
        assertEquals("ana@exemplo.com.br", ((TextView) activity.findViewById(R.id.emailEdit)).getText().toString());
        assertEquals("Preencher Cargo", ((TextView) activity.findViewById(R.id.jobTitleEdit)).getText().toString());
        assertEquals("Minha empresa", company.getText().toString());
        // Admission is the sign-up day, which is today, formatted as dd/MM/yyyy.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(Calendar.getInstance().getTime()),
                ((TextView) activity.findViewById(R.id.admissionDateEdit)).getText().toString());
    }
}
