/*
 * Handles the result of creating an invited user's account. On success it builds the employee
 * document path from EmployeeRepository's collection name and the given id, then fetches that
 * employee with EmployeeRuleCallback. That callback continues to RuleSaveCallback, and both read
 * the manager, credentials and listener through this object. A failed creation maps auth
 * exceptions to messages in the same order as registerUser.
 */
package com.ixtevik.mobponto.auth;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.firestore.DocumentReference;
import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.data.firestore.EmployeeRepository;
import com.ixtevik.mobponto.data.firestore.ResultCallback;

/**
 * Completion handler for invited sign-up. It continues only when a document id was given. With a
 * null id it reports error_default.
 */
final class EmailSignUpListener<TResult> implements OnCompleteListener<AuthResult> {

    /**
     * These fields are read later by EmployeeRuleCallback and RuleSaveCallback, which reach the
     * manager, credentials and listener only through this object.
     */
    final AuthManager authManager;
    /**
     * Used as the employee document id, not as an auth uid. Null is accepted and is reported on
     * completion.
     */
    final String userId;
    final String email;
    final String password;
    final ResultListener serviceListener;

    EmailSignUpListener(AuthManager authManager, String userId, String email, String password, ResultListener serviceListener) {
        this.authManager = authManager;
        this.userId = userId;
        this.email = email;
        this.password = password;
        this.serviceListener = serviceListener;
    }


    @Override
    public final void onComplete(Task<AuthResult> task) {
        Intrinsics.checkParameterIsNotNull(task, "task");
        boolean successful = task.isSuccessful();
        try {
            if (successful) {
                if (this.userId != null) {
                    EmployeeRepository employeeRepository = new EmployeeRepository();
                    // The path joins collection name and id with "/": collection C and id "e1"
                    // give "C/e1".
                    StringBuilder sb = new StringBuilder();
                    sb.append(employeeRepository.getCollectionName());
                    sb.append("/");
                    sb.append(this.userId);
                    DocumentReference employeeRef = employeeRepository.getFirestore().document(sb.toString());
                    Intrinsics.checkExpressionValueIsNotNull(employeeRef, "employeeReference");
                    employeeRepository.fetchDocument(employeeRef, new EmployeeRuleCallback(employeeRef, this));
                } else {
                    this.serviceListener.onError(this.authManager.getActivity().getString(R.string.error_default));
                }
            } else {
                Exception exception = task.getException();
                if (exception instanceof FirebaseAuthWeakPasswordException) {
                    this.serviceListener.onError(this.authManager.getActivity().getString(R.string.error_password_too_weak));
                } else if (exception instanceof FirebaseAuthInvalidCredentialsException) {
                    this.serviceListener.onError(this.authManager.getActivity().getString(R.string.error_email_invalid));
                } else if (exception instanceof FirebaseAuthUserCollisionException) {
                    this.serviceListener.onError(this.authManager.getActivity().getString(R.string.error_user_already_registered));
                } else {
                    this.serviceListener.onError(this.authManager.getActivity().getString(R.string.unknown_error));
                }
            }
        } catch (Exception e) {
            // Covers exceptions thrown while building the reference or starting the fetch.
            // Failures in the later callbacks are not caught here.
            this.serviceListener.onError(this.authManager.getActivity().getString(R.string.error_default));
        }
    }
}
