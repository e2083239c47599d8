/*
 * Reports whether a query matched anything: the callback gets true when the snapshot holds at
 * least one document and false when it is empty.
 */
package com.ixtevik.mobponto.data.firestore;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.QuerySnapshot;

final class EmptyCheckListener<TResult> implements OnSuccessListener<QuerySnapshot> {
    final ResultCallback<Boolean> callback;

    EmptyCheckListener(ResultCallback<Boolean> callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(QuerySnapshot querySnapshot) {
        this.callback.onResult(!querySnapshot.isEmpty());
    }
}
