/*
 * Loads, watches, saves and adds WorkSchedule documents in a "shifts" collection under the current
 * company's path from AppPreferences. Fetches report through ShiftTaskCompleteListener and
 * ShiftFailureListener, and live watching goes through ShiftDocumentListener. All three accept a
 * null callback. saveShift merges into the item's own id or a fresh one, while addShift always
 * creates a new document and returns its id.
 */
package com.ixtevik.mobponto.data.firestore;

import android.content.Context;

import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.ixtevik.mobponto.models.WorkSchedule;
import com.ixtevik.mobponto.preferences.AppPreferences;

import java.io.File;

public final class ShiftRepository implements CollectionRepository<WorkSchedule> {
    private Context context;

    @Override
    public String getCollectionName() {
        return "shifts";
    }

    /**
     * The registration is returned so the caller can remove the listener. A snapshot of a missing
     * document still reaches toObject, which returns null for it, so the callback receives null.
     */
    public com.google.firebase.firestore.ListenerRegistration listenToDocument(com.google.firebase.firestore.DocumentReference reference, ResultCallback<WorkSchedule> callbackService) {
        return reference.addSnapshotListener(new ShiftRepository.ShiftDocumentListener(callbackService));
    }

    /**
     * As in the rules repository, a fresh reference on the top-level "shifts" collection only
     * supplies an id, and the write targets the company-scoped path. Here no exception from
     * collection() is caught.
     */
    public void saveShift(WorkSchedule item) {
        String id;
        if (item.getId() != null) {
            id = item.getId();
        } else {
            com.google.firebase.firestore.DocumentReference doc = this.getFirestore().collection(this.getCollectionName()).document();
            id = doc.getId();
        }

        String path = AppPreferences.getCompanyReference(this.context) + File.separator + this.getCollectionName();
        this.getFirestore().collection(path).document(id != null ? id : "").set(item, SetOptions.merge()).addOnFailureListener(ShiftRepository.ShiftSaveErrorLogger.INSTANCE);
    }

    /**
     * On a failed task both listeners run, and each one passes null to the callback.
     */
    public final com.google.android.gms.tasks.Task<DocumentSnapshot> fetchDocument(com.google.firebase.firestore.DocumentReference reference, ResultCallback<WorkSchedule> callbackService) {
        return reference.get()
                .addOnCompleteListener(new ShiftRepository.ShiftTaskCompleteListener(callbackService))
                .addOnFailureListener(new ShiftRepository.ShiftFailureListener(callbackService));
    }

    // Passes a null callback when bit 2 of the mask is set.
    public static com.google.android.gms.tasks.Task fetchDocument$default(ShiftRepository repository, com.google.firebase.firestore.DocumentReference reference, ResultCallback callbackService, int mask, Object handler) {
        if ((mask & 2) != 0) {
            callbackService = null;
        }

        return repository.fetchDocument(reference, callbackService);
    }

    public String generateId() {
        return CollectionRepository.FirestoreDefaults.newDocumentId(this);
    }

    /**
     * A new id is always generated, even when the item already has one, and the id is not stored
     * on the item. The id is returned right away, before the asynchronous write completes.
     */
    public final String addShift(WorkSchedule item) {
        String id;

        com.google.firebase.firestore.DocumentReference doc = this.getFirestore().collection(this.getCollectionName()).document();
        id = doc.getId();

        String path = AppPreferences.getCompanyReference(this.context) + File.separator + this.getCollectionName();
        this.getFirestore().collection(path).document(id).set(item, SetOptions.merge()).addOnFailureListener(ShiftRepository.ShiftAddErrorLogger.INSTANCE);
        return id;
    }

    @Override
    public com.google.firebase.firestore.FirebaseFirestore getFirestore() {
        return CollectionRepository.FirestoreDefaults.defaultFirestore(this);
    }

    public ShiftRepository(Context context) {
        this.context = context;
    }

    static final class ShiftSaveErrorLogger implements com.google.android.gms.tasks.OnFailureListener {
        /**
         * Stateless and shared by every saveShift write.
         */
        public static final ShiftRepository.ShiftSaveErrorLogger INSTANCE = new ShiftRepository.ShiftSaveErrorLogger();

        @Override
        public final void onFailure(Exception exception) {
            String localizedMessage = exception.getLocalizedMessage();
        }

        ShiftSaveErrorLogger() {
        }
    }

    static final class ShiftAddErrorLogger implements com.google.android.gms.tasks.OnFailureListener {
        /**
         * Stateless and shared by every addShift write.
         */
        public static final ShiftRepository.ShiftAddErrorLogger INSTANCE = new ShiftRepository.ShiftAddErrorLogger();

        @Override
        public final void onFailure(Exception exception) {
            String localizedMessage = exception.getLocalizedMessage();
        }

        ShiftAddErrorLogger() {
        }
    }

    /**
     * Turns each snapshot event into a WorkSchedule or null, with the document id copied onto the
     * result.
     */
    static final class ShiftDocumentListener<T> implements EventListener<DocumentSnapshot> {
        final ResultCallback callback;

        ShiftDocumentListener(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onEvent(DocumentSnapshot snapshot, com.google.firebase.firestore.FirebaseFirestoreException error) {

            WorkSchedule shift;

            if (snapshot != null) {

                shift = snapshot.toObject(WorkSchedule.class);
                if (shift != null) {
                    shift.setId(snapshot.getId());
                }
            } else {
                shift = null;
            }

            callback.onResult(shift);
        }
    }

    /**
     * Null checks on the callback let fetches made with a null callback complete without calling
     * anything.
     */
    static final class ShiftTaskCompleteListener<TResult> implements com.google.android.gms.tasks.OnCompleteListener<DocumentSnapshot> {
        final ResultCallback callback;

        ShiftTaskCompleteListener(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onComplete(com.google.android.gms.tasks.Task<DocumentSnapshot> task) {
            WorkSchedule shift;

            if (!task.isSuccessful()) {

                if (callback == null) {
                    return;
                }

                callback.onResult(null);

            } else {
                DocumentSnapshot documentSnapshot = task.getResult();
                // A successful task without a snapshot returns without calling the callback at
                // all.
                if (documentSnapshot == null) {
                    return;
                }

                if (documentSnapshot.exists()) {

                    shift = documentSnapshot.toObject(WorkSchedule.class);
                    if (shift != null) {
                        shift.setId(documentSnapshot.getId());
                    }

                    if (callback == null) {
                        return;
                    }

                    callback.onResult(shift);

                    return;
                }

                if (callback == null) {
                    return;
                }

                callback.onResult(null);
            }

        }
    }

    /**
     * Passes null for a failed fetch, alongside the null already sent by
     * ShiftTaskCompleteListener.
     */
    static final class ShiftFailureListener implements com.google.android.gms.tasks.OnFailureListener {
        final ResultCallback callback;

        ShiftFailureListener(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onFailure(Exception exception) {
            if (callback != null) {
                callback.onResult(null);
            }
        }
    }
}
