/*
 * Reads and writes allowance answer documents, typed as AllowanceRequest, in a collection nested
 * under the company path stored in app preferences. A load fetches one document once through its
 * reference and hands the caller either the mapped object with its document id filled in, or null.
 * A save reuses the object's id or generates one, stores that id back on the object, merges the
 * object into the document, and turns the write's outcome into true or false for an optional
 * callback. Nothing is cached between calls; the Firestore instance and the collection path are
 * resolved again on each use.
 */
package com.ixtevik.mobponto.data.firestore;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.ixtevik.mobponto.models.AllowanceRequest;
import com.ixtevik.mobponto.preferences.AppPreferences;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class AllowanceAnswerRepository implements CollectionRepository<AllowanceRequest> {
    /**
     * Only read to look up the company path when the collection reference is built.
     */
    private Context context;

    @Override
    public String getCollectionName() {
        return "requestAllowanceAnswers";
    }

    public AllowanceAnswerRepository(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
    }

    @Override
    public FirebaseFirestore getFirestore() {
        return FirestoreDefaults.defaultFirestore(this);
    }

    /**
     * A one-time get, not a live listener: the callback fires once, with null when the read fails,
     * the document is missing or it cannot be mapped.
     */
    public void loadAnswers(DocumentReference reference, final ResultCallback<AllowanceRequest> resultCallback) {
        Intrinsics.checkParameterIsNotNull(reference, "reference");
        Intrinsics.checkParameterIsNotNull(resultCallback, "callbackService");
        reference.get().addOnCompleteListener(new AllowanceAnswerLoadListener(resultCallback));
    }

    public void save(AllowanceRequest allowanceRequest) {
        Intrinsics.checkParameterIsNotNull(allowanceRequest, "item");
        saveWithCallback(allowanceRequest, null);
    }

    /**
     * The id is made on the client by Firestore and nothing is written, so calling this alone
     * leaves no trace in the database.
     */
    public String newId() {
        return FirestoreDefaults.newDocumentId(this);
    }

    public CollectionReference getCollectionReference() {
        // For a company reference "companies/c1" the path becomes
        // "companies/c1/requestAllowanceAnswers", since File.separator is "/" on Android.
        CollectionReference collectionReference = getFirestore().collection(AppPreferences.getCompanyReference(this.context) + File.separator + getCollectionName());
        Intrinsics.checkExpressionValueIsNotNull(collectionReference, "db.collection(MainPrefer…e.separator + collection)");
        return collectionReference;
    }

    public void saveWithCallback(AllowanceRequest allowanceRequest, final ResultCallback<Boolean> resultCallback) {
        Intrinsics.checkParameterIsNotNull(allowanceRequest, "item");
        // An existing id keeps the write on the same document, so repeated saves update it instead
        // of adding copies.
        String newId = allowanceRequest.getId() != null ? allowanceRequest.getId() : newId();
        // Writing the id back lets the caller see which document the object was stored under.
        allowanceRequest.setId(newId);
        // Merge leaves fields of the stored document that the object does not hold untouched.
        getCollectionReference().document(newId == null ? "" : newId).set(allowanceRequest, SetOptions.merge())
                .addOnSuccessListener(new AllowanceAnswerSaveSuccessListener(resultCallback)).addOnFailureListener(new AllowanceAnswerSaveFailureListener(resultCallback));
    }

    /**
     * The callback may be null, as save passes none, so each outcome is only reported when one was
     * given.
     */
    static final class AllowanceAnswerSaveSuccessListener<TResult> implements OnSuccessListener<Void> {
        final ResultCallback callback;

        AllowanceAnswerSaveSuccessListener(ResultCallback resultCallback) {
            this.callback = resultCallback;
        }

        @Override
        public final void onSuccess(Void result) {
            ResultCallback resultCallback = this.callback;
            if (resultCallback != null) {
                resultCallback.onResult(true);
            }
        }
    }

    static final class AllowanceAnswerSaveFailureListener implements OnFailureListener {
        final ResultCallback callback;

        AllowanceAnswerSaveFailureListener(ResultCallback resultCallback) {
            this.callback = resultCallback;
        }

        @Override
        public final void onFailure(Exception exc) {
            Intrinsics.checkParameterIsNotNull(exc, "it");
            ResultCallback resultCallback = this.callback;
            if (resultCallback != null) {
                resultCallback.onResult(false);
            }
        }
    }

    static final class AllowanceAnswerLoadListener<TResult> implements OnCompleteListener<DocumentSnapshot> {
        final ResultCallback callback;

        AllowanceAnswerLoadListener(ResultCallback resultCallback) {
            this.callback = resultCallback;
        }

        @Override
        public final void onComplete(Task<DocumentSnapshot> task) {
            Intrinsics.checkParameterIsNotNull(task, "it");
            AllowanceRequest allowanceRequest = null;
            // A failed task has no usable result, so it is treated like a missing document.
            DocumentSnapshot snapshot = task.isSuccessful() ? task.getResult() : null;
            // toObject returns null for a snapshot whose document does not exist.
            AllowanceRequest answer = snapshot != null ? snapshot.toObject(AllowanceRequest.class) : null;
            if (answer != null) {
                DocumentSnapshot resultSnapshot = task.getResult();
                // The document id is not a field of the stored data, so it is copied onto the
                // mapped object here.
                answer.setId(resultSnapshot != null ? resultSnapshot.getId() : null);
                allowanceRequest = answer;
            }
            // Unlike the save listeners, this assumes a non-null callback, which loadAnswers
            // enforces.
            this.callback.onResult(allowanceRequest);
        }
    }
}
