/* Stand-in for TrueTime's Rx extension (not served here): initialisation is a Single that reads
   the device clock; no network. Written for this app from its calls. */
package com.instacart.library.truetime;

import android.content.Context;

import io.reactivex.Single;

import java.util.Date;

public class TrueTimeRx extends TrueTime {
    private static final TrueTimeRx INSTANCE = new TrueTimeRx();

    public static TrueTimeRx build() { return INSTANCE; }

    /** Remembers the initialisation in SharedPreferences so it survives a restart. */
    public TrueTimeRx withSharedPreferencesCache(Context context) {
        cache = context.getSharedPreferences("com.instacart.library.truetime", Context.MODE_PRIVATE);
        return this;
    }

    /** On subscription: marks TrueTime initialised and emits the current time; the host is not contacted. */
    public Single<Date> initializeRx(String ntpHost) {
        return Single.fromCallable(() -> {
            if (ntpHost == null || ntpHost.trim().isEmpty()) {
                throw new IllegalArgumentException("ntpHost must not be empty");
            }
            // No NTP query is made, so unlike the real call this cannot time out.
            long time = System.currentTimeMillis();
            markInitialized(time);
            return new Date(time);
        });
    }
}
