/*
 * Completion handler for email and password sign-in. On failure, an unknown user or bad
 * credentials give error_user_password_invalid, and anything else gives unknown_error. On success
 * it looks up the employee record by the email used to sign in and passes it to UserFetchCallback.
 */
package com.ixtevik.mobponto.auth;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.data.firestore.CompanyRepository;
import com.ixtevik.mobponto.data.firestore.ResultCallback;
import com.ixtevik.mobponto.models.UserProfile;

final class SignInListener<TResult> implements OnCompleteListener<AuthResult> {

    final AuthManager authManager;
    final ResultListener serviceListener;
    /**
     * The email as entered for sign-in. It becomes the only field set on the lookup profile.
     */
    final String email;

    SignInListener(AuthManager authManager, ResultListener serviceListener, String email) {
        this.authManager = authManager;
        this.serviceListener = serviceListener;
        this.email = email;
    }


    @Override
    public final void onComplete(Task<AuthResult> task) {
        Intrinsics.checkParameterIsNotNull(task, "task");
        if (!task.isSuccessful()) {
            // Both exception types produce one message, so the user is not told whether the email
            // or the password was wrong.
            if ((task.getException() instanceof FirebaseAuthInvalidUserException) || (task.getException() instanceof FirebaseAuthInvalidCredentialsException)) {
                this.serviceListener.onError(this.authManager.getActivity().getString(R.string.error_user_password_invalid));
                return;
            }
            this.serviceListener.onError(this.authManager.getActivity().getString(R.string.unknown_error));
            return;
        }
        UserProfile userProfile = new UserProfile();
        userProfile.setEmail(this.email);
        // UserFetchCallback reaches the manager and listener through this object.
        new CompanyRepository(this.authManager.getActivity()).loadEmployeeRecord(userProfile, new UserFetchCallback(this));
    }
}
