/*
 * Reads, writes and deletes Justification documents in Firestore, and rebuilds the collection path
 * on every call from the company reference held in AppPreferences. Queries for one employee
 * compare the "employee" field against a DocumentReference built from the employee path in
 * AppPreferences. Query results become Justification objects that carry their document ids, so a
 * fetched item can be passed straight back to save or delete. Nested listener classes adapt
 * Firestore Task callbacks to ResultCallback: reads deliver lists, while save and delete deliver
 * true or false to a callback that may be null.
 */
package com.ixtevik.mobponto.data.firestore;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.ixtevik.mobponto.models.Justification;
import com.ixtevik.mobponto.preferences.AppPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Stores allowances in a collection nested under the company path held in AppPreferences.
 */
public final class AllowanceRepository implements CollectionRepository<Justification> {
    /**
     * Used only to read the company and employee references from AppPreferences. They are read
     * again on every call, so a changed preference applies from the next request.
     */
    private Context context;

    @Override
    public String getCollectionName() {
        return "allowances";
    }

    /**
     * Matches documents whose "employee" field equals the current employee's DocumentReference and
     * maps them through EmployeeAllowancesListener. On failure only EmployeeQueryErrorLogger runs,
     * so the callback is not invoked. The returned Task lets the caller watch for completion or
     * failure itself.
     */
    public final Task<QuerySnapshot> fetchForEmployee(final ResultCallback<List<Justification>> callbackService) {
        Intrinsics.checkParameterIsNotNull(callbackService, "callbackService");
        final Task<QuerySnapshot> task = this.getCollectionReference().whereEqualTo("employee", this.getFirestore().document(AppPreferences.getEmployeeReference(this.context))).get()
                .addOnFailureListener(EmployeeQueryErrorLogger.INSTANCE).addOnSuccessListener(new EmployeeAllowancesListener(callbackService));
        Intrinsics.checkExpressionValueIsNotNull(task, "query.get().addOnFailure\u2026result)\n                }");
        return task;
    }

    /**
     * Runs any query the caller builds and deserializes every result as a Justification. A query
     * with no matches gives an empty list, while a failed query produces no callback.
     */
    public void fetchByQuery(Query query, final ResultCallback<List<Justification>> callbackService) {
        Intrinsics.checkParameterIsNotNull(query, "query");
        Intrinsics.checkParameterIsNotNull(callbackService, "callbackService");
        query.get().addOnFailureListener(QueryErrorLogger.INSTANCE).addOnSuccessListener(new QueryAllowancesListener(callbackService));
    }

