/*
 * Drives PointAdjustmentActivity against the in-memory Firestore for a company employee who has
 * admin1 as an admin. The screen loads the chosen day's punches into rows of entry and exit
 * fields. The tests edit or add rows, type a reason and register, then read the document stored
 * under requestPointAdjustment. Each newsPoints item carries a pointAdjustmentType, collected in
 * order. A second request for the same day shows a warning dialog before anything is sent.
 */
package com.ixtevik.mobponto.views.activities;

import static com.ixtevik.mobponto.testing.HistorySeed.await;
import static com.ixtevik.mobponto.testing.HistorySeed.idle;
import static com.ixtevik.mobponto.testing.HistorySeed.idleUntil;
import static com.ixtevik.mobponto.testing.HistorySeed.punches;
import static com.ixtevik.mobponto.testing.HistorySeed.signUpWithAdmin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.preferences.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PointAdjustmentActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every test starts from a session with an admin, so each request names admin1 among its
     * receivers.
     */
    @Before
    public void companyEmployeeWithAnAdmin() throws Exception {
        signUpWithAdmin(app);
    }

    /**
     * Every request stored under the current company, read by blocking on the query.
     */
    private List<DocumentSnapshot> requests() throws Exception {
        return await(FirebaseFirestore.getInstance()
                .collection(AppPreferences.getCompanyReference(app) + "/requestPointAdjustment").get()).getDocuments();
    }

    /**
     * Waits for the adapter, which is set once the day's punches load, then lays the list out so
     * its rows exist as children.
     */
    private static RecyclerView rows(PointAdjustmentActivity activity) throws Exception {
        RecyclerView rows = activity.findViewById(R.id.recyclerViewPointAdjustment);
        idleUntil(() -> rows.getAdapter() != null);
        relayout(rows);
        return rows;
    }

    /**
     * Robolectric performs no layout pass on its own. A list of 1000x4000 px is tall enough to
     * create every row here, and the layout must be repeated after a row is added.
     */
    private static void relayout(RecyclerView rows) {
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
    }

    /**
     * row is a child index. It matches the adapter position only while all rows fit in the
     * laid-out height.
     */
    private static void type(RecyclerView rows, int row, String entry, String exit) {
        ((EditText) rows.getChildAt(row).findViewById(R.id.firstEntryEdit)).setText(entry);
        ((EditText) rows.getChildAt(row).findViewById(R.id.firstExitEdit)).setText(exit);
    }

    /**
     * Reads pointAdjustmentType from each newsPoints map, in order. Firestore returns the numbers
     * as Long.
     */
    private static List<Object> types(DocumentSnapshot request) {
        List<Object> types = new ArrayList<>();
        for (Object item : (List<?>) request.get("newsPoints")) types.add(((Map<?, ?>) item).get("pointAdjustmentType"));
        return types;
    }

    @Test
    public void changedAndAddedEntriesGoToTheAdminsAndAPendingDayIsWarnedFirst() throws Exception {
        // Seeds today's punches, which the first row shows as 08:00 and 12:00.
        punches(app, 0, 8, 0, 12, 0);
        PointAdjustmentActivity activity = Robolectric.buildActivity(PointAdjustmentActivity.class).setup().get();
        RecyclerView rows = rows(activity);
        assertEquals("08:00", ((TextView) rows.getChildAt(0).findViewById(R.id.firstEntryEdit)).getText().toString());
        assertEquals("12:00", ((TextView) rows.getChildAt(0).findViewById(R.id.firstExitEdit)).getText().toString());

        // Only the exit changes, from 12:00 to 12:30. The added row is reached only after relayout
        // creates its view.
        type(rows, 0, "08:00", "12:30");
        activity.findViewById(R.id.addPeriod).performClick();
        relayout(rows);
        type(rows, 1, "13:30", "17:00");
        ((EditText) activity.findViewById(R.id.reason)).setText("Saí mais tarde para o almoço");
        shadowOf(activity).clickMenuItem(R.id.menu_register);
        idleUntil(activity::isFinishing);

        // The four items follow the rows in order. 08:00 is unchanged (3), 12:30 is changed (0),
        // and 13:30 and 17:00 are new (2 each).
        DocumentSnapshot request = requests().get(0);
        assertEquals(0L, request.get("status"));
        assertEquals("Saí mais tarde para o almoço", request.get("reason"));
        assertEquals("users/admin1", ((com.google.firebase.firestore.DocumentReference)
                ((Map<?, ?>) request.get("receivers")).get("admin1")).getPath());
        // kept, changed, new, new
        assertEquals(java.util.Arrays.asList(3L, 0L, 2L, 2L), types(request));

        // A second screen for the same day reloads the original punches and hits the existing
        // pending request.
        PointAdjustmentActivity again = Robolectric.buildActivity(PointAdjustmentActivity.class).setup().get();
        rows(again);
        ((EditText) again.findViewById(R.id.reason)).setText("Outro ajuste");
        shadowOf(again).clickMenuItem(R.id.menu_register);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.refuse_same_day_request_point_adjustment),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        // Declining the warning sends nothing, so only one request is stored.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, requests().size());

        // The next attempt shows a new dialog instance. The check against the dismissed warning
        // avoids pressing its stale buttons. Accepting sends the request anyway.
        shadowOf(again).clickMenuItem(R.id.menu_register);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != warning
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(again::isFinishing);
        assertEquals(2, requests().size());
        // The second request holds only the reloaded row's two unchanged times.
        for (DocumentSnapshot sent : requests()) {
            if ("Outro ajuste".equals(sent.get("reason"))) assertEquals(2, types(sent).size());
        }
    }

    @Test
    public void noReasonIsRefusedAndADayWithoutPunchesStartsWithOneEmptyRow() throws Exception {
        PointAdjustmentActivity activity = Robolectric.buildActivity(PointAdjustmentActivity.class).setup().get();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Calling onDateSet directly selects tomorrow without opening the picker. A day with no
        // punches starts with a single empty row.
        activity.onDateSet(null, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        RecyclerView rows = rows(activity);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("", ((TextView) rows.getChildAt(0).findViewById(R.id.firstEntryEdit)).getText().toString());

        type(rows, 0, "09:00", "18:00");
        // Without a reason a Snackbar asks for one, nothing is stored and the screen stays open.
        shadowOf(activity).clickMenuItem(R.id.menu_register);
        idle();
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Informe o motivo do ajuste", snackbar.getText().toString());
        assertTrue(requests().isEmpty());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.reason)).setText("Trabalhei em casa");
        shadowOf(activity).clickMenuItem(R.id.menu_register);
        idleUntil(activity::isFinishing);
        DocumentSnapshot request = requests().get(0);
        // Both times are new (2 each), and with no punches that day no previousPoints field is
        // written.
        assertEquals(java.util.Arrays.asList(2L, 2L), types(request));
        assertNull(request.get("previousPoints"));
    }
}
