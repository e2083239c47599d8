/*
 * Final step of loadUserAndEmployee. With the loaded rule it commits addJobToUserBatch for the
 * user profile, the rule, the employee reference and the rule path's second segment. It reports
 * onSuccess when the commit succeeds and error_default when it fails. Unlike the sign-up paths, a
 * failed commit here deletes no account.
 */
package com.ixtevik.mobponto.auth;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.data.firestore.CompanyRepository;
import com.ixtevik.mobponto.data.firestore.ResultCallback;
import com.ixtevik.mobponto.models.Rule;
import com.ixtevik.mobponto.models.UserProfile;

import java.util.List;

public final class RuleWriteCallback implements ResultCallback<Rule> {

    final DocumentReference ruleReference;
    /**
     * The profile read by UserSnapshotListener and passed on by UserSaveListener.
     */
    final UserProfile profile;
    final UserSaveListener userSaveListener;

    RuleWriteCallback(DocumentReference ruleReference, UserProfile profile, UserSaveListener userSaveListener) {
        this.ruleReference = ruleReference;
        this.profile = profile;
        this.userSaveListener = userSaveListener;
    }

    @Override
    public void onResult(Rule item) {
        if (item != null) {
            String rulePath = this.ruleReference.getPath();
            Intrinsics.checkExpressionValueIsNotNull(rulePath, "ruleReference.path");
            // The segment after the collection name is passed on
            List<String> pathSegments = StringsKt.split(rulePath, new String[]{"/"}, false, 0);
            CompanyRepository companyRepository = new CompanyRepository(this.userSaveListener.authManager.getActivity());
            // Example: rule path "R/r7" splits to ["R", "r7"], and "r7" is the last argument to
            // the batch.
            if (companyRepository.addJobToUserBatch(this.profile, item, this.ruleReference, this.userSaveListener.employeeReference, pathSegments.get(1)).commit().addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public final void onSuccess(Void result) {
                    RuleWriteCallback.this.userSaveListener.serviceListener.onSuccess();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public final void onFailure(Exception exception) {
                    Intrinsics.checkParameterIsNotNull(exception, "<anonymous parameter 0>");
                    RuleWriteCallback.this.userSaveListener.serviceListener.onError(RuleWriteCallback.this.userSaveListener.authManager.getActivity().getString(R.string.error_default));
                }
            }) != null) {
                // The commit task is returned, so the branch always returns here once a rule was
                // loaded.
                return;
            }
        }
        // Reached only when the rule document could not be read as a Rule.
        this.userSaveListener.serviceListener.onError(this.userSaveListener.authManager.getActivity().getString(R.string.error_default));
    }
}
