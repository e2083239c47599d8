/*
 * Reads, writes and deletes BalanceAdjustment documents in a "clockBalances" collection nested
 * under the company path from AppPreferences, rebuilt on every call. Query results become
 * BalanceAdjustment objects that carry their document ids, so fetched items can go straight back
 * to save or delete. Unlike AllowanceRepository, a failed query reaches the caller as a null
 * result. Save and delete report true or false to a callback that may be null.
 */
package com.ixtevik.mobponto.data.firestore;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.ixtevik.mobponto.models.BalanceAdjustment;
import com.ixtevik.mobponto.preferences.AppPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ClockBalanceRepository implements CollectionRepository<BalanceAdjustment> {
    /**
     * Read on each call to get the company reference from AppPreferences.
     */
    private Context context;

    @Override
    public String getCollectionName() {
        return "clockBalances";
    }

    /**
     * Three failure listeners are attached. On failure the message is read, the exception
     * printed, and the callback receives null.
     */
    public final void fetchByQuery(Query query, ResultCallback<List<BalanceAdjustment>> callbackService) {
        Intrinsics.checkParameterIsNotNull(query, "query");
        Intrinsics.checkParameterIsNotNull(callbackService, "callbackService");
        // Callers can tell a failed query, which yields null, from one that matched nothing, which
        // yields an empty list. The success and failure paths exclude each other, so the callback
        // runs exactly once.
        query.get().addOnFailureListener(ClockBalanceRepository.QueryErrorLogger.INSTANCE).addOnSuccessListener(new ClockBalanceRepository.QueryBalancesListener(callbackService)).addOnFailureListener(ClockBalanceRepository.PrintErrorLogger.INSTANCE)
                .addOnFailureListener(e -> callbackService.onResult(null));
    }

    /**
     * Upserts using the item's id, or a generated one that is written back onto the item before
     * the write. The merge keeps stored fields the item does not serialize. A null callback is
     * allowed.
     */
    public final void save(BalanceAdjustment item, ResultCallback<Boolean> callback) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        String id = item.getId() != null ? item.getId() : this.generateId();
        item.setId(id);
        this.getCollectionReference().document(id == null ? "" : id).set(item, SetOptions.merge()).addOnSuccessListener(new ClockBalanceRepository.SaveSuccessListener(callback)).addOnFailureListener(new ClockBalanceRepository.SaveFailureListener(callback));
    }

    /**
     * Joins the company reference, File.separator and "clockBalances", for example
     * "companies/c1/clockBalances". The company reference must be a document path for Firestore to
     * accept the result as a collection.
     */
    public CollectionReference getCollectionReference() {
        CollectionReference collectionReference = this.getFirestore().collection(AppPreferences.getCompanyReference(this.context) + File.separator + this.getCollectionName());
        Intrinsics.checkExpressionValueIsNotNull(collectionReference, "db.collection(MainPrefer\u2026e.separator + collection)");
        return collectionReference;
    }

    public ClockBalanceRepository(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
    }

    /**
     * Deletes the document named by the item's id, or by a newly generated id when the item has
     * none. The callback, if present, receives true or false.
     */
    public final void delete(BalanceAdjustment item, ResultCallback<Boolean> callback) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        String id = item.getId() != null ? item.getId() : this.generateId();
        this.getCollectionReference().document(id == null ? "" : id).delete().addOnSuccessListener(new ClockBalanceRepository.DeleteSuccessListener(callback)).addOnFailureListener(new ClockBalanceRepository.DeleteFailureListener(callback));
    }

    @Override
    public FirebaseFirestore getFirestore() {
        return CollectionRepository.FirestoreDefaults.defaultFirestore(this);
    }

    public String generateId() {
        return CollectionRepository.FirestoreDefaults.newDocumentId(this);
    }

    /**
     * Only reads the message. Printing and the null result come from the listeners chained after
     * this one.
     */
    static final class QueryErrorLogger implements OnFailureListener {
        public static final ClockBalanceRepository.QueryErrorLogger INSTANCE = new ClockBalanceRepository.QueryErrorLogger();

        @Override
        public final void onFailure(Exception exception) {
            Intrinsics.checkParameterIsNotNull(exception, "exception");
            exception.getLocalizedMessage();
        }
    }

    /**
     * Deserializes each document as a BalanceAdjustment and copies in its document id. A null
     * snapshot gives an empty list.
     */
    static final class QueryBalancesListener<TResult> implements OnSuccessListener<QuerySnapshot> {
        @Override
        public final void onSuccess(QuerySnapshot snapshot) {
            final ArrayList list = new ArrayList();
            if (snapshot != null) {
                Iterator iterator = snapshot.iterator();

                while (iterator.hasNext()) {
                    QueryDocumentSnapshot doc = (QueryDocumentSnapshot) iterator.next();
                    BalanceAdjustment adjustment = doc.toObject(BalanceAdjustment.class);
                    Intrinsics.checkExpressionValueIsNotNull(doc, "it");
                    adjustment.setId(doc.getId());
                    list.add(adjustment);
                }
            }

            this.callback.onResult(list);
        }

        final ResultCallback callback;

        QueryBalancesListener(ResultCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Writes the exception's string form to standard output with no trailing newline.
     */
    static final class PrintErrorLogger implements OnFailureListener {
        public static final ClockBalanceRepository.PrintErrorLogger INSTANCE = new ClockBalanceRepository.PrintErrorLogger();

        @Override
        public final void onFailure(Exception exception) {
            Intrinsics.checkParameterIsNotNull(exception, "it");
            System.out.print(exception);
        }
    }

    /**
     * Passes false after a failed save and skips a null callback.
     */
    static final class SaveFailureListener implements OnFailureListener {
        @Override
        public final void onFailure(Exception exception) {
            Intrinsics.checkParameterIsNotNull(exception, "it");
            ResultCallback resultCallback = this.callback;
            if (resultCallback != null) {
                resultCallback.onResult(false);
            }

        }

        final ResultCallback callback;

        SaveFailureListener(ResultCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Passes true after a completed delete and skips a null callback.
     */
    static final class DeleteSuccessListener<TResult> implements OnSuccessListener<Void> {
        @Override
        public final void onSuccess(Void v) {
            ResultCallback resultCallback = this.callback;
            if (resultCallback != null) {
                resultCallback.onResult(true);
            }

        }

        final ResultCallback callback;

        DeleteSuccessListener(ResultCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Passes false after a failed delete and skips a null callback.
     */
    static final class DeleteFailureListener implements OnFailureListener {
        @Override
        public final void onFailure(Exception exception) {
            Intrinsics.checkParameterIsNotNull(exception, "it");
            ResultCallback resultCallback = this.callback;
            if (resultCallback != null) {
                resultCallback.onResult(false);
            }

        }

        final ResultCallback callback;

        DeleteFailureListener(ResultCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Passes true after a completed save and skips a null callback.
     */
    static final class SaveSuccessListener<TResult> implements OnSuccessListener<Void> {
        @Override
        public final void onSuccess(Void v) {
            ResultCallback resultCallback = this.callback;
            if (resultCallback != null) {
                resultCallback.onResult(true);
            }

        }

        final ResultCallback callback;

        SaveSuccessListener(ResultCallback callback) {
            this.callback = callback;
        }
    }
}
