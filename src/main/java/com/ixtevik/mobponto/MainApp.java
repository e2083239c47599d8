/*
 * Sets up app-wide services when the process starts: multidex is installed as the base context is
 * attached, then crash reporting, the utility library, OneSignal push, Firestore logging and
 * Firebase are initialized in that order. A network time sync against time.google.com runs on the
 * IO scheduler. Its result goes to the DateLogger and ErrorPrinter consumers. Startup ends by
 * either enabling the Firestore network or calling markFirstAccessDone, depending on stored
 * preferences.
 */
package com.ixtevik.mobponto;

import android.app.Application;
import android.content.Context;
import android.util.Log;


import com.blankj.utilcode.util.Utils;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.firestore.FirebaseFirestore;
import com.instacart.library.truetime.TrueTimeRx;
import com.ixtevik.mobponto.helpers.CalendarUtils;
import com.ixtevik.mobponto.preferences.AppPreferences;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Date;

public final class MainApp extends Application {

    private static final String TAG = MainApp.class.getSimpleName();
    public static final Companion Companion = new Companion(null);

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs here rather than in onCreate so that classes in secondary dex files can be loaded
        // before any startup code touches them.
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = this;
        Fabric.with(context, new Kit[]{new Crashlytics()});
        Utils.init(this);
        // Notifications that arrive while the app is in front are still shown as system
        // notifications. The device is unsubscribed when the user turns notifications off.
        OneSignal.startInit(context).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).unsubscribeWhenNotificationsAreDisabled(true).init();
        FirebaseFirestore.setLoggingEnabled(true);
        FirebaseApp.initializeApp(context);
        AppPreferences.syncKeys(context);
        // The sync is cached in shared preferences and runs off the main thread. Passing an error
        // consumer keeps RxJava from raising an unhandled-error exception when the time server
        // cannot be reached.
        TrueTimeRx.build().withSharedPreferencesCache(context).initializeRx("time.google.com").subscribeOn(Schedulers.io()).subscribe(DateLogger.INSTANCE, ErrorPrinter.INSTANCE);
        // Firestore's network is enabled only when isFirstAccess returns false and an employee
        // reference is stored. In every other case, including a later launch with no employee
        // reference, markFirstAccessDone is called instead.
        if (!AppPreferences.isFirstAccess(context) && AppPreferences.getEmployeeReference(context) != null) {
            FirebaseFirestore.getInstance().enableNetwork();
        } else {
            AppPreferences.markFirstAccessDone(context);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The argument is ignored; this constructor only delegates to the private one.
         */
        public Companion(Object marker) {
            this();
        }
    }

    /**
     * Receives the synced network time and logs it at debug level under TAG, formatted in the
     * device's default calendar as "dd/MM/yyyy HH:mm".
     */
    static final class DateLogger<T> implements Consumer<Date> {
        public static final MainApp.DateLogger INSTANCE = new MainApp.DateLogger();

        @Override
        public final void accept(Date date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            Log.d(MainApp.TAG, CalendarUtils.formatDate(calendar, "dd/MM/yyyy HH:mm"));
        }
    }

    /**
     * Receives a failed time sync and prints its stack trace, so the failure does not bring down
     * the app.
     */
    static final class ErrorPrinter<T> implements Consumer<Throwable> {
        public static final MainApp.ErrorPrinter INSTANCE = new MainApp.ErrorPrinter();

        @Override
        public final void accept(Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
