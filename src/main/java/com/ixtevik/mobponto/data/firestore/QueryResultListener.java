/*
 * Maps every document of a successful query into a UserProfile and stamps each with its document
 * id. It appends them to the list it was given and hands that same list to the callback. It runs
 * once per success, and an empty result delivers the empty list.
 */
package com.ixtevik.mobponto.data.firestore;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.ixtevik.mobponto.models.UserProfile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class QueryResultListener<TResult> implements OnSuccessListener<QuerySnapshot> {
    final ArrayList<UserProfile> list;
    final ResultCallback<List<UserProfile>> callback;

    /**
     * The list is filled in place, so each query needs its own fresh list; fetchUsers creates one
     * per call.
     */
    QueryResultListener(ArrayList<UserProfile> arrayList, ResultCallback<List<UserProfile>> callback) {
        this.list = arrayList;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(QuerySnapshot querySnapshot) {
        Iterator<QueryDocumentSnapshot> iterator = querySnapshot.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            QueryDocumentSnapshot document = iterator.next();
            UserProfile item = document.toObject(UserProfile.class);
            item.setId(document.getId());
            this.list.add(item);
        }
        this.callback.onResult(list);
    }
}
