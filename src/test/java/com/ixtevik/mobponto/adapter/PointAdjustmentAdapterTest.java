/*
 * Checks that a second tap on a card's delete control does not remove another card. Two cards are
 * bound in a real RecyclerView, the second card's delete view is clicked twice in a row, and the
 * list must lose only that one card.
 */
package com.ixtevik.mobponto.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.models.PointConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PointAdjustmentAdapterTest {

    @Test
    public void aSecondTapOnDeleteWhileTheRemovalIsPendingIsIgnored() {
        Context context = RuntimeEnvironment.getApplication();
        List<PointConfig> cards = new ArrayList<>(Arrays.asList(
                new PointConfig("Entrada 1", "Saída 1", 0), new PointConfig("Entrada 2", "Saída 2", 1)));
        RecyclerView rows = new RecyclerView(context);
        rows.setLayoutManager(new LinearLayoutManager(context));
        rows.setAdapter(new PointAdjustmentAdapter(context, cards));
        // Measuring and laying out makes the RecyclerView create and bind its rows, so getChildAt
        // can return them. Without this the view would have no children. The 1000 by 4000 bounds
        // are tall enough to show both cards.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);

        // Child 1 is the second card, the one with typePoint 1, because the vertical
        // LinearLayoutManager lays rows out in the list's order.
        View delete = rows.getChildAt(1).findViewById(R.id.deleteView);
        delete.performClick();
        delete.performClick();

        // One card must be left, and it must be the first card (type 0). So the second click
        // removed nothing more.
        assertEquals(1, cards.size());
        assertEquals(Integer.valueOf(0), cards.get(0).getTypePoint());
    }
}
