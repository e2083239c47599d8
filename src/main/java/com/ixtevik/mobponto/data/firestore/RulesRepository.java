/*
 * Loads, watches and saves Rule documents in a "rules" collection under the current company's path
 * from AppPreferences. Reads go either through a one-shot fetch handled by TaskCompleteListener or
 * through a live snapshot listener handled by DocumentListener. Both copy the document id onto the
 * Rule and report null for a missing document. Writes merge into the document and log failures
 * through RuleSaveErrorLogger.
 */
package com.ixtevik.mobponto.data.firestore;

import android.content.Context;

import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.ixtevik.mobponto.models.Rule;
import com.ixtevik.mobponto.preferences.AppPreferences;

import java.io.File;

public final class RulesRepository implements CollectionRepository<Rule> {
    private Context context;

    public RulesRepository(Context context) {
        this.context = context;
    }

    @Override
    public String getCollectionName() {
        return "rules";
    }

    /**
     * The listener fires on every change to the document. The registration is not returned to the
     * caller.
     */
    public void listenToDocument(com.google.firebase.firestore.DocumentReference reference, ResultCallback<Rule> callbackService) {
        reference.addSnapshotListener(new DocumentListener(callbackService));
    }

    /**
     * A missing id is taken from a new reference on the top-level "rules" collection. That
     * reference only supplies a random id; the write goes to the company-scoped path.
     */
    public void saveRule(Rule item) {
        String id;

        if (item.getId() != null) {
            id = item.getId();
        } else {
            com.google.firebase.firestore.DocumentReference doc = getFirestore().collection(getCollectionName()).document();
            id = doc.getId();
        }

        String path = AppPreferences.getCompanyReference(context) + File.separator + this.getCollectionName();

        // Firestore's collection() throws IllegalArgumentException when the path does not name a
        // collection, for example an even number of segments. That case is caught and printed, and
        // no write happens.
        try {
            getFirestore().collection(path)
                    .document(id != null ? id : "")
                    .set(item, SetOptions.merge())
                    .addOnFailureListener(RuleSaveErrorLogger.INSTANCE);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * The returned task lets a caller chain its own listeners. The callback runs only for a
     * successful task with a snapshot, and a missing document gives null.
     */
    public final com.google.android.gms.tasks.Task<DocumentSnapshot> fetchDocument(com.google.firebase.firestore.DocumentReference reference, ResultCallback<Rule> callbackService) {
        return reference.get().addOnCompleteListener(new TaskCompleteListener(callbackService));
    }

    public com.google.firebase.firestore.CollectionReference getCollection() {
        // Built the same way as the path used in saveRule, so reads and writes address one
        // collection.
        return getFirestore().collection(AppPreferences.getCompanyReference(context) + File.separator + getCollectionName());
    }

    @Override
    public com.google.firebase.firestore.FirebaseFirestore getFirestore() {
        return CollectionRepository.FirestoreDefaults.defaultFirestore(this);
    }

    /**
     * Logs the failure message.
     */
    static final class RuleSaveErrorLogger implements com.google.android.gms.tasks.OnFailureListener {
        /**
         * Stateless and shared by every saveRule write.
         */
        public static final RuleSaveErrorLogger INSTANCE = new RuleSaveErrorLogger();

        @Override
        public final void onFailure(Exception exception) {
            String localizedMessage = exception.getLocalizedMessage();
            // The exception is passed as well, so the log keeps its stack trace.
            android.util.Log.w("RulesRepository", "rule not saved: " + localizedMessage, exception);
        }
    }

    /**
     * Turns each snapshot event into a Rule or null.
     */
    static final class DocumentListener<T> implements EventListener<DocumentSnapshot> {
        final ResultCallback callback;

        DocumentListener(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onEvent(DocumentSnapshot snapshot, com.google.firebase.firestore.FirebaseFirestoreException error) {
            Rule rule;

            // A null snapshot, as Firestore passes alongside an error, and a missing document both
            // give null, so the callback is called on every event.
            if (snapshot != null && snapshot.exists()) {

                rule = snapshot.toObject(Rule.class);
                if (rule != null) {
                    rule.setId(snapshot.getId());
                }
            } else {
                rule = null;
            }

            callback.onResult(rule);
        }
    }

    /**
     * Turns a one-shot fetch result into a Rule, with the id set from the document.
     */
    static final class TaskCompleteListener<TResult> implements com.google.android.gms.tasks.OnCompleteListener<DocumentSnapshot> {
        final ResultCallback callback;

        TaskCompleteListener(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onComplete(com.google.android.gms.tasks.Task<DocumentSnapshot> task) {
            if (task.isSuccessful()) {
                DocumentSnapshot documentSnapshot = task.getResult();
                if (documentSnapshot != null) {

                    Rule rule;

                    if (documentSnapshot.exists()) {
                        rule = documentSnapshot.toObject(Rule.class);
                        if (rule != null) {
                            rule.setId(documentSnapshot.getId());
                        }
                    } else {
                        rule = null;
                    }

                    callback.onResult(rule);
                }
            }
        }
    }
}
