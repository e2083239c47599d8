package com.ixtevik.mobponto.data.firestore;

import android.content.Context;

import com.google.firebase.firestore.ab;
import com.google.firebase.firestore.f_2;
import com.google.firebase.firestore.g_2;
import com.ixtevik.mobponto.models.Rule;
import com.ixtevik.mobponto.preferences.AppPreferences;

import java.io.File;

/**
 * Repository for rules, stored under the company path followed by "rules".
 */
public final class RulesRepository implements FirestoreRepository2<Rule> {
    private Context context;

    public RulesRepository(Context context) {
        this.context = context;
    }

    @Override
    public String getCollectionName() {
        return "rules";
    }

    public void listenToDocument(com.google.firebase.firestore.b_2 reference, ResultCallback<Rule> callbackService) {
        reference.a((g_2) new DocumentListener(callbackService));
    }

    public void saveRule(Rule item) {
        String id;

        if (item.getId() != null) {
            id = item.getId();
        } else {
            // A fresh id is drawn from a top-level "rules" reference, but the document is written
            // under the company path.
            com.google.firebase.firestore.b_2 doc = getFirestore().a(getCollectionName()).a();
            id = doc.c();
        }

        String path = AppPreferences.getCompanyReference(context) + File.separator + this.getCollectionName();

        // IllegalArgumentException is caught here so that an invalid path or id does not crash the
        // caller.
        try {
            getFirestore().a(path)
                    .a(id != null ? id : "")
                    .a(item, ab.c())
                    .a(RuleSaveErrorLogger.INSTANCE);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    public final com.google.android.gms.f.j<f_2> fetchDocument(com.google.firebase.firestore.b_2 reference, ResultCallback<Rule> callbackService) {
        com.google.android.gms.f.j<f_2> task = reference.f().a(new TaskCompleteListener(callbackService));

        return task;
    }

    public com.google.firebase.firestore.a_2 getCollection() {
        com.google.firebase.firestore.a_2 collection = getFirestore().a(AppPreferences.getCompanyReference(context) + File.separator + getCollectionName());
        return collection;
    }

    @Override
    public com.google.firebase.firestore.k getFirestore() {
        return FirestoreRepository2.FirestoreDefaults.defaultFirestore(this);
    }

    /**
     * Reads the failure message and does nothing else with it, so save errors stay silent.
     */
    static final class RuleSaveErrorLogger implements com.google.android.gms.f.f {
        public static final RuleSaveErrorLogger INSTANCE = new RuleSaveErrorLogger();

        @Override
        public final void a(Exception it) {
            String localizedMessage = it.getLocalizedMessage();
        }
    }

    static final class DocumentListener<T> implements g_2<f_2> {
        final ResultCallback callback;

        DocumentListener(ResultCallback callback) {
            this.callback = callback;
        }

        /**
         * When the document is missing or the snapshot is null, the callback receives null, and
         * the error argument is not looked at.
         */
        @Override
        public final void a(f_2 snapshot, com.google.firebase.firestore.m error) {
            Rule rule;

            ResultCallback resultCallback;

            if (snapshot != null && snapshot.c()) {

                rule = snapshot.a(Rule.class);
                if (rule != null) {
                    rule.setId(snapshot.a());
                }
                resultCallback = callback;
            } else {
                rule = null;
                resultCallback = callback;
            }

            resultCallback.onResult(rule);
        }
    }

    static final class TaskCompleteListener<TResult> implements com.google.android.gms.f.e<f_2> {
        final ResultCallback callback;

        TaskCompleteListener(ResultCallback callback) {
            this.callback = callback;
        }

        /**
         * The callback runs only for a successful task with a non-null snapshot, so a failed fetch
         * never calls back.
         */
        @Override
        public final void a(com.google.android.gms.f.j<f_2> it) {
            if (it.b()) {
                f_2 documentSnapshot = it.d();
                if (documentSnapshot != null) {

                    Rule rule;
                    ResultCallback resultCallback;

                    if (documentSnapshot.c()) {
                        rule = documentSnapshot.a(Rule.class);
                        if (rule != null) {
                            rule.setId(documentSnapshot.a());
                        }
                        resultCallback = callback;
                    } else {
                        rule = null;
                        resultCallback = callback;
                    }

                    resultCallback.onResult(rule);
                }
            }
        }
    }
}
