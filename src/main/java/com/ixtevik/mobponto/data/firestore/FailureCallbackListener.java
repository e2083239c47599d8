/*
 * Adapts a Kotlin no-argument callback to a Firestore failure listener: on failure it invokes the
 * callback, if one was given, and ignores the exception's details.
 */
package com.ixtevik.mobponto.data.firestore;

import com.google.android.gms.tasks.OnFailureListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final class FailureCallbackListener implements OnFailureListener {
    final Function0<Unit> callback;

    FailureCallbackListener(Function0<Unit> callback) {
        this.callback = callback;
    }

    @Override
    public final void onFailure(Exception exception) {
        Function0<Unit> callback = this.callback;
        if (callback != null) {
            callback.invoke();
        }
    }
}
