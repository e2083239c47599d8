/*
 * Stores the user document read by loadUserAndEmployee into the shared holder as a UserProfile. A
 * null or non-existent snapshot leaves the holder null, which UserSaveListener reports as
 * error_default.
 */
package com.ixtevik.mobponto.auth;

import kotlin.jvm.internal.Ref;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.ixtevik.mobponto.models.UserProfile;

final class UserSnapshotListener<TResult> implements OnSuccessListener<DocumentSnapshot> {

    final Ref.ObjectRef userHolder;

    UserSnapshotListener(Ref.ObjectRef userHolder) {
        this.userHolder = userHolder;
    }


    @Override
    public final void onSuccess(DocumentSnapshot documentSnapshot) {
        if (documentSnapshot != null && documentSnapshot.exists()) {
            this.userHolder.element = documentSnapshot.toObject(UserProfile.class);
        }
    }
}
