/*
 * Completes a Firebase instance-ID request by passing its token to a Kotlin callback. onComplete
 * gives the token on success, and null when the task fails or its result is null. The failure's
 * exception is not passed on.
 */
package com.ixtevik.mobponto.utils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

import kotlin.jvm.functions.Function1;

final class TokenCallback<TResult> implements OnCompleteListener<InstanceIdResult> {
    final Function1 completion;

    TokenCallback(Function1 completion) {
        this.completion = completion;
    }

    @Override
    public final void onComplete(Task<InstanceIdResult> task) {
        if (task.isSuccessful()) {
            InstanceIdResult instanceIdResult = task.getResult();
            String result = instanceIdResult != null ? instanceIdResult.getToken() : null;
            this.completion.invoke(result);
        } else {
            this.completion.invoke(null);
        }

    }
}
