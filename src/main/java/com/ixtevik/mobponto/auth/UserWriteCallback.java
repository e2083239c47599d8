/*
 * Final step of a role 0 sign-in. It takes the user profile found by email, sets its id to the
 * signed-in uid and writes it into the users collection under that uid. When that write succeeds,
 * it caches the employee data with the new document's path and reports success. A failed write
 * reports error_default.
 */
package com.ixtevik.mobponto.auth;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.data.firestore.ResultCallback;
import com.ixtevik.mobponto.data.firestore.UserRepository;
import com.ixtevik.mobponto.dto.EmployeeSnapshot;
import com.ixtevik.mobponto.models.UserProfile;

public final class UserWriteCallback implements ResultCallback<UserProfile> {

    /**
     * The signed-in uid, used both as the profile's id and as the document id.
     */
    final String userId;
    /**
     * The record passed on to saveEmployeeData once the write succeeds.
     */
    final EmployeeSnapshot employeeSnapshot;
    final UserFetchCallback userFetchCallback;
    final EmployeeSnapshot snapshot;

    UserWriteCallback(String userId, EmployeeSnapshot employeeSnapshot, UserFetchCallback userFetchCallback, EmployeeSnapshot snapshot) {
        this.userId = userId;
        this.employeeSnapshot = employeeSnapshot;
        this.userFetchCallback = userFetchCallback;
        this.snapshot = snapshot;
    }

    @Override
    public void onResult(UserProfile item) {
        if (item != null) {
            // The uid is set on the profile object before writing, so the written profile holds it
            // as its id.
            item.setId(this.userId);
        }
        if (this.userId != null) {
            DocumentReference userDocument = FirebaseFirestore.getInstance().collection(new UserRepository().getCollectionName()).document(this.userId);
            if (item == null) {
                // A missing profile throws NullPointerException here, before any write.
                Intrinsics.throwNpe();
            }
            // set() replaces the whole document at this uid with the profile.
            userDocument.set(item).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public final void onComplete(Task<Void> task) {
                    Intrinsics.checkParameterIsNotNull(task, "it");
                    // The reference is rebuilt from UserRepository's users collection with the
                    // same uid. Its path is the one cached as the user reference.
                    final DocumentReference userDocumentReference = new UserRepository().getUsersCollection().document(UserWriteCallback.this.userId);
                    // A failed write reports error_default to the listener.
                    if (!task.isSuccessful()) {
                        UserWriteCallback.this.userFetchCallback.signInListener.serviceListener.onError(UserWriteCallback.this.userFetchCallback.signInListener.authManager.getActivity().getString(R.string.error_default));
                    } else {
                        Intrinsics.checkExpressionValueIsNotNull(userDocumentReference, "userDocumentReference");
                        String userPath = userDocumentReference.getPath();
                        Intrinsics.checkExpressionValueIsNotNull(userPath, "userDocumentReference.path");
                        // Example: uid "u1" in a collection named C caches the user reference
                        // "C/u1".
                        UserWriteCallback.this.userFetchCallback.signInListener.authManager.saveEmployeeData(UserWriteCallback.this.employeeSnapshot, userPath);
                        UserWriteCallback.this.userFetchCallback.signInListener.serviceListener.onSuccess();
                    }
                }
            });
        }
    }
}
