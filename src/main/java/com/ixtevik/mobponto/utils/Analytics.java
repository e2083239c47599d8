/*
 * Wraps one FirebaseAnalytics handle behind a lazily created shared instance. The companion's
 * getInstance(context) builds it on the first call and returns the stored one afterwards, so the
 * context matters only on that first call; the static getInstance returns null until then.
 * logContentEvent packs one string under the "content" key and logs it through logEvent.
 */
package com.ixtevik.mobponto.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class Analytics {
    private FirebaseAnalytics analytics;
    private static Analytics instance;
    public static final Analytics.AnalyticsCompanion companion = new Analytics.AnalyticsCompanion();
    public static final Analytics.AnalyticsCompanion Companion = companion;

    public final void logEvent(String name, Bundle bundle) {
        this.analytics.logEvent(name, bundle);
    }

    public final void logContentEvent(String name, String content) {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        this.logEvent(name, bundle);
    }

    public static final Analytics getInstance() {
        return instance;
    }

    public static final void setInstance(Analytics analytics) {
        instance = analytics;
    }

    private Analytics(Context context) {
        this.analytics = FirebaseAnalytics.getInstance(context);
    }

    public static final class AnalyticsCompanion {
        public final Analytics getInstance(Context context) {
            if (Analytics.getInstance() == null) {
                Analytics.setInstance(new Analytics(context));
            }

            return Analytics.getInstance();
        }

        private AnalyticsCompanion() {
        }

    }
}
