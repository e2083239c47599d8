/*
 * Reads and saves Employee documents in a collection addressed directly by its name, without the
 * company prefix the other repositories add. A constructor flag picks the name. Reads either
 * register a live snapshot listener or perform a single get. Both read paths turn a present
 * document into an Employee with its document id, and report absence as null. Saving has no result
 * callback; failures are only logged through SaveErrorLogger.
 */
package com.ixtevik.mobponto.data.firestore;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.SetOptions;
import com.ixtevik.mobponto.models.Employee;

import kotlin.jvm.internal.Intrinsics;

public final class EmployeeRepository implements CollectionRepository<Employee> {
    /**
     * True selects the fixed "employees" collection. False, the no-argument default, takes the
     * name from CollectionNames.
     */
    private boolean useEmployeesCollection;

    @Override
    public String getCollectionName() {
        return this.useEmployeesCollection ? "employees" : CollectionNames.INSTANCE.getEmployeesCollection();
    }

    /**
     * Registers a live listener that calls back on every change; the caller removes it through the
     * returned registration. A missing document or an error gives null.
     */
    public ListenerRegistration fetchByReference(DocumentReference reference, ResultCallback<Employee> callbackService) {
        Intrinsics.checkParameterIsNotNull(reference, "reference");
        Intrinsics.checkParameterIsNotNull(callbackService, "callbackService");
        return reference.addSnapshotListener(new EmployeeRepository.DocumentChangeListener(callbackService));
    }

    /**
     * A missing id is generated from the collection and written back to the item; the write
     * merges, and failures are logged.
     */
    public void save(Employee item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        String id = item.getId() != null ? item.getId() : this.getFirestore().collection(this.getCollectionName()).document().getId();
        item.setId(id);
        this.getFirestore().collection(this.getCollectionName()).document(id == null ? "" : id).set(item, SetOptions.merge()).addOnFailureListener(EmployeeRepository.SaveErrorLogger.INSTANCE);
    }

    /**
     * Single read.
     */
    public final Task<DocumentSnapshot> fetchDocument(DocumentReference reference, ResultCallback<Employee> callbackService) {
        Intrinsics.checkParameterIsNotNull(reference, "reference");
        final Task<DocumentSnapshot> task = reference.get().addOnCompleteListener(new EmployeeRepository.DocumentCompleteListener(callbackService));
        Intrinsics.checkExpressionValueIsNotNull(task, "reference.get()\n        \u2026rvice?.onResult(null) }");
        return task;
    }

    @Override
    public FirebaseFirestore getFirestore() {
        return CollectionRepository.FirestoreDefaults.defaultFirestore(this);
    }

    /**
     * Delegates to FirestoreDefaults. save instead builds its own reference from
     * getCollectionName.
     */
    public CollectionReference getCollectionReference() {
        return CollectionRepository.FirestoreDefaults.collectionOf(this);
    }

    public String generateId() {
        return CollectionRepository.FirestoreDefaults.newDocumentId(this);
    }

    public EmployeeRepository() {
        this(false);
    }

    public EmployeeRepository(boolean useEmployeesCollection) {
        this.useEmployeesCollection = useEmployeesCollection;
    }

    /**
     * Logs the failed write as a warning with the exception attached.
     */
    static final class SaveErrorLogger implements OnFailureListener {
        public static final EmployeeRepository.SaveErrorLogger INSTANCE = new EmployeeRepository.SaveErrorLogger();

        @Override
        public final void onFailure(Exception exception) {
            Intrinsics.checkParameterIsNotNull(exception, "exception");
            Log.w("EmployeeRepository", "employee not saved: " + exception.getLocalizedMessage(), exception);
        }
    }

    static final class DocumentChangeListener<T> implements EventListener<DocumentSnapshot> {
        @Override
        public final void onEvent(DocumentSnapshot documentSnapshot, FirebaseFirestoreException firebaseFirestoreException) {
            Employee employee;
            if (documentSnapshot != null && documentSnapshot.exists()) {
                employee = documentSnapshot.toObject(Employee.class);
                if (employee != null) {
                    employee.setId(documentSnapshot.getId());
                }
            } else {
                employee = null;
            }

            this.callback.onResult(employee);
        }

        final ResultCallback callback;

        DocumentChangeListener(ResultCallback callback) {
            this.callback = callback;
        }
    }

    static final class DocumentCompleteListener<TResult> implements OnCompleteListener<DocumentSnapshot> {
        @Override
        public final void onComplete(Task<DocumentSnapshot> task) {
            Intrinsics.checkParameterIsNotNull(task, "it");
            ResultCallback resultCallback;
            Employee employee;
            if (task.isSuccessful()) {
                DocumentSnapshot documentSnapshot = task.getResult();
                if (documentSnapshot == null) {
                    return;
                }

                if (documentSnapshot.exists()) {
                    employee = documentSnapshot.toObject(Employee.class);
                    if (employee != null) {
                        Intrinsics.checkExpressionValueIsNotNull(documentSnapshot, "documentSnapshot");
                        employee.setId(documentSnapshot.getId());
                    }

                    resultCallback = this.callback;
                    if (resultCallback != null) {
                        resultCallback.onResult(employee);
                    }

                    return;
                }

                resultCallback = this.callback;
                if (resultCallback == null) {
                    return;
                }
            } else {
                resultCallback = this.callback;
                if (resultCallback == null) {
                    return;
                }
            }

            // Reached both for a missing document and for a failed task.
            employee = null;
            resultCallback.onResult(employee);
        }

        final ResultCallback callback;

        DocumentCompleteListener(ResultCallback callback) {
            this.callback = callback;
        }
    }

    static final class DocumentFailureListener implements OnFailureListener {
        /**
         * Passes null to a non-null callback when a read fails.
         */
        @Override
        public final void onFailure(Exception exception) {
            Intrinsics.checkParameterIsNotNull(exception, "it");
            ResultCallback resultCallback = this.callback;
            if (resultCallback != null) {
                resultCallback.onResult(null);
            }

        }

        final ResultCallback callback;

        DocumentFailureListener(ResultCallback callback) {
            this.callback = callback;
        }
    }
}
