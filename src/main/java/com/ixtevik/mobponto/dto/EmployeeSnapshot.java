/*
 * Mutable holder that bundles a user profile and an employee record with Firestore document
 * references for the user, the employee and a shift. There is no explicit constructor, so every
 * field starts null and is filled only through its setter. Readers must handle fields that were
 * never set.
 */
package com.ixtevik.mobponto.dto;

import com.google.firebase.firestore.DocumentReference;
import com.ixtevik.mobponto.models.Employee;
import com.ixtevik.mobponto.models.UserProfile;

public final class EmployeeSnapshot {

    /**
     * The user reference and the profile are set independently, and nothing here checks that they
     * describe the same user.
     */
    private DocumentReference userReference;
    private UserProfile user;

    private Employee employee;

    private DocumentReference employeeReference;

    public final Employee getEmployee() {
        return employee;
    }

    public final DocumentReference getEmployeeReference() {
        return employeeReference;
    }

    /**
     * Only the setter assigns this reference; it has no tie to the employee fields.
     */
    private DocumentReference shiftReference;


    public final DocumentReference getShiftReference() {
        return shiftReference;
    }

    public final UserProfile getUser() {
        return user;
    }

    public final DocumentReference getUserReference() {
        return userReference;
    }

    public final void setEmployee(Employee employee) {
        this.employee = employee;
    }

    public final void setEmployeeReference(DocumentReference employeeReference) {
        this.employeeReference = employeeReference;
    }

    public final void setShiftReference(DocumentReference shiftReference) {
        this.shiftReference = shiftReference;
    }

    public final void setUser(UserProfile user) {
        this.user = user;
    }

    public final void setUserReference(DocumentReference userReference) {
        this.userReference = userReference;
    }
}