    /**
     * Upserts the item. An existing id targets that document, and otherwise a generated id is
     * assigned. The id is written back onto the item before the write, so the caller holds the
     * final id even if the write later fails. SetOptions.merge() keeps stored fields that the item
     * does not serialize. The callback may be null; otherwise it receives true or false once.
     */
    public final void save(Justification item, ResultCallback<Boolean> callback) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        String id = item.getId() != null ? item.getId() : this.generateId();
        item.setId(id);
        this.getCollectionReference().document(id == null ? "" : id).set(item, SetOptions.merge()).addOnSuccessListener(new AllowanceRepository.SaveSuccessListener(callback)).addOnFailureListener(new AllowanceRepository.SaveFailureListener(callback));
    }

    /**
     * Filters by date on the client. Every allowance of the current employee is fetched, then
     * DateFilterListener keeps the matching ones before the caller's callback runs. A failed query
     * leaves the callback uncalled.
     */
    public final void fetchByDate(Date date, ResultCallback<List<Justification>> callbackService) {
        Intrinsics.checkParameterIsNotNull(date, "date");
        Intrinsics.checkParameterIsNotNull(callbackService, "callbackService");
        Query query = this.getCollectionReference().whereEqualTo("employee", this.getFirestore().document(AppPreferences.getEmployeeReference(this.context)));
        Intrinsics.checkExpressionValueIsNotNull(query, "q");
        this.fetchByQuery(query, new AllowanceRepository.DateFilterListener(date, callbackService));
    }

    /**
     * Joins the company reference, File.separator and the collection name. For example, a company
     * reference "companies/c1" gives "companies/c1/allowances". Firestore needs an odd number of
     * segments for a collection, so the stored company reference must be a document path.
     */
    public CollectionReference getCollectionReference() {
        CollectionReference collectionReference = this.getFirestore().collection(AppPreferences.getCompanyReference(this.context) + File.separator + this.getCollectionName());
        Intrinsics.checkExpressionValueIsNotNull(collectionReference, "db.collection(MainPrefer\u2026e.separator + collection)");
        return collectionReference;
    }

    public AllowanceRepository(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
    }

    public final void delete(Justification item, ResultCallback<Boolean> callback) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        // The employee reference is set on the passed item in memory only. The request below is a
        // plain delete and sends no fields.
        item.setEmployee(this.getFirestore().document(AppPreferences.getEmployeeReference(this.context)));
        // An item without an id targets a newly generated id. The callback, if not null, receives
        // true or false.
        String id = item.getId() != null ? item.getId() : this.generateId();
        this.getCollectionReference().document(id == null ? "" : id).delete().addOnSuccessListener(new AllowanceRepository.DeleteSuccessListener(callback)).addOnFailureListener(new AllowanceRepository.DeleteFailureListener(callback));
    }

    @Override
    public FirebaseFirestore getFirestore() {
        return CollectionRepository.FirestoreDefaults.defaultFirestore(this);
    }

    public String generateId() {
        return CollectionRepository.FirestoreDefaults.newDocumentId(this);
    }

    /**
     * Reads the exception's message and goes no further. Nothing is logged and no result callback
     * is reached from here.
     */
    static final class QueryErrorLogger implements OnFailureListener {
        public static final QueryErrorLogger INSTANCE = new QueryErrorLogger();

        @Override
        public final void onFailure(Exception exception) {
            Intrinsics.checkParameterIsNotNull(exception, "exception");
            exception.getLocalizedMessage();
        }
    }

    /**
     * Behaves like QueryErrorLogger and is attached to the employee-scoped fetch.
     */
    static final class EmployeeQueryErrorLogger implements OnFailureListener {
        public static final EmployeeQueryErrorLogger INSTANCE = new EmployeeQueryErrorLogger();

        @Override
        public final void onFailure(Exception exception) {
            Intrinsics.checkParameterIsNotNull(exception, "exception");
            exception.getLocalizedMessage();
        }
    }

    // Keeps only the allowances that cover the given date
    public static final class DateFilterListener implements ResultCallback<List<Justification>> {
        @Override
        public void onResult(List<Justification> data) {
            this.filterByDate(data);
        }

        /**
         * A null list is treated as empty. Each Justification is kept, in its original order, when
         * isThereAnyAllowanceItem(date) returns true. For example, three allowances where only the
         * second covers the date yield a one-element list. The wrapped callback always receives a
         * non-null list.
         */
        public void filterByDate(List<Justification> list) {
            List filtered;
            if (list != null) {
                Collection matching = new ArrayList();
                Iterator iterator = list.iterator();

                while(iterator.hasNext()) {
                    Object element = iterator.next();
                    Justification justification = (Justification)element;
                    if (justification.isThereAnyAllowanceItem(this.date)) {
                        matching.add(element);
                    }
                }

                filtered = (List)matching;
            } else {
                filtered = new ArrayList();
            }

            this.callback.onResult(filtered);
        }

        /**
         * The date each allowance is tested against, and the caller's callback that receives the
         * filtered list.
         */
        final Date date;
        final ResultCallback callback;

        DateFilterListener(Date date, ResultCallback callback) {
            this.date = date;
            this.callback = callback;
        }
    }

    /**
     * Deserializes each document with toObject and copies the document id into the object, so a
     * later save or delete addresses the same document. A null snapshot yields an empty list
     * rather than null.
     */
    static final class EmployeeAllowancesListener<TResult> implements OnSuccessListener<QuerySnapshot> {
        @Override
        public final void onSuccess(QuerySnapshot snapshot) {
            final ArrayList list = new ArrayList();
            if (snapshot != null) {
                Iterator iterator = snapshot.iterator();

                while (iterator.hasNext()) {
                    QueryDocumentSnapshot doc = (QueryDocumentSnapshot) iterator.next();
                    Justification justification = doc.toObject(Justification.class);
                    Intrinsics.checkExpressionValueIsNotNull(doc, "it");
                    justification.setId(doc.getId());
                    list.add(justification);
                }
            }

            this.callback.onResult(list);
        }

        final ResultCallback callback;

        EmployeeAllowancesListener(ResultCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Applies the same mapping as EmployeeAllowancesListener, for queries the caller supplies.
     */
    static final class QueryAllowancesListener<TResult> implements OnSuccessListener<QuerySnapshot> {
        @Override
        public final void onSuccess(QuerySnapshot snapshot) {
            final ArrayList list = new ArrayList();
            if (snapshot != null) {
                Iterator iterator = snapshot.iterator();

                while (iterator.hasNext()) {
                    QueryDocumentSnapshot doc = (QueryDocumentSnapshot) iterator.next();
                    Justification justification = doc.toObject(Justification.class);
                    Intrinsics.checkExpressionValueIsNotNull(doc, "it");
                    justification.setId(doc.getId());
                    list.add(justification);
                }
            }

            this.callback.onResult(list);
        }

        final ResultCallback callback;

        QueryAllowancesListener(ResultCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Reports a failed save as false and skips a null callback.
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
     * Reports a finished delete as true. Firestore also completes a delete of a document that does
     * not exist, so true does not prove that a document was removed.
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
     * Reports a failed delete as false and skips a null callback.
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
     * Reports a completed save as true and skips a null callback.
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
