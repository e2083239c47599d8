/*
 * Robolectric tests for the home-screen widget. Each test signs up a seeded employee through
 * HistorySeed, has the shadow AppWidgetManager create the widget from R.layout.app_widget, and
 * idles until the day balance and company fields stop being empty, since both are filled only
 * after asynchronous reads. The first test compares the texts with the seeded data. The second
 * calls onUpdate and adds a punch, then checks that HistorySeed still counts four live listeners.
 */
package com.ixtevik.mobponto.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.testing.HistorySeed;
import com.ixtevik.mobponto.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetTest {

    /**
     * Returns the current text of a TextView in the widget. A view not yet set gives an empty
     * string, which the idle conditions test for.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTodaysHoursNamesAndBalance() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DocumentSnapshot employee = HistorySeed.signUp(context, 2); // shift Mon-Fri 08:00-12:00, 13:00-17:00
        HistorySeed.punches(context, 0, 8, 0, 12, 0); // 4 hours worked today
        DocumentSnapshot company = HistorySeed.await(((DocumentReference) employee.get("company")).get());

        int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(AppWidget.class, R.layout.app_widget);
        View widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
        // The balance and the company name come from different reads, so both are awaited before
        // any assertion.
        HistorySeed.idleUntil(() -> !text(widget, R.id.balanceDay).isEmpty() && !text(widget, R.id.companyInfo).isEmpty());

        // Expected work time follows the seeded weekday shift: 480 minutes Monday to Friday and
        // none on weekends. The balance is therefore 240 - 480 = -240 minutes on a Wednesday and
        // +240 on a Saturday.
        int weekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        long toWork = weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY ? 0 : 8 * 60;
        assertEquals(TimeUtils.formatMinutes(4 * 60), text(widget, R.id.dayHours));
        assertEquals((String) employee.get("name"), text(widget, R.id.employeeName));
        assertEquals((String) company.get("name"), text(widget, R.id.companyInfo));
        assertEquals(TimeUtils.formatMinutes(4 * 60 - toWork), text(widget, R.id.balanceDay));
    }

    @Test
    public void laterUpdatesAndResultsKeepOneListenerPerQuery() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HistorySeed.signUp(context, 2);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int widgetId = shadowOf(manager).createWidget(AppWidget.class, R.layout.app_widget);
        View widget = shadowOf(manager).getViewFor(widgetId);
        HistorySeed.idleUntil(() -> !text(widget, R.id.balanceDay).isEmpty() && !text(widget, R.id.companyInfo).isEmpty());
        assertEquals(4, HistorySeed.liveListeners()); // today's punches, the company, the employee and the shift

        // The periodic update, then a punch that gives a new result.
        new AppWidget().onUpdate(context, manager, new int[]{widgetId});
        HistorySeed.punches(context, 0, 8, 0, 9, 0);
        // Waits until the new punch shows as 60 minutes, then drains the remaining work so any
        // listener the update or the new result registers is counted.
        HistorySeed.idleUntil(() -> TimeUtils.formatMinutes(60).equals(text(widget, R.id.dayHours)));
        HistorySeed.idle();
        assertEquals(4, HistorySeed.liveListeners());
    }
}
