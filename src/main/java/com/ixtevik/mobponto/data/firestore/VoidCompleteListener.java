/*
 * Adapts a Kotlin no-argument callback to a task completion listener for writes. It invokes the
 * callback once the task finishes, successful or not, and never reads the task's result or
 * exception. A null callback is allowed and skipped.
 */
package com.ixtevik.mobponto.data.firestore;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final class VoidCompleteListener<TResult> implements OnCompleteListener<Void> {
    final Function0<Unit> callback;

    VoidCompleteListener(Function0<Unit> callback) {
        this.callback = callback;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        Function0<Unit> callback = this.callback;
        if (callback != null) {
            callback.invoke();
        }
    }
}
