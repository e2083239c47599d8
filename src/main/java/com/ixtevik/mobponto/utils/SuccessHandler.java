package com.ixtevik.mobponto.utils;

import java.util.Date;

/**
 * Passes the fetched time to the completion callback.
 */
final class SuccessHandler<T> implements io.c.d.d_2<Date> {
    final b.e.a.b_2 completion;

    SuccessHandler(b.e.a.b_2 completion) {
        this.completion = completion;
    }

    /**
     * A null date is passed on as null, the same as the error case.
     */
    @Override
    public final void a(Date date) {
        if (date != null) {
            completion.a(date);
            return;
        }
        completion.a(null);
    }
}
