/* Stand-in for TrueTime (not served here): the "true" time is the device clock once initialised;
   no NTP request is made. Written for this app from its calls. */
package com.instacart.library.truetime;

import android.content.SharedPreferences;

import java.util.Date;

public class TrueTime {
    private static volatile boolean initialized;
    static volatile SharedPreferences cache; // set by TrueTimeRx.withSharedPreferencesCache

    /** True once initialised in this process, or when the cache remembers an earlier run. */
    public static boolean isInitialized() { return initialized || (cache != null && cache.contains("initialized_at")); }

    /** The current time; throws IllegalStateException before initialisation. */
    public static Date now() {
        if (!isInitialized()) { throw new IllegalStateException("You need to call init() on TrueTime at least once."); }
        // Plain device clock with no NTP offset, so a wrong device time stays wrong.
        return new Date(System.currentTimeMillis());
    }

    /** Forgets the initialisation, cached one included (also the reset for tests). */
    public static void clearCachedInfo() {
        initialized = false;
        if (cache != null) cache.edit().remove("initialized_at").commit();
    }

    static void markInitialized(long time) {
        initialized = true;
        if (cache != null) cache.edit().putLong("initialized_at", time).commit();
    }
}
