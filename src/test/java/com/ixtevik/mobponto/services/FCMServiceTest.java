/*
 * Drives FCMService with a data message and follows it from push to screen. It checks for one
 * notification carrying the message's title and body, whose tap intent opens MainActivity. It then
 * checks that MainActivity, started from that intent, shows RequestsFragment with the Requests
 * item selected.
 */
package com.ixtevik.mobponto.services;

import static com.ixtevik.mobponto.testing.HistorySeed.idleUntil;
import static com.ixtevik.mobponto.testing.HistorySeed.signUp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;

import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.preferences.AppPreferences;
import com.ixtevik.mobponto.testing.ShadowGoogleApiAvailability;
import com.ixtevik.mobponto.views.activities.MainActivity;
import com.ixtevik.mobponto.views.balance.RequestsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The shadow replaces GoogleApiAvailability for every class this test runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class FCMServiceTest {

    @Test
    public void pushMessageShowsANotificationOpeningTheRequestsTab() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A company employee's session (role 0 has the Requests tab), reminders already scheduled once.
        signUp(context, 0);
        AppPreferences.setScheduleNotificationFirstTime(context);
        // A data message as Firebase delivers it to the MESSAGING_EVENT service.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("title", "Solicitação respondida")
                .putExtra("body", "Seu ajuste de ponto foi aprovado")
                .putExtra("openRequests", "true");
        // create, then startCommand, hands the intent to the service as the system would, with
        // start id 1.
        Robolectric.buildService(FCMService.class, message).create().startCommand(0, 1);

        // Read through Robolectric's shadow of the NotificationManager, which records every posted
        // notification.
        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Solicitação respondida", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Seu ajuste de ponto foi aprovado", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The intent saved inside the notification's PendingIntent, the one a tap would send.
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

        // Tapping the notification: MainActivity opens on the Requests tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opens).setup().get();
        // Polls, as the fragment may be placed only after the looper runs.
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof RequestsFragment);
        // The bottom navigation must agree with the fragment shown.
        assertEquals(R.id.navigation_requests, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
    }
}
