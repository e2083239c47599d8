/* Stand-in for Firebase Messaging's FirebaseMessagingService (not served here): a started
   service turns the intent's extras into a RemoteMessage. Written for this app from its calls. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each message delivered to this service; does nothing by default. */
    public void onMessageReceived(RemoteMessage message) { }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) { return null; }
}
