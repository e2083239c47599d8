/*
 * Handles the employee record found after sign-in. It stores the record's role first. For role 0
 * it reads the user by email and lets UserWriteCallback rewrite that user under the signed-in uid,
 * cache the data and report success. For any other role it caches the data at once with the
 * record's user reference path and reports success.
 */
package com.ixtevik.mobponto.auth;

import kotlin.jvm.internal.Intrinsics;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.data.firestore.CompanyRepository;
import com.ixtevik.mobponto.data.firestore.ResultCallback;
import com.ixtevik.mobponto.dto.EmployeeSnapshot;
import com.ixtevik.mobponto.models.UserProfile;
import com.ixtevik.mobponto.preferences.AppPreferences;

public final class UserFetchCallback implements ResultCallback<EmployeeSnapshot> {

    final SignInListener signInListener;

    UserFetchCallback(SignInListener signInListener) {
        this.signInListener = signInListener;
    }

    @Override
    public void onResult(EmployeeSnapshot item) {
        // When no employee record is found, the sign-in reports error_default.
        if (item == null) {
            this.signInListener.serviceListener.onError(this.signInListener.authManager.getActivity().getString(R.string.error_default));
        } else {
            String userId;
            // The loaded employee's role is stored first, so the check below reads this account's role.
            if (item.getEmployee() != null && item.getEmployee().getRole() != null) {
                AppPreferences.setEmployeeRole(this.signInListener.authManager.getActivity(), item.getEmployee().getRole());
            }
            // Role 0 stores the user document under the signed-in account's uid
            if (AppPreferences.getEmployeeRole(this.signInListener.authManager.getActivity()) == 0) {
                FirebaseUser firebaseUser = AuthManager.getAuth(this.signInListener.authManager).getCurrentUser();
                userId = null;
                if (firebaseUser != null) {
                    userId = firebaseUser.getUid();
                }
                CompanyRepository companyRepository = new CompanyRepository(this.signInListener.authManager.getActivity());
                UserProfile user = item.getUser();
                // Role 0 requires a user profile in the record. Without one, a
                // NullPointerException is thrown before any lookup.
                if (user == null) {
                    Intrinsics.throwNpe();
                }
                // The record is passed twice, and UserWriteCallback saves with the first copy.
                companyRepository.findUserByEmail(user, new UserWriteCallback(userId, item, this, item));
                return;
            }
            AuthManager authManager = this.signInListener.authManager;
            DocumentReference userReference = item.getUserReference();
            String userPath = userReference != null ? userReference.getPath() : null;
            // Other roles require a user reference. A missing one throws NullPointerException
            // after the role is stored but before saveEmployeeData runs.
            if (userPath == null) {
                Intrinsics.throwNpe();
            }
            Intrinsics.checkExpressionValueIsNotNull(userPath, "item.userReference?.path!!");
            authManager.saveEmployeeData(item, userPath);
            this.signInListener.serviceListener.onSuccess();
        }
    }
}
