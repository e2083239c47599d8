/*
 * Robolectric tests that drive HistoryFragment against Firebase data seeded through the
 * HistorySeed helpers. They cover the week and day lists, manual punches from the floating button,
 * editing and deleting punches in PointEditSheet, photo upload, receipt sharing and the weekly XLS
 * report. Each test starts from the same setup: the FileProvider cache is cleared, external
 * storage points at a fresh temporary folder, a user is signed up, and the points collection path
 * is kept for later reads. The private helpers open the day view, read stored punch times back
 * from Firestore and capture the share chooser, so the tests can check what the UI shows against
 * what was stored.
 */
package com.ixtevik.mobponto.views.balance;

import static com.ixtevik.mobponto.testing.HistorySeed.await;
import static com.ixtevik.mobponto.testing.HistorySeed.host;
import static com.ixtevik.mobponto.testing.HistorySeed.idle;
import static com.ixtevik.mobponto.testing.HistorySeed.idleUntil;
import static com.ixtevik.mobponto.testing.HistorySeed.punches;
import static com.ixtevik.mobponto.testing.HistorySeed.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.data.firestore.AllowanceRepository;
import com.ixtevik.mobponto.data.firestore.ClockBalanceRepository;
import com.ixtevik.mobponto.models.BalanceAdjustment;
import com.ixtevik.mobponto.models.Company;
import com.ixtevik.mobponto.models.Employee;
import com.ixtevik.mobponto.models.CustomHoliday;
import com.ixtevik.mobponto.models.Justification;
import com.ixtevik.mobponto.models.ManualPunch;
import com.ixtevik.mobponto.models.Point;
import com.ixtevik.mobponto.tasks.ReportTask;
import com.ixtevik.mobponto.testing.HistorySeed;
import com.ixtevik.mobponto.views.activities.ListHolidaysActivity;
import com.ixtevik.mobponto.preferences.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import jxl.Sheet;
import jxl.Workbook;

