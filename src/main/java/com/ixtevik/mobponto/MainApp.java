package com.ixtevik.mobponto;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import b.e.b.g;

import com.blankj.utilcode.util.b_2;
import com.google.firebase.firestore.k;
import com.instacart.library.truetime.h;
import com.ixtevik.mobponto.helpers.CalendarUtils;
import com.ixtevik.mobponto.preferences.AppPreferences;
import com.onesignal.bb;

import io.a.a.a.c_2;
import io.a.a.a.i;
import io.c.d.d_2;

import java.util.Calendar;
import java.util.Date;

public final class MainApp extends Application {

    private static final String TAG = MainApp.class.getSimpleName();
    public static final Companion Companion = new Companion(null);

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        android.support.e.a_2.a((Context)this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = (Context)this;
        c_2.a(context, new i[]{(i)(new com.crashlytics.android.a_2())});
        b_2.a((Application)this);
        bb.b(context).a(bb.n.Notification).a(true).a();
        k.a(true);
        com.google.firebase.c_2.a(context);
        h.e().b(context).b("time.google.com").b(io.c.g.a_2.a()).a((d_2)DateLogger.INSTANCE, (d_2)ErrorPrinter.INSTANCE);
        if (!AppPreferences.isFirstAccess(context) && AppPreferences.getEmployeeReference(context) != null) {
            k.a().e();
        } else {
            AppPreferences.markFirstAccessDone(context);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(g marker) {
            this();
        }
    }

    static final class DateLogger<T> implements d_2<Date> {
        public static final MainApp.DateLogger INSTANCE = new MainApp.DateLogger();

        @Override
        public final void a(Date it) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(it);
            Log.d(MainApp.TAG, CalendarUtils.formatDate(calendar, "dd/MM/yyyy HH:mm"));
        }
    }

    static final class ErrorPrinter<T> implements d_2<Throwable> {
        public static final MainApp.ErrorPrinter INSTANCE = new MainApp.ErrorPrinter();

        @Override
        public final void a(Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
