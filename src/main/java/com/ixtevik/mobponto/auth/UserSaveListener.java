/*
 * Runs once both reads in loadUserAndEmployee succeed and checks what they left in the shared
 * holders. With a user profile and an employee that names a rule, it fetches that rule and hands
 * the result to RuleWriteCallback. Every other case reports error_default, once.
 */
package com.ixtevik.mobponto.auth;

import kotlin.Unit;
import kotlin.jvm.internal.Ref;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.data.firestore.ResultCallback;
import com.ixtevik.mobponto.data.firestore.RulesRepository;
import com.ixtevik.mobponto.models.Employee;
import com.ixtevik.mobponto.models.UserProfile;

final class UserSaveListener<TResult> implements OnSuccessListener<Void> {

    final AuthManager authManager;
    final Ref.ObjectRef userHolder;
    final Ref.ObjectRef employeeHolder;
    final DocumentReference employeeReference;
    final ResultListener serviceListener;

    UserSaveListener(AuthManager authManager, Ref.ObjectRef userHolder, Ref.ObjectRef employeeHolder, DocumentReference employeeReference, ResultListener serviceListener) {
        this.authManager = authManager;
        this.userHolder = userHolder;
        this.employeeHolder = employeeHolder;
        this.employeeReference = employeeReference;
        this.serviceListener = serviceListener;
    }


    @Override
    public final void onSuccess(Void aVoid) {
        // Each holder stays null when its document did not exist.
        UserProfile userProfile = (UserProfile) this.userHolder.element;
        if (userProfile != null) {
            Employee employee = (Employee) this.employeeHolder.element;
            Object maybeEmpty;
            if (employee != null) {
                DocumentReference ruleReference = employee.getRule();
                // A non-null result from fetchDocument means RuleWriteCallback will report.
                if (ruleReference == null || (maybeEmpty = new RulesRepository(this.authManager.getActivity()).fetchDocument(ruleReference, new RuleWriteCallback(ruleReference, userProfile, this))) == null) {
                    this.serviceListener.onError(this.authManager.getActivity().getString(R.string.error_default));
                    maybeEmpty = Unit.INSTANCE;
                }
                if (maybeEmpty == null) {
                    this.serviceListener.onError(this.authManager.getActivity().getString(R.string.error_default));
                    maybeEmpty = Unit.INSTANCE;
                }
            } else {
                this.serviceListener.onError(this.authManager.getActivity().getString(R.string.error_default));
                maybeEmpty = Unit.INSTANCE;
            }
            // maybeEmpty is non-null on every branch that had a profile, so the method returns
            // after the single report above.
            if (maybeEmpty != null) {
                return;
            }
        }
        // Reached only when the user document was missing.
        this.serviceListener.onError(this.authManager.getActivity().getString(R.string.error_default));
    }
}