/**
 * The Robolectric runner provides Android framework classes, the application and shadows, so
 * permission grants, started activities and dialogs can be inspected without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
    /**
     * The single application instance used for seeding, granting permissions and finding the cache
     * and files folders.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in setup only after signUp, because the company reference is read from preferences that
     * the sign-up fills in.
     */
    private String pointsPath;

    /**
     * Runs before every test; the cache clear must come before any FileProvider use in the test,
     * or a root cached for an earlier test's temporary folder would be used.
     */
    @Before
    public void signUpSelfManaged() throws Exception {
        // FileProvider keeps its roots per authority in a static cache; each test has its own storage dir.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so reflection needs access turned on and reads it with
        // a null instance.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // As on a device, Download lies inside the external storage that the provider's external-path names.
        java.nio.file.Path sdcard = java.nio.file.Files.createTempDirectory("sdcard");
        // Both roots point at the same folder, so the public Download folder sits under the
        // external storage root as the provider paths expect.
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        signUp(app, 2);
        // Punches live in a "points" subcollection under the company document, e.g. "<company
        // path>/points".
        pointsPath = AppPreferences.getCompanyReference(app) + "/points";
    }

    /**
     * Casts the found view to TextView, so an id that is missing or is not a TextView fails the
     * test with an exception instead of a wrong value.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(HistoryFragment fragment) {
        // Resolves the list on every call, because the fragment may swap the adapter but keeps the
        // same RecyclerView.
        return fragment.getView().findViewById(R.id.recyclerView);
    }

    /**
     * Waits for the first (week) adapter before clicking the day button, then waits until the
     * adapter is replaced by the timeline one, so the day data is in place.
     */
    private HistoryFragment openDay() throws Exception {
        HistoryFragment fragment = host(new HistoryFragment());
        idleUntil(() -> list(fragment).getAdapter() != null);
        fragment.getView().findViewById(R.id.dayButton).performClick();
        idleUntil(() -> list(fragment).getAdapter() instanceof com.ixtevik.mobponto.adapter.TimelineAdapter);
        // Robolectric does not lay the list out by itself, so without this measure and layout
        // getChildAt would return null; the 4000-pixel height leaves room for every row the tests
        // read.
        list(fragment).measure(0, 0);
        list(fragment).layout(0, 0, 1000, 4000);
        return fragment;
    }

    /** Times of the stored punches, in order. */
    private List<String> storedTimes() throws Exception {
        List<String> times = new ArrayList<>();
        // Reads every document in the points collection and formats its "date" Timestamp as hours
        // and minutes in the default time zone.
        for (DocumentSnapshot document : await(FirebaseFirestore.getInstance().collection(pointsPath).get()).getDocuments()) {
            times.add(new SimpleDateFormat("HH:mm", Locale.ROOT).format(((Timestamp) document.get("date")).toDate()));
        }
        // Sorting makes the comparison independent of the order in which the query returns
        // documents.
        Collections.sort(times);
        return times;
    }

    /** The share chooser started after the permission request. */
    private static Intent sharedIntent(Activity activity) throws Exception {
        // A one-element array lets the lambda hand its result out of the polling loop.
        Intent[] chooser = new Intent[1];
        idleUntil(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Other started activities, such as the permission request, are read and skipped until
            // a chooser appears.
            if (next != null && Intent.ACTION_CHOOSER.equals(next.getAction())) chooser[0] = next;
            return chooser[0] != null;
        });
        // The chooser wraps the real share intent in EXTRA_INTENT, so that inner intent is
        // returned.
        return chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private PointEditSheet openSheetOnRow(HistoryFragment fragment, int row) {
        // Needs the layout done in openDay, since it clicks the row's child view directly.
        list(fragment).getChildAt(row).findViewById(R.id.pointLayout).performClick();
        idle();
        // Returns null if the click did not add a fragment tagged "dialog", which makes later
        // calls on the sheet fail.
        return (PointEditSheet) fragment.getChildFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void loadsOnACleanStoreWithTheServersHolidaysReadMonthFirst() throws Exception {
        HistorySeed.signUpOnCleanStore(app, 2);
        HistoryFragment fragment = host(new HistoryFragment());
        idleUntil(() -> list(fragment).getAdapter() != null);
        // Seven rows, one for each day of the week, even on a store that holds no punches.
        assertEquals(7, list(fragment).getAdapter().getItemCount());

        ListHolidaysActivity activity = Robolectric.buildActivity(ListHolidaysActivity.class,
                new Intent(app, ListHolidaysActivity.class).putExtra("role", 2)).setup().get();
        RecyclerView holidays = activity.findViewById(R.id.recyclerViewHolidays);
        idleUntil(() -> holidays.getAdapter() != null);
        RecyclerView.Adapter adapter = holidays.getAdapter();
        // The holidays list is not laid out, so a holder is created with view type 0 and bound by
        // hand to the last position.
        RecyclerView.ViewHolder last = adapter.createViewHolder(holidays, 0);
        adapter.bindViewHolder(last, adapter.getItemCount() - 1);
        assertEquals("Natal", text(last.itemView, R.id.name));
        assertEquals("25/12", text(last.itemView, R.id.date));
    }

    @Test
    public void weekThenDayThenAnEmptyDayShowWorkedHoursAndBalance() throws Exception {
        // Offset 0 with four punches stored out of order: 13:00, 17:00, 08:00, 12:00; 08:00–12:00
        // plus 13:00–17:00 gives the 8 hours awaited below.
        punches(app, 0, 13, 0, 17, 0, 8, 0, 12, 0);
        HistoryFragment fragment = host(new HistoryFragment());
        View view = fragment.getView();
        idleUntil(() -> "08:00".equals(text(view, R.id.hoursTotalText)));
        // A week always holds five working days of the default 8-hour shift: 40h expected.
        assertEquals("-32:00", text(view, R.id.balanceText));
        assertEquals(7, list(fragment).getAdapter().getItemCount());

        fragment = openDay();
        RecyclerView day = list(fragment);
        assertEquals("08:00", text(view, R.id.hoursTotalText));
        // Punches stored out of order show in time order: entry, exit, interval, entry, exit.
        assertEquals(5, day.getAdapter().getItemCount());
        assertEquals("08:00", text(day.getChildAt(0), R.id.time));
        assertEquals("12:00", text(day.getChildAt(1), R.id.time));
        // Row 4 is the last of the five rows, after the interval row that sits between 12:00 and
        // 13:00.
        assertEquals("17:00", text(day.getChildAt(4), R.id.time));

        // Moves to the following day, which has no punches, so the empty view shows and the total
        // drops to zero.
        view.findViewById(R.id.nextButton).performClick();
        idleUntil(() -> view.findViewById(R.id.emptyList).getVisibility() == View.VISIBLE);
        assertEquals("00:00", text(view, R.id.hoursTotalText));
    }

    @Test
    public void manualPunchFromTheFabIsStoredAndShownInTheDay() throws Exception {
        HistoryFragment fragment = host(new HistoryFragment());
        View fab = fragment.getView().findViewById(R.id.pointFab);
        // The button only becomes usable once loading shows it.
        idleUntil(() -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The time pre-filled in the dialog is read so the stored punch can be compared with what
        // the user saw.
        String shown = ((TextView) dialog.findViewById(R.id.timeEdit)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> storedTimes().equals(Collections.singletonList(shown)));

        fragment = openDay();
        assertEquals(shown, text(list(fragment).getChildAt(0), R.id.time));
    }

    @Test
    public void theNewPunchDialogStillSavesAfterTheScreenIsRecreated() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        HistoryFragment fragment = new HistoryFragment();
        // The fragment is added by hand to the content container so it can be found by that id
        // after recreation.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View fab = fragment.getView().findViewById(R.id.pointFab);
        idleUntil(() -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        idle();

        // The dialog is a DialogFragment in the child fragment manager under tag "dialog", so it
        // is restored with the screen and its save button still works.
        controller.recreate();
        idle();
        HistoryFragment restored = (HistoryFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) restored.getChildFragmentManager().findFragmentByTag("dialog")).getDialog();
        String shown = ((TextView) dialog.findViewById(R.id.timeEdit)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> storedTimes().equals(Collections.singletonList(shown)));
    }

    @Test
    public void theDayListShowsWhenTheCompanyDocumentIsMissing() throws Exception {
        punches(app, 0, 8, 0);
        // Deleting the company document leaves the punches, so the day list must still load from
        // them alone.
        await(FirebaseFirestore.getInstance().document(AppPreferences.getCompanyReference(app)).delete());
        HistoryFragment fragment = openDay();
        assertEquals("08:00", text(list(fragment).getChildAt(0), R.id.time));
    }

    @Test
    public void punchIsEditedThenDeletedInTheSheet() throws Exception {
        punches(app, 0, 8, 0, 12, 0);
        HistoryFragment fragment = openDay();
        PointEditSheet sheet = openSheetOnRow(fragment, 0);
        Dialog sheetDialog = sheet.getDialog();
        sheetDialog.findViewById(R.id.timeEdit).performClick();
        // Clicking the time field opens a TimePickerDialog, the newest dialog shown.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picked time is written back into the sheet's field before anything is saved.
        assertEquals("09:30", ((TextView) sheetDialog.findViewById(R.id.timeEdit)).getText().toString());
        sheetDialog.findViewById(R.id.save).performClick();
        // Only the edited punch changes: 08:00 becomes 09:30 and 12:00 stays.
        idleUntil(() -> storedTimes().equals(Arrays.asList("09:30", "12:00")));

        fragment = openDay();
        assertEquals("09:30", text(list(fragment).getChildAt(0), R.id.time));
        // With 09:30 and 12:00 there is no interval row, so row 1 is the 12:00 punch, and deleting
        // it leaves only 09:30.
        openSheetOnRow(fragment, 1).getDialog().findViewById(R.id.delete).performClick();
        idleUntil(() -> storedTimes().equals(Collections.singletonList("09:30")));
    }

    @Test
    public void photoIsKeptInStorageAndTheReceiptIsSharedOnceStorageIsAllowed() throws Exception {
        // A signed-in user makes getUid non-null, and the upload path checked below contains that
        // id.
        await(FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@exemplo.com.br", "segredo1"));
        punches(app, 0, 8, 0);
        HistoryFragment fragment = openDay();
        PointEditSheet sheet = openSheetOnRow(fragment, 0);

        File picture = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A small 40 by 30 PNG is enough to give the upload real image bytes.
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the picked image's file address as if the picker returned it with request code
        // 200.
        sheet.onActivityResult(200, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        String[] photo = new String[1];
        // Polls the first stored punch until its "photo" field is filled in by the upload.
        idleUntil(() -> (photo[0] = (String) await(FirebaseFirestore.getInstance().collection(pointsPath).get())
                .getDocuments().get(0).get("photo")) != null);
        assertTrue(photo[0].startsWith("points/" + FirebaseAuth.getInstance().getUid() + "/"));
        // Downloads at most 1 MiB (1 << 20 bytes) and expects a non-empty file at the stored path.
        assertTrue(await(FirebaseStorage.getInstance().getReference().child(photo[0]).getBytes(1 << 20)).length > 0);

        Activity activity = fragment.getActivity();
        sheet.getDialog().findViewById(R.id.downloadButton).performClick();
        // Sharing first asks for the storage write permission; the grant and the result callback
        // are both needed so the shadow and the activity agree.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Uri shared = sharedIntent(activity).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ixtevik.mobponto.provider", shared.getAuthority());
        // The receipt is shared through the app's provider authority as a file named RECEIPT_
        // followed by anything and .jpg.
        assertTrue(shared.getLastPathSegment().matches("RECEIPT_.*\\.jpg"));
    }

    @Test
    public void aPhotoResultWithoutImageOrAFailedUploadLeavesThePointWithoutPhoto() throws Exception {
        punches(app, 0, 8, 0);
        PointEditSheet sheet = openSheetOnRow(openDay(), 0);
        // A result with neither an image address nor a "data" extra.
        sheet.onActivityResult(200, Activity.RESULT_OK, new Intent());

        // Storage cannot keep the picture: a file stands where its "points" folder goes.
        File storage = new File(app.getFilesDir(), "firebase-storage");
        storage.mkdirs();
        // A plain file named "points" blocks the folder of that name, so the storage write fails.
        new FileOutputStream(new File(storage, "points")).close();
        File picture = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        sheet.onActivityResult(200, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The sheet uploads on AsyncTask's serial executor; this runs after it.
        AtomicBoolean uploaded = new AtomicBoolean();
        // AsyncTask.execute uses the serial executor, so this marker runs only after the queued
        // upload has finished.
        AsyncTask.execute(() -> uploaded.set(true));
        idleUntil(uploaded::get);
        // Runs main-thread callbacks posted by the finished upload before the stored point is
        // checked.
        idle();
        assertNull(await(FirebaseFirestore.getInstance().collection(pointsPath).get()).getDocuments().get(0).get("photo"));
    }

    @Test
    public void noReceiptIsSharedWhenItsFolderCannotBeMade() throws Exception {
        // A dangling link stands where the receipt folder goes, so the folder cannot be made.
        java.nio.file.Files.createSymbolicLink(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "mobponto").toPath(), new File("missing").toPath());
        punches(app, 0, 8, 0);
        HistoryFragment fragment = openDay();
        openSheetOnRow(fragment, 0).getDialog().findViewById(R.id.downloadButton).performClick();
        Activity activity = fragment.getActivity();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // Drains every started activity and checks that none of them is a chooser.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CHOOSER, started.getAction());
        }
    }

    @Test
    public void weekReportIsWrittenAsXlsAfterTheStoragePermissionAndShared() throws Exception {
        // Four punches in one day give 8 hours: 08:00–12:00 and 13:00–17:00.
        punches(app, 0, 8, 0, 12, 0, 13, 0, 17, 0);
        HistoryFragment fragment = host(new HistoryFragment());
        idleUntil(() -> "08:00".equals(text(fragment.getView(), R.id.hoursTotalText)));
        Activity activity = fragment.getActivity();
        // The report menu item must be present in the activity's options menu, or the click
        // returns false.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_report));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(asked);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent share = sharedIntent(activity);
        // The share subject carries the report file's name, which is also its name inside
        // Download/mobponto.
        String name = share.getStringExtra(Intent.EXTRA_SUBJECT);
        assertTrue(name.matches("REPORT_.*\\.xls"));

        File file = new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOWNLOADS), "mobponto/" + name);
        // jxl cells are addressed as (column, row): row 5 holds the day, column 1 its punches and
        // column 4 its worked hours.
        Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
        assertEquals("Relatório semanal", sheet.getCell(0, 0).getContents());
        assertEquals("Ana Souza", sheet.getCell(1, 2).getContents());
        assertEquals("08:00 > 12:00 - 13:00 > 17:00", sheet.getCell(1, 5).getContents());
        assertEquals("08:00", sheet.getCell(4, 5).getContents());
    }

    @Test
    public void reportOfAnEmptyWeekIsNotSharedAndOneWithoutAScheduleCountsNothingToWork() throws Exception {
        File folder = new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOWNLOADS), "mobponto");
        HistoryFragment empty = host(new HistoryFragment());
        idleUntil(() -> list(empty).getAdapter() != null);
        Activity activity = empty.getActivity();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_report));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Takes the permission-request activity off the queue, so the later null check sees only
        // activities started by the report.
        shadowOf(activity).getNextStartedActivity(); // the permission request
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Waits for the progress dialog to close, which marks the end of the report task.
        idleUntil(() -> !progress.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // folder.list() must return a non-null array, so the folder must exist even though the
        // empty week wrote no file into it.
        assertEquals(0, folder.list().length);

        // No schedule found for the employee (HistoryFragment passes the schedules it loaded): the balance is the worked time.
        punches(app, 0, 8, 0, 12, 0, 13, 0, 17, 0);
        List<Point> points = new ArrayList<>();
        for (DocumentSnapshot document : await(FirebaseFirestore.getInstance().collection(pointsPath).get()).getDocuments()) points.add(document.toObject(Point.class));
        Employee employee = await(FirebaseFirestore.getInstance().document(AppPreferences.getEmployeeReference(app)).get()).toObject(Employee.class);
        // Runs the task directly with an empty list and an empty map in place of the data the
        // fragment would load, with the points and the employee read back from Firestore.
        new ReportTask(new WeakReference<>(activity), new ProgressDialog(activity), "semanal", points, new ArrayList<>(), new HashMap<>(), employee).execute();
        String name = sharedIntent(activity).getStringExtra(Intent.EXTRA_SUBJECT);
        Sheet sheet = Workbook.getWorkbook(new File(folder, name)).getSheet(0);
        assertEquals("08:00", sheet.getCell(4, 5).getContents());
        // Column 5 is the balance: with nothing expected it equals the 08:00 worked.
        assertEquals("08:00", sheet.getCell(5, 5).getContents());
    }

    /** Next Monday-to-Friday day after the given offset (within the coming week). */
    private static int nextWeekday(int after) {
        // The loop always ends, since at most two weekend days can follow in a row; e.g. if offset
        // 0 is a Friday, days 1 and 2 are skipped and 3 is returned.
        for (int day = after + 1; ; day++) {
            int weekDay = HistorySeed.toCalendar(HistorySeed.at(day, 0, 0)).get(Calendar.DAY_OF_WEEK);
            if (weekDay != Calendar.SATURDAY && weekDay != Calendar.SUNDAY) return day;
        }
    }

    @Test
    public void weekBalanceCountsHolidaysAllowancesAndClockBalances() throws Exception {
        punches(app, 0, 8, 0, 12, 0, 13, 0, 17, 0);
        // The holiday and the allowance fall on two different weekdays after today.
        int holiday = nextWeekday(0);
        int allowanceDay = nextWeekday(holiday);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        DocumentReference me = db.document(AppPreferences.getEmployeeReference(app));
        DocumentReference companyRef = db.document(AppPreferences.getCompanyReference(app));
        Company company = await(companyRef.get()).toObject(Company.class);
        // Replaces the company's holiday list with this single holiday.
        company.setHolidays(Collections.singletonList(new CustomHoliday(HistorySeed.at(holiday, 0, 0), "Aniversário da cidade")));
        await(companyRef.set(company));

        ManualPunch item = new ManualPunch();
        item.setDate(HistorySeed.at(allowanceDay, 0, 0));
        // The allowance item carries a time of 04:00, which adds 4 hours to the worked total.
        item.setTime("04:00");
        Justification allowance = new Justification();
        allowance.setEmployee(me);
        allowance.setStartDate(item.getDate());
        allowance.setEndDate(HistorySeed.at(allowanceDay, 23, 59));
        allowance.setItems(new ArrayList<>(Collections.singletonList(item)));
        new AllowanceRepository(app).save(allowance, null);

        BalanceAdjustment extra = new BalanceAdjustment();
        extra.setDate(HistorySeed.at(0, 10, 0));
        extra.setMinutes(60);
        // With this set to false the 60 minutes also count in the week's worked hours, which the
        // 13:00 total relies on.
        extra.setTotalBalanceOnly(false);
        // Employees are keyed by the employee document's id.
        extra.setEmployees(Collections.singletonMap(me.getId(), me));
        new ClockBalanceRepository(app).save(extra, null);
        // Runs pending work from both saves before the fragment is hosted, so the first load
        // already sees them.
        idle();

        HistoryFragment fragment = host(new HistoryFragment());
        View view = fragment.getView();
        // 8h of punches + 1h adjustment + 4h allowance; 40h expected less one 8h holiday.
        idleUntil(() -> "13:00".equals(text(view, R.id.hoursTotalText)));
        // 13:00 worked minus 32:00 expected gives -19:00.
        assertEquals("-19:00", text(view, R.id.balanceText));
    }
}
