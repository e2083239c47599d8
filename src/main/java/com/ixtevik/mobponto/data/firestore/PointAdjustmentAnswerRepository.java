/*
 * Handles the answers to point adjustment requests, stored as PointAdjustmentRequest objects in a
 * collection under the company path from app preferences. loadAnswers reads one referenced
 * document once and passes the mapped object, carrying its document id, or null to the callback.
 * saveWithCallback picks the object's existing id or a fresh one, writes that id back onto the
 * object, merges the object into the document and reports true or false when a callback is given;
 * save is the same without a callback. The Firestore instance and path are looked up again on
 * every call.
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
import com.ixtevik.mobponto.models.PointAdjustmentRequest;
import com.ixtevik.mobponto.preferences.AppPreferences;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class PointAdjustmentAnswerRepository implements CollectionRepository<PointAdjustmentRequest> {
    /**
     * Kept to read the company reference from preferences each time the collection path is built.
     */
    private Context context;

    @Override
    public String getCollectionName() {
        return "requestPointAdjustmentAnswers";
    }

    public PointAdjustmentAnswerRepository(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
    }

    @Override
    public FirebaseFirestore getFirestore() {
        return FirestoreDefaults.defaultFirestore(this);
    }

    /**
     * The reference is used as given, so the document read is whatever it points to, not
     * necessarily one in this repository's collection.
     */
    public void loadAnswers(DocumentReference reference, final ResultCallback<PointAdjustmentRequest> resultCallback) {
        Intrinsics.checkParameterIsNotNull(reference, "reference");
        Intrinsics.checkParameterIsNotNull(resultCallback, "callbackService");
        reference.get().addOnCompleteListener(new PointAdjustmentAnswerLoadListener(resultCallback));
    }

    public void save(PointAdjustmentRequest pointAdjustmentRequest) {
        Intrinsics.checkParameterIsNotNull(pointAdjustmentRequest, "item");
        saveWithCallback(pointAdjustmentRequest, null);
    }

    public String newId() {
        return FirestoreDefaults.newDocumentId(this);
    }

    public CollectionReference getCollectionReference() {
        // The path is the company reference, a separator and "requestPointAdjustmentAnswers", so
        // each company's answers sit in their own collection.
        CollectionReference collectionReference = getFirestore().collection(AppPreferences.getCompanyReference(this.context) + File.separator + getCollectionName());
        Intrinsics.checkExpressionValueIsNotNull(collectionReference, "db.collection(MainPrefer…e.separator + collection)");
        return collectionReference;
    }

    public void saveWithCallback(PointAdjustmentRequest pointAdjustmentRequest, final ResultCallback<Boolean> resultCallback) {
        Intrinsics.checkParameterIsNotNull(pointAdjustmentRequest, "item");
        // Example: an object with id "a1" overwrites fields of document a1; one with no id gets a
        // newly generated id and a new document.
        String newId = pointAdjustmentRequest.getId() != null ? pointAdjustmentRequest.getId() : newId();
        pointAdjustmentRequest.setId(newId);
        // SetOptions.merge() updates only the fields the object holds and keeps the rest of the
        // document.
        getCollectionReference().document(newId == null ? "" : newId).set(pointAdjustmentRequest, SetOptions.merge())
                .addOnSuccessListener(new PointAdjustmentAnswerSaveSuccessListener(resultCallback)).addOnFailureListener(new PointAdjustmentAnswerSaveFailureListener(resultCallback));
    }

    /**
     * A null callback is allowed here and simply means nobody is told the write succeeded.
     */
    static final class PointAdjustmentAnswerSaveSuccessListener<TResult> implements OnSuccessListener<Void> {
        final ResultCallback callback;

        PointAdjustmentAnswerSaveSuccessListener(ResultCallback resultCallback) {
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

    static final class PointAdjustmentAnswerSaveFailureListener implements OnFailureListener {
        final ResultCallback callback;

        PointAdjustmentAnswerSaveFailureListener(ResultCallback resultCallback) {
            this.callback = resultCallback;
        }

        @Override
        public final void onFailure(Exception exc) {
            // Only a false is passed on; the exception's details stop here.
            Intrinsics.checkParameterIsNotNull(exc, "it");
            ResultCallback resultCallback = this.callback;
            if (resultCallback != null) {
                resultCallback.onResult(false);
            }
        }
    }

    static final class PointAdjustmentAnswerLoadListener<TResult> implements OnCompleteListener<DocumentSnapshot> {
        final ResultCallback callback;

        PointAdjustmentAnswerLoadListener(ResultCallback resultCallback) {
            this.callback = resultCallback;
        }

        @Override
        public final void onComplete(Task<DocumentSnapshot> task) {
            Intrinsics.checkParameterIsNotNull(task, "it");
            PointAdjustmentRequest pointAdjustmentRequest = null;
            // An unsuccessful task yields null, the same outcome as a document that does not
            // exist.
            DocumentSnapshot snapshot = task.isSuccessful() ? task.getResult() : null;
            PointAdjustmentRequest answer = snapshot != null ? snapshot.toObject(PointAdjustmentRequest.class) : null;
            if (answer != null) {
                DocumentSnapshot resultSnapshot = task.getResult();
                // Copies the document id, which is not among the stored fields, onto the object.
                answer.setId(resultSnapshot != null ? resultSnapshot.getId() : null);
                pointAdjustmentRequest = answer;
            }
            // The callback fires once per load, with null in every failure case.
            this.callback.onResult(pointAdjustmentRequest);
        }
    }
}
