/* Stand-in for Crashlytics Answers (not served here): writes events to the log, sends nothing.
   Written for this app from its calls. */
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit<Boolean> {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() { return INSTANCE; }

    /**
     * Only logs; Answers itself sends the event.
     */
    public void logSignUp(SignUpEvent event) { Log.d("Answers", "Logged " + event); }
}
