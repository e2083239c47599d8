/*
 * Tests the requests list of RequestsFragment, hosted through HistorySeed.host. The first test
 * seeds one allowance notice and one point adjustment request, each pointing at an answer document
 * saved first through its answer repository. It then checks both rows and their status labels, and
 * that showing the list sets viewed on both answers. The second test checks the empty-state
 * placeholder for an account with no requests.
 */
package com.ixtevik.mobponto.views.balance;

import static com.ixtevik.mobponto.testing.HistorySeed.at;
import static com.ixtevik.mobponto.testing.HistorySeed.await;
import static com.ixtevik.mobponto.testing.HistorySeed.host;
import static com.ixtevik.mobponto.testing.HistorySeed.idle;
import static com.ixtevik.mobponto.testing.HistorySeed.idleUntil;
import static com.ixtevik.mobponto.testing.HistorySeed.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.data.firestore.AllowanceAnswerRepository;
import com.ixtevik.mobponto.data.firestore.PointAdjustmentAnswerRepository;
import com.ixtevik.mobponto.data.firestore.RequestAllowanceRepository;
import com.ixtevik.mobponto.data.firestore.RequestPointAdjustmentRepository;
import com.ixtevik.mobponto.models.AllowanceNotice;
import com.ixtevik.mobponto.models.AllowanceRequest;
import com.ixtevik.mobponto.models.Justification;
import com.ixtevik.mobponto.models.PointAdjustmentRecord;
import com.ixtevik.mobponto.models.PointAdjustmentRequest;
import com.ixtevik.mobponto.preferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void myRequestsShowWithTheirStatusAndTheirAnswersBecomeViewed() throws Exception {
        signUp(app, 0);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        DocumentReference me = db.document(AppPreferences.getEmployeeReference(app));

        AllowanceAnswerRepository allowanceAnswers = new AllowanceAnswerRepository(app);
        AllowanceRequest allowanceAnswer = new AllowanceRequest();
        // The answer gets its id from newId before it is saved, so the notice below can point at
        // the same document through the collection reference.
        allowanceAnswer.setId(allowanceAnswers.newId());
        // Status 1 is the approved case here; the allowance row must show Aprovado.
        allowanceAnswer.setStatus(1);
        allowanceAnswers.save(allowanceAnswer);
        Justification allowance = new Justification();
        allowance.setDescription("Consulta médica");
        allowance.setStartDate(at(-3, 0, 0));
        allowance.setEndDate(at(-3, 23, 59));
        allowance.setAllDay(true);
        AllowanceNotice notice = new AllowanceNotice();
        notice.setAllowance(allowance);
        notice.setDate(at(-3, 9, 0));
        notice.setEmployee(me);
        notice.setStatus(1);
        // The viewed flag is later checked on the document this reference names.
        notice.setRequestAllowanceAnswer(allowanceAnswers.getCollectionReference().document(allowanceAnswer.getId()));
        new RequestAllowanceRepository(app).saveRequest(notice, null);

        PointAdjustmentAnswerRepository adjustmentAnswers = new PointAdjustmentAnswerRepository(app);
        PointAdjustmentRequest adjustmentAnswer = new PointAdjustmentRequest();
        adjustmentAnswer.setId(adjustmentAnswers.newId());
        // Status 2 is the refused case, shown as Reprovado on the adjustment row.
        adjustmentAnswer.setStatus(2);
        adjustmentAnswers.save(adjustmentAnswer);
        PointAdjustmentRecord adjustment = new PointAdjustmentRecord();
        adjustment.setDate(at(-1, 9, 0));
        adjustment.setEmployee(me);
        adjustment.setReason("Esqueci de bater a saída");
        adjustment.setStatus(2);
        adjustment.setRequestPointAdjustmentAnswer(adjustmentAnswers.getCollectionReference().document(adjustmentAnswer.getId()));
        new RequestPointAdjustmentRepository(app).saveRequest(adjustment, null);
        // Lets the queued saves run before the fragment is hosted and starts loading.
        idle();

        RequestsFragment fragment = host(new RequestsFragment());
        View view = fragment.getView();
        RecyclerView list = view.findViewById(R.id.recyclerView);
        // Both kinds of request load asynchronously, so the adapter count is polled until it
        // reaches 2.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, view.findViewById(R.id.hasContent).getVisibility());
        // A MeasureSpec of 0 means unspecified with no size. The layout call then gives 1000x4000
        // pixels, enough for both rows to be created.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        // The test does not fix the row order, so the row holding reasonPointAdjustment is taken
        // as the adjustment and the other as the allowance.
        View adjustmentRow = list.getChildAt(0).findViewById(R.id.reasonPointAdjustment) != null ? list.getChildAt(0) : list.getChildAt(1);
        View allowanceRow = adjustmentRow == list.getChildAt(0) ? list.getChildAt(1) : list.getChildAt(0);
        // The reason is shown after a Motivo: prefix.
        assertEquals("Motivo: Esqueci de bater a saída", ((TextView) adjustmentRow.findViewById(R.id.reasonPointAdjustment)).getText().toString());
        assertEquals("Reprovado", ((TextView) adjustmentRow.findViewById(R.id.statusButtonPointAdjustment)).getText().toString());
        assertEquals("Aprovado", ((TextView) allowanceRow.findViewById(R.id.statusButton)).getText().toString());

        // Polls both answer documents until each has viewed set to true; every poll reads them
        // again through await.
        idleUntil(() -> Boolean.TRUE.equals(await(adjustmentAnswers.getCollectionReference().document(adjustmentAnswer.getId()).get()).get("viewed"))
                && Boolean.TRUE.equals(await(allowanceAnswers.getCollectionReference().document(allowanceAnswer.getId()).get()).get("viewed")));
    }

    /**
     * With role 1 and nothing seeded, the placeholder shows, the content area stays gone, and the
     * point adjustment FAB is still in the layout.
     */
    @Test
    public void withoutRequestsThePlaceholderShows() throws Exception {
        signUp(app, 1);
        RequestsFragment fragment = host(new RequestsFragment());
        View view = fragment.getView();
        idleUntil(() -> view.findViewById(R.id.noContent).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.hasContent).getVisibility());
        assertTrue(view.findViewById(R.id.fabItemPointAdjustment) != null);
    }
}
