/*
 * Stores job titles in a company-scoped collection and watches a single job title document for
 * changes. Saves go through OccupationMapper into a field map that is merged into the document,
 * with failures handed to a shared listener and no result passed back. Reads use a live snapshot
 * listener, so the callback can run many times, each time with the current job title or null.
 */
package com.ixtevik.mobponto.data.firestore;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.SetOptions;
import com.ixtevik.mobponto.mapper.OccupationMapper;
import com.ixtevik.mobponto.models.JobTitle;
import com.ixtevik.mobponto.preferences.AppPreferences;

import java.io.File;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class JobTitleRepository implements CollectionRepository<JobTitle> {
    /**
     * Only used to look up the company path for the collection reference.
     */
    private Context context;

    @Override
    public String getCollectionName() {
        return "jobTitles";
    }

    public JobTitleRepository(Context context) {
        this.context = context;
    }

    @Override
    public FirebaseFirestore getFirestore() {
        return FirestoreDefaults.defaultFirestore(this);
    }

    public void listenForJobTitle(DocumentReference reference, final ResultCallback<JobTitle> resultCallback) {
        Intrinsics.checkParameterIsNotNull(reference, "reference");
        Intrinsics.checkParameterIsNotNull(resultCallback, "callbackService");
        // The callback runs once with the current state and again on every later change to the
        // document.
        reference.addSnapshotListener(new JobTitleSnapshotListener(resultCallback));
    }

    public void save(JobTitle jobTitle) {
        Intrinsics.checkParameterIsNotNull(jobTitle, "item");
        Map<String, Object> toMap = new OccupationMapper().toMap(jobTitle);
        // The chosen id is not written back to jobTitle, so a job title without an id gets a new
        // document on every save.
        String id = jobTitle.getId() != null ? jobTitle.getId() : newId();
        // Merge keeps stored fields the mapped map does not contain.
        getCollectionReference().document(id == null ? "" : id).set(toMap, SetOptions.merge()).addOnFailureListener(LoggingFailureListener.INSTANCE);
    }

    public String newId() {
        return FirestoreDefaults.newDocumentId(this);
    }

    public CollectionReference getCollectionReference() {
        CollectionReference collectionReference = getFirestore().collection(AppPreferences.getCompanyReference(this.context) + File.separator + getCollectionName());
        Intrinsics.checkExpressionValueIsNotNull(collectionReference, "db.collection(MainPrefer…e.separator + collection)");
        return collectionReference;
    }

    static final class JobTitleSnapshotListener<T> implements EventListener<DocumentSnapshot> {
        final ResultCallback callback;

        JobTitleSnapshotListener(ResultCallback resultCallback) {
            this.callback = resultCallback;
        }

        @Override
        public final void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException error) {
            JobTitle jobTitle = null;
            // A null snapshot comes with an error, and a missing document also leads to a null
            // result rather than an exception.
            if (snapshot != null) {
                if (snapshot.exists()) {
                    jobTitle = snapshot.toObject(JobTitle.class);
                    if (jobTitle != null) {
                        // The document id is not part of the mapped fields, so it is set here.
                        jobTitle.setId(snapshot.getId());
                    }
                }
            }
            this.callback.onResult(jobTitle);
        }
    }

    static final class LoggingFailureListener implements OnFailureListener {
        /**
         * The listener holds no state, so one shared instance serves every save.
         */
        public static final LoggingFailureListener INSTANCE = new LoggingFailureListener();

        LoggingFailureListener() {
        }

        @Override
        public final void onFailure(Exception exc) {
            Intrinsics.checkParameterIsNotNull(exc, "exception");
            exc.getLocalizedMessage();
        }
    }
}
