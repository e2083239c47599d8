/*
 * Posts a high-priority notification that opens the given intent when tapped. On Android O and
 * later it first registers the app's channel. It then wraps the intent, loads the default sound,
 * the launcher icon and the primary color, builds the notification on the same channel id and
 * posts it under the caller's id. Nothing is posted when the notification service cannot be
 * obtained.
 */
package com.ixtevik.mobponto.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.ixtevik.mobponto.R;

public final class NotificationHelper {

    /**
     * Shared instance for callers; the private constructor below allows no other.
     */
    public static final NotificationHelper INSTANCE = new NotificationHelper();

    private NotificationHelper() {
    }

    public final void showNotification(Context context, int id, Intent intent, String contentTitle, String contentText) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(intent, "intent");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(contentTitle, "contentTitle");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(contentText, "contentText");

        Object systemService = context.getSystemService("notification");
        // The checked cast yields null instead of throwing when the service is not a
        // NotificationManager, and later steps test for that null.
        NotificationManager notificationManager = ((NotificationManager) (systemService instanceof NotificationManager ? systemService : null));

        // Channels exist only from API 26. On older versions the builder's channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId = "com.ixtevik.mobponto.PONTO_ID";
            String channelName = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;

            // Runs on every call. Creating a channel whose id is already registered does not add a
            // second one.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription("Notificações do app Ponto GO");

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // Pending Intent to handle user action "onclick", etc.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Notification sound and large icon
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Decodes the launcher bitmap again on each call.
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

        int colorPrimary = ContextCompat.getColor(context, R.color.colorPrimary);

        // Build notification object.
        Notification notification = new NotificationCompat.Builder(context, "com.ixtevik.mobponto.PONTO_ID")
                .setContentIntent(pendingIntent)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(R.drawable.outline_watch_later_white_24dp)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setSound(notificationSound)
                .setLargeIcon(largeIcon)
                .setColor(colorPrimary)
                .setAutoCancel(true)
                .build();

        // Posting with an id that is already shown replaces that notification. The same id is the
        // PendingIntent request code, and FLAG_UPDATE_CURRENT updates the earlier intent's extras.
        if (notificationManager != null) {
            notificationManager.notify(id, notification);
        }
    }

}
