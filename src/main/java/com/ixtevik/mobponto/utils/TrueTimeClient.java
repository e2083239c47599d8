package com.ixtevik.mobponto.utils;

import android.content.Context;

import b.p;

import java.util.Date;

public final class TrueTimeClient {

    private static TrueTimeClient instance = null;

    private io.c.b.a_2 disposable;

    public static final Companion companion = new Companion();

    private TrueTimeClient() {
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Lazy singleton without locking, so simultaneous first calls may create separate
         * instances.
         */
        public final TrueTimeClient getInstance() {

            if (TrueTimeClient.getInstance() == null) {
                TrueTimeClient.setInstance(new TrueTimeClient());
            }
            TrueTimeClient result = TrueTimeClient.getInstance();
            if (result == null) {
                b.e.b.i.a();
            }

            return result;
        }

    }

    public final void fetchNetworkTime(Context context, b.e.a.b_2<? super Date, p> completion) {
        b.e.b.i.b(context, "context");
        b.e.b.i.b(completion, "completion");
        Date date = null;
        // If the local TrueTime call throws, date stays null and the code falls back to a network
        // sync.
        try {
            date = com.instacart.library.truetime.h.a();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With an already known time the callback runs immediately on the caller's thread.
        if (date != null) {
            completion.a(date);
            return;
        }

        // Otherwise sync with the time server and report the result to the completion callback.
        io.c.b.b_2 subscription = com.instacart.library.truetime.h.e()

                .b(context)

                .b("time.apple.com")

                .b(io.c.g.a_2.a())

                .a(io.c.a.b.a_2.a())

                .a((io.c.d.d_2) new SuccessHandler(completion), (io.c.d.d_2) new ErrorHandler(completion));

        // The subscription is kept in the composite, and nothing here disposes it or clears the
        // composite.
        if (disposable == null) {
            disposable = new io.c.b.a_2();
        }
        io.c.b.a_2 currentDisposable = disposable;
        if (currentDisposable != null) {
            currentDisposable.a(subscription);
        }
    }

    public static TrueTimeClient getInstance() {
        return instance;
    }

    public static void setInstance(TrueTimeClient client) {
        instance = client;
    }
}
