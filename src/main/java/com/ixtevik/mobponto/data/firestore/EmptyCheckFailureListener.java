/*
 * Answers a failed existence query with false, so a read error looks the same to the caller as
 * finding no match; the exception is dropped.
 */
package com.ixtevik.mobponto.data.firestore;

import com.google.android.gms.tasks.OnFailureListener;

final class EmptyCheckFailureListener implements OnFailureListener {
    final ResultCallback<Boolean> callback;

    EmptyCheckFailureListener(ResultCallback<Boolean> callback) {
        this.callback = callback;
    }

    @Override
    public final void onFailure(Exception exception) {
        this.callback.onResult(false);
    }
}
