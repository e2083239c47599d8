/*
 * Turns a fetched Firestore document into a UserProfile for a result callback. A null snapshot, a
 * document that does not exist, or one that toObject cannot map all yield null. A mapped profile
 * gets the document id copied onto it before delivery.
 */
package com.ixtevik.mobponto.data.firestore;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.ixtevik.mobponto.models.UserProfile;

final class DocumentSnapshotListener<TResult> implements OnSuccessListener<DocumentSnapshot> {
    final ResultCallback<UserProfile> callback;

    DocumentSnapshotListener(ResultCallback<UserProfile> callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(DocumentSnapshot documentSnapshot) {
        UserProfile user = null;
        if (documentSnapshot != null && documentSnapshot.exists()) {
            user = documentSnapshot.toObject(UserProfile.class);
            if (user != null) {
                user.setId(documentSnapshot.getId());
            }
        }
        // The callback runs once per successful read, with either the mapped profile or null.
        this.callback.onResult(user);
    }
}
