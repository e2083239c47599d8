/*
 * Binds every row of a RequestsAdapter built from one AllowanceNotice and one
 * PointAdjustmentRecord, and gives neither of them a date. The date fields must bind as empty
 * text, while the adjustment's reason row still shows the "Motivo: " prefix followed by the
 * reason.
 */
package com.ixtevik.mobponto.adapter;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.models.AllowanceNotice;
import com.ixtevik.mobponto.models.PointAdjustmentRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RequestsAdapterTest {

    @Test
    public void requestsWithoutDatesOrAllowanceShowAnEmptyDate() {
        AllowanceNotice notice = new AllowanceNotice();
        notice.setStatus(0);
        PointAdjustmentRecord adjustment = new PointAdjustmentRecord();
        adjustment.setReason("Esqueci de bater a saída");
        adjustment.setStatus(0);
        // The notices list comes first and the adjustments list second. getItemCount covers both
        // lists, and getItemViewType tells which kind of holder each position needs.
        RequestsAdapter adapter = new RequestsAdapter(Arrays.asList(notice), Arrays.asList(adjustment));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        // Each position is driven the way a RecyclerView would drive it: a holder is created for
        // that position's view type and then bound. Every row is therefore bound at least once.
        for (int position = 0; position < adapter.getItemCount(); position++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
            adapter.onBindViewHolder(holder, position);
            // The holder's class shows which kind of record the row shows, so each branch checks
            // only the fields that layout has.
            if (holder instanceof RequestsAdapter.AllowanceViewHolder) {
                assertEquals("", text(holder, R.id.dateAllowance));
                assertEquals("", text(holder, R.id.startDate));
                assertEquals("", text(holder, R.id.endDate));
            } else {
                assertEquals("", text(holder, R.id.datePointAdjustment));
                assertEquals("Motivo: Esqueci de bater a saída", text(holder, R.id.reasonPointAdjustment));
            }
        }
    }

    /**
     * Reads the bound text of the view with the given id inside the row. The cast fails if that id
     * is not a TextView in the row's layout.
     */
    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }
}
