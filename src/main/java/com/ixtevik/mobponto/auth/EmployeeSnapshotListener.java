/*
 * Stores the employee document read by loadUserAndEmployee into the shared holder as an Employee.
 * A null or non-existent snapshot leaves the holder null, which UserSaveListener reports as
 * error_default.
 */
package com.ixtevik.mobponto.auth;

import kotlin.jvm.internal.Ref;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.ixtevik.mobponto.models.Employee;

final class EmployeeSnapshotListener<TResult> implements OnSuccessListener<DocumentSnapshot> {

    final Ref.ObjectRef employeeHolder;

    EmployeeSnapshotListener(Ref.ObjectRef employeeHolder) {
        this.employeeHolder = employeeHolder;
    }


    @Override
    public final void onSuccess(DocumentSnapshot documentSnapshot) {
        if (documentSnapshot != null && documentSnapshot.exists()) {
            this.employeeHolder.element = documentSnapshot.toObject(Employee.class);
        }
    }
}
