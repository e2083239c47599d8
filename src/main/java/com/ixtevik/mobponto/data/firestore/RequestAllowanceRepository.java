/*
 * Stores allowance notices in a company-scoped "requestAllowance" collection, loads the signed-in
 * employee's notices, and marks linked answers as viewed. loadAllRequests builds the employee
 * query and passes it to loadRequestsQuery, wrapping the caller's callback so a failed read
 * arrives as an empty list. processRequests takes notices already loaded and, for each one that
 * links an answer document, loads that answer through AllowanceAnswerRepository and saves it back
 * with viewed set to true if it was not yet. saveRequest reuses or generates the id, stores it on
 * the notice and merges the notice into its document.
 */
package com.ixtevik.mobponto.data.firestore;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.ixtevik.mobponto.models.AllowanceNotice;
import com.ixtevik.mobponto.models.AllowanceRequest;
import com.ixtevik.mobponto.preferences.AppPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class RequestAllowanceRepository implements CollectionRepository<AllowanceNotice> {
    /**
     * Read for the company and employee references in preferences; processRequests uses its own
     * context argument instead.
     */
    private Context context;

    @Override
    public String getCollectionName() {
        return "requestAllowance";
    }

    public RequestAllowanceRepository(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
    }

    @Override
    public FirebaseFirestore getFirestore() {
        return FirestoreDefaults.defaultFirestore(this);
    }

    public final void processRequests(Context context, List<AllowanceNotice> list) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(list, "requests");
        // Answers are loaded one after another without waiting, so their reads and writes can
        // finish in any order and nothing signals when all are done.
        for (AllowanceNotice allowanceNotice : list) {
            forwardAnswer(context, allowanceNotice);
        }
    }

    // Loads the linked answer, if any, so it can be marked as viewed.
    private void forwardAnswer(Context context, AllowanceNotice allowanceNotice) {
        // Notices without a linked answer are skipped.
        DocumentReference requestAllowanceAnswer = allowanceNotice.getRequestAllowanceAnswer();
        if (requestAllowanceAnswer != null) {
            // A fresh repository per notice; the same instance is then used to save the answer.
            AllowanceAnswerRepository allowanceAnswerRepository = new AllowanceAnswerRepository(context);
            allowanceAnswerRepository.loadAnswers(requestAllowanceAnswer, new RequestAllowanceAnswerCallback(allowanceAnswerRepository));
        }
    }

    /**
     * The list is built fresh per call and handed to the listener, so results from separate calls
     * never mix; a failed query delivers null.
     */
    public void loadRequestsQuery(Query query, final ResultCallback<List<AllowanceNotice>> resultCallback) {
        Intrinsics.checkParameterIsNotNull(query, "query");
        Intrinsics.checkParameterIsNotNull(resultCallback, "callbackService");
        // The success listener and the failure lambda are exclusive, so the callback is called
        // once per query.
        query.get().addOnSuccessListener(new RequestAllowanceQueryListener(new ArrayList<>(), resultCallback)).addOnFailureListener(e -> resultCallback.onResult(null));
    }

    public final void loadAllRequests(final ResultCallback<List<AllowanceNotice>> resultCallback) {
        Intrinsics.checkParameterIsNotNull(resultCallback, "callbackService");
        // Only the employee filter applies, so every notice of this employee in the company
        // collection is returned, with no date limit.
        Query query = getCollectionReference().whereEqualTo("employee",
                getFirestore().document(AppPreferences.getEmployeeReference(this.context)));
        Intrinsics.checkExpressionValueIsNotNull(query, "q");
        // The wrapping callback turns the null of a failed read into an empty list before it
        // reaches the caller.
        loadRequestsQuery(query, new RequestAllowanceListCallback(resultCallback));
    }

    public final void saveRequest(AllowanceNotice allowanceNotice, final ResultCallback<Boolean> resultCallback) {
        Intrinsics.checkParameterIsNotNull(allowanceNotice, "item");
        // A notice with an id updates its document; one without gets a generated id stored on it
        // before the write.
        String newId = allowanceNotice.getId() != null ? allowanceNotice.getId() : newId();
        allowanceNotice.setId(newId);
        getCollectionReference().document(newId == null ? "" : newId).set(allowanceNotice, SetOptions.merge())
                .addOnSuccessListener(new RequestAllowanceSaveSuccessListener(resultCallback)).addOnFailureListener(new RequestAllowanceSaveFailureListener(resultCallback));
    }

    public String newId() {
        return FirestoreDefaults.newDocumentId(this);
    }

    public CollectionReference getCollectionReference() {
        CollectionReference collectionReference = getFirestore().collection(AppPreferences.getCompanyReference(this.context) + File.separator + getCollectionName());
        Intrinsics.checkExpressionValueIsNotNull(collectionReference, "db.collection(MainPrefer…e.separator + collection)");
        return collectionReference;
    }

    static final class RequestAllowanceQueryListener<TResult> implements OnSuccessListener<QuerySnapshot> {
        /**
         * The list given at construction; results are appended to it, so passing it empty keeps
         * earlier data out.
         */
        final ArrayList notices;
        final ResultCallback callback;

        RequestAllowanceQueryListener(ArrayList arrayList, ResultCallback resultCallback) {
            this.notices = arrayList;
            this.callback = resultCallback;
        }

        @Override
        public final void onSuccess(QuerySnapshot querySnapshot) {
            Intrinsics.checkExpressionValueIsNotNull(querySnapshot, "querySnapshot");
            for (QueryDocumentSnapshot document : querySnapshot) {
                // Query results always exist, so each document maps to a notice.
                AllowanceNotice allowanceNotice = document.toObject(AllowanceNotice.class);
                Intrinsics.checkExpressionValueIsNotNull(document, "it");
                allowanceNotice.setId(document.getId());
                this.notices.add(allowanceNotice);
            }
            this.callback.onResult(this.notices);
        }
    }

    public static final class RequestAllowanceListCallback implements ResultCallback<List<AllowanceNotice>> {
        final ResultCallback callback;

        RequestAllowanceListCallback(ResultCallback resultCallback) {
            this.callback = resultCallback;
        }

        @Override
        public void onResult(List<AllowanceNotice> list) {
            onRequestsLoaded(list);
        }

        public void onRequestsLoaded(List<AllowanceNotice> list) {
            // Example: a failed query gives null here, and the caller receives an empty list
            // instead.
            if (list == null) {
                list = new ArrayList<>();
            }
            this.callback.onResult(list);
        }
    }

    public static final class RequestAllowanceAnswerCallback implements ResultCallback<AllowanceRequest> {
        final AllowanceAnswerRepository repository;

        RequestAllowanceAnswerCallback(AllowanceAnswerRepository allowanceAnswerRepository) {
            this.repository = allowanceAnswerRepository;
        }

        @Override
        public void onResult(AllowanceRequest allowanceRequest) {
            // Only null or false counts as unread; an answer already viewed, or one that failed to
            // load, causes no write.
            if (allowanceRequest != null && (allowanceRequest.getViewed() == null || Intrinsics.areEqual(allowanceRequest.getViewed(), Boolean.valueOf(false)))) {
                allowanceRequest.setViewed(true);
                // Saved without a callback, so a failed write is not reported anywhere.
                this.repository.save(allowanceRequest);
            }
        }
    }

    static final class RequestAllowanceSaveSuccessListener<TResult> implements OnSuccessListener<Void> {
        final ResultCallback callback;

        RequestAllowanceSaveSuccessListener(ResultCallback resultCallback) {
            this.callback = resultCallback;
        }

        @Override
        public final void onSuccess(Void result) {
            // Null callbacks are allowed and skipped.
            ResultCallback resultCallback = this.callback;
            if (resultCallback != null) {
                resultCallback.onResult(true);
            }
        }
    }

    static final class RequestAllowanceSaveFailureListener implements OnFailureListener {
        final ResultCallback callback;

        RequestAllowanceSaveFailureListener(ResultCallback resultCallback) {
            this.callback = resultCallback;
        }

        @Override
        public final void onFailure(Exception exc) {
            Intrinsics.checkParameterIsNotNull(exc, "it");
            ResultCallback resultCallback = this.callback;
            // A failed save reaches the caller only as false.
            if (resultCallback != null) {
                resultCallback.onResult(false);
            }
        }
    }
}
