/*
 * Final step of invited sign-up. With the loaded rule it commits createInvitedUserBatch for the
 * current uid, the email, the rule, the employee reference and the rule path's second segment. It
 * then signs in through AuthManager.signIn, so the normal sign-in chain caches the employee data.
 * A failed commit deletes the just-created account and reports error_default, and a null rule also
 * reports error_default.
 */
package com.ixtevik.mobponto.auth;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.data.firestore.CompanyRepository;
import com.ixtevik.mobponto.data.firestore.ResultCallback;
import com.ixtevik.mobponto.models.Rule;

import java.util.List;

public final class RuleSaveCallback implements ResultCallback<Rule> {

    final DocumentReference ruleReference;
    final EmployeeRuleCallback employeeRuleCallback;

    RuleSaveCallback(DocumentReference ruleReference, EmployeeRuleCallback employeeRuleCallback) {
        this.ruleReference = ruleReference;
        this.employeeRuleCallback = employeeRuleCallback;
    }

    @Override
    public void onResult(Rule item) {
        if (item != null) {
            // This is the account just created by the sign-up. If there is no current user, a null
            // uid goes into the batch.
            FirebaseUser firebaseUser = AuthManager.getAuth(this.employeeRuleCallback.signUp.authManager).getCurrentUser();
            String uid = null;
            if (firebaseUser != null) {
                uid = firebaseUser.getUid();
            }
            String rulePath = ruleReference.getPath();
            Intrinsics.checkExpressionValueIsNotNull(rulePath, "ruleReference.path");
            // The segment after the collection name is passed on
            List<String> pathSegments = StringsKt.split(rulePath, new String[]{"/"}, false, 0);
            CompanyRepository companyRepository = new CompanyRepository(this.employeeRuleCallback.signUp.authManager.getActivity());
            String email = this.employeeRuleCallback.signUp.email;
            DocumentReference employeeReference = this.employeeRuleCallback.employeeReference;
            Intrinsics.checkExpressionValueIsNotNull(employeeReference, "employeeReference");
            // Rule path "R/r1" splits to ["R", "r1"], so "r1" is passed as the last argument.
            if (companyRepository.createInvitedUserBatch(uid, email, item, ruleReference, employeeReference, pathSegments.get(1)).commit()
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public final void onSuccess(Void result) {
                            // Signs in with the credentials used for sign-up and passes the
                            // original listener on.
                            RuleSaveCallback.this.employeeRuleCallback.signUp.authManager.signIn(RuleSaveCallback.this.employeeRuleCallback.signUp.email, RuleSaveCallback.this.employeeRuleCallback.signUp.password, RuleSaveCallback.this.employeeRuleCallback.signUp.serviceListener);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public final void onFailure(Exception exception) {
                    Intrinsics.checkParameterIsNotNull(exception, "<anonymous parameter 0>");
                    FirebaseAuth auth = FirebaseAuth.getInstance();
                    Intrinsics.checkExpressionValueIsNotNull(auth, "FirebaseAuth.getInstance()");
                    FirebaseUser currentUser = auth.getCurrentUser();
                    if (currentUser != null) {
                        // Removes the invited account whose data could not be written. delete() is
                        // not awaited before the error is reported.
                        currentUser.delete();
                    }
                    RuleSaveCallback.this.employeeRuleCallback.signUp.serviceListener.onError(RuleSaveCallback.this.employeeRuleCallback.signUp.authManager.getActivity().getString(R.string.error_default));
                }
            }) != null) {
                // The listener chain returns the commit task, so this branch returns. The final
                // error line is reached only for a null rule.
                return;
            }
        }
        this.employeeRuleCallback.signUp.serviceListener.onError(this.employeeRuleCallback.signUp.authManager.getActivity().getString(R.string.error_default));
    }
}
