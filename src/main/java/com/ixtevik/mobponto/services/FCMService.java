/*
 * Turns each incoming Firebase Cloud Messaging data message into a local notification that opens
 * MainActivity. onMessageReceived reads the title and body from the data map and flags in the
 * intent whether the message carried an "openRequests" key. It then hands all of this to
 * NotificationHelper, with an id from RandomUtils over the range 0 to 9999.
 */
package com.ixtevik.mobponto.services;

import android.content.Intent;

import kotlin.ranges.IntRange;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixtevik.mobponto.helpers.RandomUtils;
import com.ixtevik.mobponto.utils.NotificationHelper;
import com.ixtevik.mobponto.views.activities.MainActivity;

import java.util.Map;

public final class FCMService extends FirebaseMessagingService {

    private final void sendNotification(Intent intent, String title, String body) {
        NotificationHelper.INSTANCE.showNotification(this, this.randomNotificationId(), intent, title, body);
    }

    private final int randomNotificationId() {
        return RandomUtils.randomInRange(new IntRange(0, 9999));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // A message with no data payload produces no notification.
        if (remoteMessage != null && !remoteMessage.getData().isEmpty()) {
            Map<String, String> data = remoteMessage.getData();
            String title = data.get("title");
            if (title == null) {
                title = "";
            }

            String body = data.get("body");
            if (body == null) {
                body = "";
            }

            Intent intent = new Intent(this, MainActivity.class);
            // Only the key's presence counts; its value is ignored.
            intent.putExtra(
                    "EXTRA_OPEN_REQUEST",
                    data.containsKey("openRequests")
            );
            this.sendNotification(intent, title, body);
        }

    }
}
