package com.ixtevik.mobponto.utils;

/**
 * Reports a failed time fetch to the completion callback as null.
 */
final class ErrorHandler<T> implements io.reactivex.functions.Consumer<Throwable> {
    final kotlin.jvm.functions.Function1 completion;

    ErrorHandler(kotlin.jvm.functions.Function1 completion) {
        this.completion = completion;
    }

    /**
     * The error is dropped, so callers cannot tell a failure from a missing time.
     */
    @Override
    public final void accept(Throwable error) {
        completion.invoke(null);
    }
}
