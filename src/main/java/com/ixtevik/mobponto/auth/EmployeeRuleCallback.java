/*
 * Receives the invited employee's document and, when it names a rule, fetches that rule through
 * RulesRepository. The loaded rule is handed to RuleSaveCallback. Everything else this callback
 * needs comes through the EmailSignUpListener it holds.
 */
package com.ixtevik.mobponto.auth;

import kotlin.Unit;

import com.google.firebase.firestore.DocumentReference;
import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.data.firestore.ResultCallback;
import com.ixtevik.mobponto.data.firestore.RulesRepository;
import com.ixtevik.mobponto.models.Employee;

public final class EmployeeRuleCallback implements ResultCallback<Employee> {

    final DocumentReference employeeReference;
    final EmailSignUpListener signUp;

    EmployeeRuleCallback(DocumentReference employeeReference, EmailSignUpListener signUp) {
        this.employeeReference = employeeReference;
        this.signUp = signUp;
    }


    @Override
    public void onResult(Employee employee) {
        if (employee != null) {
            DocumentReference ruleReference = employee.getRule();
            Object maybeEmpty;
            // A missing rule reference, or a null return from fetchDocument, reports error_default
            // once and then returns.
            if (ruleReference == null || (maybeEmpty = new RulesRepository(this.signUp.authManager.getActivity()).fetchDocument(ruleReference, new RuleSaveCallback(ruleReference, this))) == null) {
                this.signUp.serviceListener.onError(this.signUp.authManager.getActivity().getString(R.string.error_default));
                maybeEmpty = Unit.INSTANCE;
            }
            // A non-null return means the fetch was started, so RuleSaveCallback will report the
            // result.
            if (maybeEmpty != null) {
                return;
            }
        }
        // Reached only when the employee document could not be read as an Employee.
        this.signUp.serviceListener.onError(this.signUp.authManager.getActivity().getString(R.string.error_default));
    }
}
