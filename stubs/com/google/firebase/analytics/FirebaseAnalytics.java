/* Stand-in for Firebase Analytics (not served here): checks event names and writes events to
   the log, sends nothing. Written for this app from its calls. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() { }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) { instance = new FirebaseAnalytics(); }
        return instance;
    }

    /** Names must be 1-40 letters, digits or '_', start with a letter, and avoid reserved prefixes. */
    public void logEvent(String name, Bundle params) {
        if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_]{0,39}")
                || name.startsWith("firebase_") || name.startsWith("google_") || name.startsWith("ga_")) {
            Log.w("FirebaseAnalytics", "Invalid event name, dropped: " + name);
            return;
        }
        Log.v("FirebaseAnalytics", "Logged event: " + name + (params == null ? "" : " " + params));
    }
}
