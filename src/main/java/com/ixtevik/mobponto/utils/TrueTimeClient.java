/*
 * Gets the current network time and hands it to a callback. A shared instance is reached through
 * the static getter or the companion. fetchNetworkTime first asks TrueTimeRx for its cached time.
 * Failing that, it syncs against a time server on an IO thread and reports the result on the main
 * thread through SuccessHandler or ErrorHandler.
 */
package com.ixtevik.mobponto.utils;

import android.content.Context;

import com.instacart.library.truetime.TrueTimeRx;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.Date;

public final class TrueTimeClient {

    private static TrueTimeClient instance = null;

    /**
     * Created by the first sync that needs the network; it holds every sync subscription after
     * that.
     */
    private CompositeDisposable disposable;

    public static final Companion companion = new Companion();

    private TrueTimeClient() {
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Returns the shared instance, creating it if absent.
         */
        public final TrueTimeClient getInstance() {

            if (TrueTimeClient.getInstance() == null) {
                TrueTimeClient.setInstance(new TrueTimeClient());
            }
            TrueTimeClient result = TrueTimeClient.getInstance();
            if (result == null) {
                Intrinsics.throwNpe();
            }

            return result;
        }

    }

    public final void fetchNetworkTime(Context context, Function1<? super Date, Unit> completion) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(completion, "completion");
        Date date = null;
        // When TrueTimeRx has not been initialized, now throws; the exception is printed and the
        // sync path below runs.
        try {
            date = TrueTimeRx.now();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A cached time reaches the callback synchronously on the caller's thread, while the sync
        // path reports on the main thread.
        if (date != null) {
            completion.invoke(date);
            return;
        }

        // Otherwise sync with the time server and report the result to the completion callback.
        Disposable subscription = TrueTimeRx.build()

                .withSharedPreferencesCache(context)

                .initializeRx("time.apple.com")

                .subscribeOn(Schedulers.io())

                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new SuccessHandler(completion), new ErrorHandler(completion));

        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        CompositeDisposable currentDisposable = disposable;
        if (currentDisposable != null) {
            currentDisposable.add(subscription);
        }
    }

    public static TrueTimeClient getInstance() {
        if (instance == null) instance = new TrueTimeClient(); // Kotlin callers reach this static getter, not the companion's
        return instance;
    }

    /**
     * Replaces the shared instance; after null, the next getInstance creates a new one.
     */
    public static void setInstance(TrueTimeClient client) {
        instance = client;
    }
}
