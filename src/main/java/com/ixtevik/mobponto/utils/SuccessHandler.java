/*
 * RxJava success callback for the time sync. It passes the emitted date to the completion
 * function, and passes null when the date is null.
 */
package com.ixtevik.mobponto.utils;

import java.util.Date;

/**
 * Passes the fetched time to the completion callback.
 */
final class SuccessHandler<T> implements io.reactivex.functions.Consumer<Date> {
    final kotlin.jvm.functions.Function1 completion;

    SuccessHandler(kotlin.jvm.functions.Function1 completion) {
        this.completion = completion;
    }

    @Override
    public final void accept(Date date) {
        if (date != null) {
            completion.invoke(date);
            return;
        }
        completion.invoke(null);
    }
}
