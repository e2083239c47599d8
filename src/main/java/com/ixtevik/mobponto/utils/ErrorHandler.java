package com.ixtevik.mobponto.utils;

/**
 * Reports a failed time fetch to the completion callback as null.
 */
final class ErrorHandler<T> implements io.c.d.d_2<Throwable> {
    final b.e.a.b_2 completion;

    ErrorHandler(b.e.a.b_2 completion) {
        this.completion = completion;
    }

    /**
     * The error is dropped, so callers cannot tell a failure from a missing time.
     */
    @Override
    public final void a(Throwable it) {
        completion.a(null);
    }
}
