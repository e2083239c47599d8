package com.ixtevik.mobponto.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixtevik.mobponto.views.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {

    @Test
    public void pushMessageShowsANotificationOpeningTheRequestsTab() {
        Context context = RuntimeEnvironment.getApplication();
        // A data message as Firebase delivers it to the MESSAGING_EVENT service.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("title", "Solicitação respondida")
                .putExtra("body", "Seu ajuste de ponto foi aprovado")
                .putExtra("openRequests", "true");
        Robolectric.buildService(FCMService.class, message).create().startCommand(0, 1);

        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Solicitação respondida", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Seu ajuste de ponto foi aprovado", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("EXTRA_OPEN_REQUEST", false));
    }
}
