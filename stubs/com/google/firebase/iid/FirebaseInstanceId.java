/* Stand-in for Firebase Instance ID (not served here): one random id and token per install, kept
   in SharedPreferences. Written for this app from its calls. */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.stubsupport.MainLooperTasks;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final FirebaseApp app;
    private final SharedPreferences prefs;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
        prefs = app.getApplicationContext().getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
    }

    /** Needs FirebaseApp.initializeApp(Context) first. */
    public static synchronized FirebaseInstanceId getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseInstanceId(app);
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return MainLooperTasks.run(() -> {
            synchronized (this) {
                // The token is made locally and never refreshed, unlike the real one, which comes
                // from the Firebase servers.
                String id = stored("id", 8), token = id + ":" + stored("token", 105);
                return new InstanceIdResult() {
                    @Override public String getId() { return id; }
                    @Override public String getToken() { return token; }
                };
            }
        });
    }

    /** The value saved under key, else a new random one (URL-safe base64 of n bytes), saved now. */
    private String stored(String key, int n) {
        String value = prefs.getString(key, null);
        if (value == null) {
            byte[] bytes = new byte[n];
            new SecureRandom().nextBytes(bytes);
            value = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            prefs.edit().putString(key, value).commit();
        }
        return value;
    }
}
