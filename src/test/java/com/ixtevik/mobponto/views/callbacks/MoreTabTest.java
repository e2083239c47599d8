/*
 * Tests the More tab, MoreSettingsFragment, and the screens it opens, through Robolectric with
 * Firestore and Firebase data the tests seed directly. Host places the fragment in R.id.content,
 * so an account switch can recreate it. signUpWithRule, merge and custom seed the data. settled
 * lays out a RecyclerView once its adapter reaches an expected size, and texts, rowWith and shows
 * read what is drawn. The tests cover the menu by role, switching between two jobs, logout, shift
 * settings, and listing, registering, editing and deleting holidays, checking stored documents,
 * preferences and started intents.
 */
package com.ixtevik.mobponto.views.callbacks;

import static com.ixtevik.mobponto.testing.HistorySeed.await;
import static com.ixtevik.mobponto.testing.HistorySeed.idle;
import static com.ixtevik.mobponto.testing.HistorySeed.idleUntil;
import static com.ixtevik.mobponto.testing.HistorySeed.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.data.firestore.ShiftRepository;
import com.ixtevik.mobponto.dto.SwitchAccountDTO;
import com.ixtevik.mobponto.models.Holiday;
import com.ixtevik.mobponto.models.WorkSchedule;
import com.ixtevik.mobponto.preferences.AppPreferences;
import com.ixtevik.mobponto.views.activities.EditHolidayActivity;
import com.ixtevik.mobponto.views.activities.ListHolidaysActivity;
import com.ixtevik.mobponto.views.activities.RegisterHolidayActivity;
import com.ixtevik.mobponto.views.activities.SettingsActivity;
import com.ixtevik.mobponto.views.activities.SignInActivity;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The More tab's jobs (issue 7) through the real screens on the in-memory stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Read once per test instance; custom dates and the expected date texts are built from this
     * year.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR);

    /** Hosts the tab in the container MainActivity uses (R.id.content), so a switch can replace and recreate it. */
    public static class Host extends AppCompatActivity {
        /**
         * Only a first creation adds the fragment. On recreation the fragment manager restores the
         * one already in R.id.content, and adding again would stack a second one.
         */
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            FrameLayout content = new FrameLayout(this);
            content.setId(R.id.content);
            setContentView(content);
            if (state == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.content, new MoreSettingsFragment()).commitNow();
            }
        }
    }

    /**
     * Signs up with the given role and points the rule reference at rules/u1 under the company.
     * Returns the company path for later reads and writes.
     */
    private String signUpWithRule(int role) throws Exception {
        signUp(app, role);
        String company = AppPreferences.getCompanyReference(app);
        AppPreferences.setRuleReference(app, company + "/rules/u1");
        return company;
    }

    /**
     * Sets one field with a merge, so the document's other fields stay as they are.
     */
    private void merge(String path, String field, Object value) throws Exception {
        await(db.document(path).set(Collections.singletonMap(field, value), SetOptions.merge()));
    }

    /**
     * Waits until the adapter holds exactly count items. It then measures with an unspecified spec
     * and lays out 1000x5000, so each row view exists for texts and rowWith.
     */
    private static RecyclerView settled(RecyclerView list, int count) throws Exception {
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    /**
     * Collects the text of view id from each laid-out row, in child order; a row without that view
     * ends in a NullPointerException.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /**
     * Returns the first row whose view id shows exactly text; otherwise it fails the test, naming
     * the missing text.
     */
    private static View rowWith(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(id)).getText().toString().equals(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Depth-first search of a view tree for a TextView with exactly this text, for dialogs and
     * screens whose message views are not looked up by id.
     */
    private static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Builds a stored-holiday map dated 00:00:00 on the given zero-based month and day of this
     * year. Calendar.set leaves the current time's milliseconds in place.
     */
    private Map<String, Object> custom(int month, int day, String name) {
        Calendar date = Calendar.getInstance();
        date.set(year, month, day, 0, 0, 0);
        Map<String, Object> holiday = new HashMap<>();
        holiday.put("date", date.getTime());
        holiday.put("name", name);
        return holiday;
    }

    /**
     * Reads the company's holidays array, treating a missing field as an empty list.
     */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> storedHolidays(String company) throws Exception {
        Object holidays = await(db.document(company).get()).get("holidays");
        return holidays == null ? Collections.emptyList() : (List<Map<String, Object>>) holidays;
    }

    private static Calendar calendarOf(Object stored) {
        Calendar calendar = Calendar.getInstance();
        // A stored date may come back as a java.util.Date or as a Firestore Timestamp; both are
        // turned into a Calendar.
        calendar.setTime(stored instanceof Date ? (Date) stored : ((com.google.firebase.Timestamp) stored).toDate());
        return calendar;
    }

    private static void pickDate(View dateField, int year, int month, int day) {
        // Clicking the field opens a DatePickerDialog, taken here as the latest dialog. The month
        // is zero-based, and idle lets the date callback fill the field.
        dateField.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Role 2 gets eight items. The seventh is checked only by its ending and then removed, and the
     * other seven are compared in order. Feriados starts ListHolidaysActivity with the role as an
     * int extra, and Configurações starts SettingsActivity.
     */
    @Test
    public void theMenuFollowsTheRoleAndEachItemOpensItsScreen() throws Exception {
        signUpWithRule(2);
        AppCompatActivity activity = Robolectric.buildActivity(Host.class).setup().get();
        RecyclerView list = settled(activity.findViewById(R.id.recyclerView), 8);
        List<String> labels = texts(list, R.id.setting);
        assertTrue(labels.get(6).endsWith(" para sua empresa"));
        labels.remove(6);
        assertEquals(Arrays.asList("Perfil", "Banco de horas", "Lançar falta", "Configurações", "Feriados",
                "Configurar visualização", "Sair"), labels);
        // Once the menu is built the progress bar is gone, and the stored role is the one signed
        // up with.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(2, AppPreferences.getEmployeeRole(app));

        rowWith(list, R.id.setting, "Feriados").findViewById(R.id.settingsLayout).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call sees the
        // SettingsActivity start.
        Intent holidays = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListHolidaysActivity.class.getName(), holidays.getComponent().getClassName());
        assertEquals(2, holidays.getIntExtra("role", -1));
        rowWith(list, R.id.setting, "Configurações").findViewById(R.id.settingsLayout).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Role 0 gets five items, with Informações in place of the self-managed ones. Informações
     * opens SettingsActivity with role 0.
     */
    @Test
    public void aCompanyEmployeeSeesInformationInsteadOfTheSelfManagedItems() throws Exception {
        signUpWithRule(0);
        AppCompatActivity activity = Robolectric.buildActivity(Host.class).setup().get();
        RecyclerView list = settled(activity.findViewById(R.id.recyclerView), 5);
        assertEquals(Arrays.asList("Perfil", "Informações", "Feriados", "Configurar visualização", "Sair"), texts(list, R.id.setting));
        rowWith(list, R.id.setting, "Informações").findViewById(R.id.settingsLayout).performClick();
        Intent information = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), information.getComponent().getClassName());
        assertEquals(0, information.getIntExtra("role", -1));
    }

    /**
     * Worked example: jobs lists the first job at index 0 and employees/e2 at index 1, so choosing
     * e2 stores currentEmployee 1 in the user's configuration. The preferences then follow e2: its
     * company, the shift of its first allocation and its rule, whose role 0 gives the five-item
     * menu.
     */
    @Test
    public void aUserWithTwoJobsSwitchesAccountAndTheTabReloadsOnIt() throws Exception {
        signUpWithRule(2);
        DocumentReference firstJob = db.document(AppPreferences.getEmployeeReference(app));
        // A second company with a rule of role 0. The shift document is not written; only its path
        // is stored in the allocation.
        await(db.document("companies/c2").set(Collections.singletonMap("name", "Padaria Central")));
        await(db.document("companies/c2/rules/u1").set(Collections.singletonMap("role", 0)));
        Map<String, Object> employee = new HashMap<>();
        employee.put("name", "Ana Souza");
        employee.put("company", db.document("companies/c2"));
        employee.put("rule", db.document("companies/c2/rules/u1"));
        employee.put("allocations", Collections.singletonList(Collections.singletonMap("shift", db.document("companies/c2/shifts/s2"))));
        await(db.document("employees/e2").set(employee));
        // The jobs list on users/u1 gets both employee references, with the signed-up one first.
        merge("users/u1", "jobs", Arrays.asList(firstJob, db.document("employees/e2")));

        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        Host activity = controller.get();
        settled(activity.findViewById(R.id.recyclerView), 8);
        idle();
        // back on the tab once its menu is drawn (the stand-in answers before the first frame), the jobs are read again
        controller.pause().resume();
        idle();
        // With two jobs read, the toolbar's switch item must be visible.
        assertTrue(((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_switch).isVisible());
        chooseJob(activity, "employees/e2");

        assertEquals("employees/e2", AppPreferences.getEmployeeReference(app));
        assertEquals("companies/c2", AppPreferences.getCompanyReference(app));
        assertEquals("companies/c2/shifts/s2", AppPreferences.getShiftReference(app));
        assertEquals("companies/c2/rules/u1", AppPreferences.getRuleReference(app));
        // The configuration is written asynchronously, so it is polled before currentEmployee is
        // read. Firestore returns integers as Long, hence the Number conversion.
        idleUntil(() -> ((Map<?, ?>) await(db.document("users/u1").get()).get("configuration")) != null);
        assertEquals(1L, ((Number) ((Map<?, ?>) await(db.document("users/u1").get()).get("configuration")).get("currentEmployee")).longValue());
        // the recreated tab builds the menu of the new job's role (0)
        Host recreated = controller.get();
        RecyclerView list = settled(recreated.findViewById(R.id.recyclerView), 5);
        assertTrue(texts(list, R.id.setting).contains("Informações"));
    }

    /** Opens the account switch from the toolbar and picks the job of the given employee. */
    private static void chooseJob(AppCompatActivity activity, String employeePath) throws Exception {
        idleUntil(() -> {
            assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_switch));
            return activity.findViewById(com.orhanobut.dialogplus.R.id.dialogplus_list) != null;
        });
        ListView accounts = activity.findViewById(com.orhanobut.dialogplus.R.id.dialogplus_list);
        int other = -1;
        // Items that are not SwitchAccountDTO are skipped. The position whose employee reference
        // path matches is clicked, and that position is also passed as the id.
        for (int i = 0; i < accounts.getAdapter().getCount(); i++) {
            Object item = accounts.getAdapter().getItem(i);
            if (item instanceof SwitchAccountDTO && employeePath.equals(((SwitchAccountDTO) item).getEmployeeRef().getPath())) other = i;
        }
        accounts.performItemClick(null, other, other);
        idle();
    }

    /**
     * Without a rule reference, the stored role 2 still gives eight items. e2 has neither rule nor
     * allocations, so after choosing it the shift reference is null while employee and company
     * follow e2.
     */
    @Test
    public void withoutARuleTheStoredRoleBuildsTheMenuAndAJobWithoutAllocationsCanBeChosen() throws Exception {
        signUp(app, 2);
        DocumentReference firstJob = db.document(AppPreferences.getEmployeeReference(app));
        await(db.document("companies/c2").set(Collections.singletonMap("name", "Padaria Central")));
        Map<String, Object> employee = new HashMap<>();
        employee.put("name", "Ana Souza");
        employee.put("company", db.document("companies/c2"));
        await(db.document("employees/e2").set(employee));
        merge("users/u1", "jobs", Arrays.asList(firstJob, db.document("employees/e2")));

        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        Host activity = controller.get();
        settled(activity.findViewById(R.id.recyclerView), 8);
        // Pausing and resuming reads the jobs again, as in the two-job test.
        controller.pause().resume();
        idle();
        chooseJob(activity, "employees/e2");
        assertEquals("employees/e2", AppPreferences.getEmployeeReference(app));
        assertEquals("companies/c2", AppPreferences.getCompanyReference(app));
        assertNull(AppPreferences.getShiftReference(app));
    }

    /**
     * Confirming removes only this device's token from notificationTokens and clears the user
     * reference in preferences. It also leaves the tutorial marked completed, signs out of
     * Firebase Auth, and starts SignInActivity with FLAG_ACTIVITY_CLEAR_TASK.
     */
    @Test
    public void logoutAsksThenRemovesTheTokenClearsTheSessionAndGoesToSignIn() throws Exception {
        signUpWithRule(2);
        // A signed-in Auth user exists so that the sign-out can be checked; the instance-id token
        // is this device's.
        await(FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@exemplo.com.br", "secret1"));
        String token = await(FirebaseInstanceId.getInstance().getInstanceId()).getToken();
        // A mutable list with another device's token first, so the result shows that only the
        // matching token is taken out.
        merge("users/u1", "notificationTokens", new ArrayList<>(Arrays.asList("other-device", token)));
        AppCompatActivity activity = Robolectric.buildActivity(Host.class).setup().get();
        RecyclerView list = settled(activity.findViewById(R.id.recyclerView), 8);

        rowWith(list, R.id.setting, "Sair").findViewById(R.id.settingsLayout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(confirm.getWindow().getDecorView(), "Deseja realmente sair?"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout finishes asynchronously after the button press, so the cleared user reference is
        // polled.
        idleUntil(() -> AppPreferences.getUserReference(app) == null);

        assertEquals(Collections.singletonList("other-device"), await(db.document("users/u1").get()).get("notificationTokens"));
        assertTrue(AppPreferences.isTutorialCompleted(app));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        // The flag is tested with a bit mask, since other flags may be set with it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /**
     * SettingsActivity with role 2 lists seven days starting on Sunday. Sunday is a day off, and
     * Monday shows 8 hours (4 + 4) and both periods. After the first work day is moved to the day
     * offs and saved, Monday turns to Folga in the open list. Clicking the freelancer switch,
     * unchecked at first, stores needPoint false on the employee.
     */
    @Test
    public void shiftSettingsShowTheWeekLiveAndTheFreelancerSwitchIsSavedOnTheEmployee() throws Exception {
        signUp(app, 2);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class).putExtra("role", 2)).setup().get();
        RecyclerView days = settled(activity.findViewById(R.id.recyclerView), 7);
        assertEquals(Arrays.asList("Domingo", "Segunda-feira", "Terça-feira", "Quarta-feira", "Quinta-feira", "Sexta-feira", "Sábado"),
                texts(days, R.id.dayOfWeek));
        assertEquals("Folga", texts(days, R.id.workShift).get(0));
        assertEquals("Jornada: 08:00", texts(days, R.id.workShift).get(1));
        assertEquals("08:00 > 12:00 - 13:00 > 17:00", texts(days, R.id.periodWork).get(1));

        // the shift changes elsewhere: Monday becomes a day off and the list follows
        ShiftRepository shifts = new ShiftRepository(app);
        WorkSchedule shift = await(db.document(AppPreferences.getShiftReference(app)).get()).toObject(WorkSchedule.class);
        // The schedule read with toObject is given the id of its document before saveShift
        // receives it.
        shift.setId(db.document(AppPreferences.getShiftReference(app)).getId());
        // The first work day is Monday here, as the later check on row 1 shows.
        shift.getDayOffs().add(shift.getWorkDays().remove(0));
        shifts.saveShift(shift);
        // Each poll lays the list out again, since texts reads only laid-out rows and they are
        // rebound after the change.
        idleUntil(() -> {
            settled(days, 7);
            return "Folga".equals(texts(days, R.id.workShift).get(1));
        });

        Switch freelancer = activity.findViewById(R.id.needPointSwitch);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.freelancerLayout).getVisibility());
        // The switch is polled until it is enabled before its checked state is read and it is
        // clicked.
        idleUntil(freelancer::isEnabled);
        assertFalse(freelancer.isChecked());
        freelancer.performClick();
        idleUntil(() -> Boolean.FALSE.equals(await(db.document(AppPreferences.getEmployeeReference(app)).get()).get("needPoint")));
    }

    /**
     * Two national holidays are stored as MM/dd strings; of the two custom holidays, only this
     * year's is listed. The three are sorted by month and day and shown as dd/MM. For role 2 the
     * add button shows and opens RegisterHolidayActivity; for role 0 it is gone.
     */
    @Test
    public void holidaysListNationalAndThisYearsCustomOnesSortedWithTheAddButtonForSelfManaged() throws Exception {
        String company = signUpWithRule(2);
        Map<String, Object> christmas = new HashMap<>();
        christmas.put("date", "12/25");
        christmas.put("name", "Natal");
        Map<String, Object> newYear = new HashMap<>();
        newYear.put("date", "01/01");
        newYear.put("name", "Confraternização Universal");
        await(db.document("config/holidays").set(Collections.singletonMap("brasil", Arrays.asList(christmas, newYear))));
        Map<String, Object> lastYear = custom(Calendar.MAY, 10, "Feriado do ano passado");
        ((Date) lastYear.get("date")).setYear(year - 1901);
        merge(company, "holidays", Arrays.asList(custom(Calendar.MARCH, 15, "Aniversário da cidade"), lastYear));

        ListHolidaysActivity activity = Robolectric.buildActivity(ListHolidaysActivity.class,
                new Intent(app, ListHolidaysActivity.class).putExtra("role", 2)).setup().get();
        RecyclerView list = settled(activity.findViewById(R.id.recyclerViewHolidays), 3);
        assertEquals(Arrays.asList("Confraternização Universal", "Aniversário da cidade", "Natal"), texts(list, R.id.name));
        assertEquals(Arrays.asList("01/01", "15/03", "25/12"), texts(list, R.id.date));
        View add = activity.findViewById(R.id.addNewHoliday);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        assertEquals(RegisterHolidayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ListHolidaysActivity employee = Robolectric.buildActivity(ListHolidaysActivity.class,
                new Intent(app, ListHolidaysActivity.class).putExtra("role", 0)).setup().get();
        assertEquals(View.GONE, employee.findViewById(R.id.addNewHoliday).getVisibility());
    }

    /**
     * Built without setup, so the load is still pending and its progress dialog shows. Destroying
     * the activity must dismiss the dialog, and idle then lets the pending load run with the
     * activity gone.
     */
    @Test
    public void closingTheHolidayListWhileItLoadsTakesItsProgressDialogAway() throws Exception {
        signUpWithRule(2);
        ActivityController<ListHolidaysActivity> listing = Robolectric.buildActivity(ListHolidaysActivity.class,
                new Intent(app, ListHolidaysActivity.class).putExtra("role", 2)).create().start().resume();
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        listing.pause().stop().destroy();
        assertFalse(progress.isShowing());
        idle();
    }

    @Test
    public void aRegisteredHolidayIsStoredOnTheCompanyAndListed() throws Exception {
        String company = signUpWithRule(2);
        // WorkManager is replaced by one whose executors run each task on the calling thread, so
        // any work the screens enqueue finishes within the test.
        Configuration work = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, work, new WorkManagerTaskExecutor(work.getTaskExecutor()), true));
        ActivityController<ListHolidaysActivity> listing = Robolectric.buildActivity(ListHolidaysActivity.class,
                new Intent(app, ListHolidaysActivity.class).putExtra("role", 2)).setup();
        // The list starts empty, so the later count of 1 is the registered holiday.
        settled(listing.get().findViewById(R.id.recyclerViewHolidays), 0);

        RegisterHolidayActivity register = Robolectric.buildActivity(RegisterHolidayActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.nameEdit)).setText("Dia do padroeiro");
        pickDate(register.findViewById(R.id.dateEdit), year, Calendar.JUNE, 29);
        // The field shows the picked date as dd/MM/yyyy.
        assertEquals("29/06/" + year, ((EditText) register.findViewById(R.id.dateEdit)).getText().toString());
        assertTrue(shadowOf(register).clickMenuItem(R.id.menu_register));
        idleUntil(() -> storedHolidays(company).size() == 1);

        Map<String, Object> stored = storedHolidays(company).get(0);
        assertEquals("Dia do padroeiro", stored.get("name"));
        // Day and month are compared through a Calendar, since the stored form may be a Date or a
        // Timestamp.
        Calendar date = calendarOf(stored.get("date"));
        assertEquals(29, date.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.JUNE, date.get(Calendar.MONTH));
        assertTrue(register.isFinishing());
        assertEquals("Feriado cadastrado com sucesso", ShadowToast.getTextOfLatestToast());

        // Pausing and resuming reloads the list, which now holds the new holiday.
        listing.pause().resume();
        RecyclerView list = settled(listing.get().findViewById(R.id.recyclerViewHolidays), 1);
        assertEquals(Collections.singletonList("Dia do padroeiro"), texts(list, R.id.name));
    }

    /**
     * With only a date picked, saving shows the fill-all-fields message, keeps the screen open and
     * stores nothing.
     */
    @Test
    public void aHolidayWithoutNameIsRefusedAndNothingIsStored() throws Exception {
        String company = signUpWithRule(2);
        RegisterHolidayActivity register = Robolectric.buildActivity(RegisterHolidayActivity.class).setup().get();
        pickDate(register.findViewById(R.id.dateEdit), year, Calendar.JUNE, 29);
        assertTrue(shadowOf(register).clickMenuItem(R.id.menu_register));
        idle();
        assertTrue(shows(register.getWindow().getDecorView(), "Preencha todos os campos"));
        assertFalse(register.isFinishing());
        assertEquals(0, storedHolidays(company).size());
    }

    @Test
    public void editingAndDeletingAHolidayKeepsTheOtherYearsCustomHolidays() throws Exception {
        // Four custom holidays: this year's and last year's on 29/06, and this year's and last
        // year's on 10/05. Editing 29/06 changes only this year's entry, in place at index 0, now
        // dated next year. Deleting 10/05 removes only this year's entry at index 2, so three
        // remain, the last being last year's.
        String company = signUpWithRule(2);
        Map<String, Object> lastYearsPatron = custom(Calendar.JUNE, 29, "Padroeiro do ano passado");
        ((Date) lastYearsPatron.get("date")).setYear(year - 1901);
        Map<String, Object> lastYearsLocal = custom(Calendar.MAY, 10, "Feriado municipal");
        ((Date) lastYearsLocal.get("date")).setYear(year - 1901);
        merge(company, "holidays", Arrays.asList(custom(Calendar.JUNE, 29, "Dia do padroeiro"), lastYearsPatron,
                custom(Calendar.MAY, 10, "Feriado municipal"), lastYearsLocal));

        // The Holiday extra identifies the entry by its day/month and name.
        EditHolidayActivity edit = Robolectric.buildActivity(EditHolidayActivity.class,
                new Intent(app, EditHolidayActivity.class).putExtra("holiday", new Holiday("29/06", "Dia do padroeiro"))).setup().get();
        ((EditText) edit.findViewById(R.id.nameEdit)).setText("São Pedro");
        // Picking year + 1 moves the entry out of this year; index 0 must hold that year
        // afterwards.
        pickDate(edit.findViewById(R.id.dateEdit), year + 1, Calendar.JUNE, 30);
        edit.findViewById(R.id.saveHoliday).performClick();
        // Saving finishes the screen, and the stored array is then read by index to check that the
        // order is kept.
        idleUntil(edit::isFinishing);
        List<Map<String, Object>> stored = storedHolidays(company);
        assertEquals(Arrays.asList("São Pedro", "Padroeiro do ano passado", "Feriado municipal", "Feriado municipal"),
                Arrays.asList(stored.get(0).get("name"), stored.get(1).get("name"), stored.get(2).get("name"), stored.get(3).get("name")));
        assertEquals(year + 1, calendarOf(stored.get(0).get("date")).get(Calendar.YEAR));
        assertEquals(year - 1, calendarOf(stored.get(1).get("date")).get(Calendar.YEAR));

        EditHolidayActivity delete = Robolectric.buildActivity(EditHolidayActivity.class,
                new Intent(app, EditHolidayActivity.class).putExtra("holiday", new Holiday("10/05", "Feriado municipal"))).setup().get();
        // The delete menu item opens a confirmation, and only its positive button performs the
        // delete.
        assertTrue(shadowOf(delete).clickMenuItem(R.id.menu_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(delete::isFinishing);
        stored = storedHolidays(company);
        assertEquals(3, stored.size());
        assertEquals("Feriado municipal", stored.get(2).get("name"));
        assertEquals(year - 1, calendarOf(stored.get(2).get("date")).get(Calendar.YEAR));
        assertEquals(year - 1, calendarOf(stored.get(1).get("date")).get(Calendar.YEAR));
    }

    @Test
    public void aCustomHolidayIsEditedThenDeletedAfterConfirmation() throws Exception {
        // The edit form opens prefilled with the name and the date in this year. Saving stores the
        // new name on day 30 and shows the changed toast. Deleting that entry after confirming
        // empties the array and shows the deleted toast.
        String company = signUpWithRule(2);
        merge(company, "holidays", Collections.singletonList(custom(Calendar.JUNE, 29, "Dia do padroeiro")));

        EditHolidayActivity edit = Robolectric.buildActivity(EditHolidayActivity.class,
                new Intent(app, EditHolidayActivity.class).putExtra("holiday", new Holiday("29/06", "Dia do padroeiro"))).setup().get();
        EditText name = edit.findViewById(R.id.nameEdit);
        assertEquals("Dia do padroeiro", name.getText().toString());
        assertEquals("29/06/" + year, ((EditText) edit.findViewById(R.id.dateEdit)).getText().toString());
        name.setText("São Pedro");
        pickDate(edit.findViewById(R.id.dateEdit), year, Calendar.JUNE, 30);
        edit.findViewById(R.id.saveHoliday).performClick();
        idleUntil(() -> "São Pedro".equals(storedHolidays(company).get(0).get("name")));
        assertEquals(30, calendarOf(storedHolidays(company).get(0).get("date")).get(Calendar.DAY_OF_MONTH));
        idleUntil(edit::isFinishing);
        assertEquals("Feriado alterado com sucesso", ShadowToast.getTextOfLatestToast());

        // The new name and date are what identify the edited entry on the delete screen.
        EditHolidayActivity delete = Robolectric.buildActivity(EditHolidayActivity.class,
                new Intent(app, EditHolidayActivity.class).putExtra("holiday", new Holiday("30/06", "São Pedro"))).setup().get();
        assertTrue(shadowOf(delete).clickMenuItem(R.id.menu_delete));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(confirm.getWindow().getDecorView(), "Deseja realmente excluir este feriado?"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> storedHolidays(company).isEmpty());
        idleUntil(delete::isFinishing);
        assertEquals("Feriado excluído com sucesso", ShadowToast.getTextOfLatestToast());
    }
}
