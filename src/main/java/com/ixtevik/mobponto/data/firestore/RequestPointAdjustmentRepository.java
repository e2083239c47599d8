/*
 * Reads and writes point adjustment records in a collection scoped to the current company, whose
 * path is built from the company reference in AppPreferences. Queries are filtered by the employee
 * document reference, also read from AppPreferences. Every query goes through queryRequests, which
 * maps each snapshot to a list of records carrying their document ids. Small callback adapters
 * then reshape that result: ListCallbackForwarder turns a failed query into an empty list, and
 * ExistenceCallback turns the list into a boolean. Saves merge into a document whose id comes from
 * the record or is freshly generated.
 */
package com.ixtevik.mobponto.data.firestore;

import android.content.Context;

import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.ixtevik.mobponto.helpers.CalendarUtils;
import com.ixtevik.mobponto.helpers.DateHelper;
import com.ixtevik.mobponto.models.PointAdjustmentRecord;
import com.ixtevik.mobponto.models.PointAdjustmentRequest;
import com.ixtevik.mobponto.preferences.AppPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class RequestPointAdjustmentRepository implements CollectionRepository<PointAdjustmentRecord> {

    private Context context;

    public RequestPointAdjustmentRepository(Context context) {
        this.context = context;
    }

    /**
     * Only records that hold an answer reference trigger a load. Each record gets its own answer
     * repository, and ViewedMarker writes the loaded answer back through that same repository.
     */
    private void saveAnswer(Context context, PointAdjustmentRecord request) {
        com.google.firebase.firestore.DocumentReference docRef = request.getRequestPointAdjustmentAnswer();
        if (docRef != null) {
            PointAdjustmentAnswerRepository answerRepository = new PointAdjustmentAnswerRepository(context);
            answerRepository.loadAnswers(docRef, new ViewedMarker(answerRepository));
        }
    }

    @Override
    public String getCollectionName() {
        return "requestPointAdjustment";
    }

    /**
     * Nothing is written for the records themselves. For each record, the linked answer is loaded
     * and, if it is not yet viewed, saved again as viewed.
     */
    public final void saveAnswers(Context context, List<PointAdjustmentRecord> list) {
        for (PointAdjustmentRecord record : list) {
            saveAnswer(context, record);
        }
    }

    /**
     * Routing through ListCallbackForwarder replaces the null that a failed query delivers with an
     * empty list, so callers of fetchRequests never get null.
     */
    public final void fetchRequests(ResultCallback<List<PointAdjustmentRecord>> callbackService) {
        queryRequests(getCollection().whereEqualTo("employee", getFirestore().document(AppPreferences.getEmployeeReference(context))), new ListCallbackForwarder(callbackService));
    }

    /**
     * A new list is created on each call, so results from separate queries never mix; a failed
     * query delivers null.
     */
    public void queryRequests(Query query, ResultCallback<List<PointAdjustmentRecord>> callbackService) {
        query.get().addOnSuccessListener(new QuerySnapshotListener(new ArrayList<>(), callbackService)).addOnFailureListener(e -> callbackService.onResult(null));
    }

    /**
     * An existing id is kept and a missing one is generated. The id is stored on the item before
     * the write, so the caller's object carries the document id. The merge leaves fields that the
     * item does not hold untouched in the stored document.
     */
    public final void saveRequest(PointAdjustmentRecord item, ResultCallback<Boolean> callback) {
        String id;

        if (item.getId() != null) {
            id = item.getId();
        } else {
            id = generateId();
        }

        item.setId(id);

        getCollection()
                .document(id != null ? id : "")
                .set(item, SetOptions.merge())
                .addOnSuccessListener(new SaveSuccessListener(callback))
                .addOnFailureListener(new SaveFailureListener(callback));
    }

    /**
     * A pending request has status 0, and the date bounds cover the calendar day of the given
     * date. For example, a date at 14:30 is compared between the start and end of that same day as
     * CalendarUtils computes them. Through ExistenceCallback, at least one match gives true, while
     * no match or a failed query (null list) gives false.
     */
    public final void hasPendingRequestsOn(Date date, ResultCallback<Boolean> callbackService) {
        Query query = getCollection()
                .whereEqualTo("employee", getFirestore().document(AppPreferences.getEmployeeReference(context)))
                .whereEqualTo("status", 0)
                .whereGreaterThanOrEqualTo("date", CalendarUtils.startOfDayDate(DateHelper.toCalendar(date)))
                .whereLessThanOrEqualTo("date", CalendarUtils.endOfDayDate(DateHelper.toCalendar(date)));
        queryRequests(query, new ExistenceCallback(callbackService));
    }

    public com.google.firebase.firestore.CollectionReference getCollection() {
        // With a company reference of companies/acme, the path becomes
        // companies/acme/requestPointAdjustment, since File.separator is "/" on Android.
        return getFirestore().collection(AppPreferences.getCompanyReference(context) + File.separator + getCollectionName());
    }

    @Override
    public com.google.firebase.firestore.FirebaseFirestore getFirestore() {
        return CollectionRepository.FirestoreDefaults.defaultFirestore(this);
    }

    public String generateId() {
        return CollectionRepository.FirestoreDefaults.newDocumentId(this);
    }

    /**
     * Reports true once the merge write succeeds. A null callback is allowed and simply ignored.
     */
    static final class SaveSuccessListener<TResult> implements com.google.android.gms.tasks.OnSuccessListener<Void> {
        final ResultCallback callback;

        SaveSuccessListener(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onSuccess(Void aVoid) {
            if (callback != null) {
                callback.onResult(true);
            }
        }
    }

    /**
     * Reports false when the write fails, so saveRequest always answers with a boolean when a
     * callback is given.
     */
    static final class SaveFailureListener implements com.google.android.gms.tasks.OnFailureListener {
        final ResultCallback callback;

        SaveFailureListener(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onFailure(Exception exception) {
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    /**
     * Converts a record list into whether any record exists.
     */
    public static final class ExistenceCallback implements ResultCallback {
        final ResultCallback callback;

        ExistenceCallback(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(Object o) {
            forwardExists((List) o);
        }

        public void forwardExists(List<PointAdjustmentRecord> records) {
            boolean exists = false;

            // A null list (failed query) and an empty list both leave exists false.
            if (records != null && !records.isEmpty()) {
                exists = true;
            }

            callback.onResult(exists);
        }
    }

    // Marks a loaded answer as viewed and stores it again.
    public static final class ViewedMarker implements ResultCallback<PointAdjustmentRequest> {
        final PointAdjustmentAnswerRepository repository;

        ViewedMarker(PointAdjustmentAnswerRepository repository) {
            this.repository = repository;
        }

        @Override
        public void onResult(PointAdjustmentRequest answer) {
            // A null viewed flag counts as not viewed. An answer that is already viewed is not
            // saved again, which avoids a needless write.
            if (answer != null && (answer.getViewed() == null || Boolean.FALSE.equals(answer.getViewed()))) {
                answer.setViewed(true);
                repository.save(answer);
            }
        }
    }

    /**
     * Adapts a list result so the wrapped callback never receives null.
     */
    public static final class ListCallbackForwarder implements ResultCallback {
        final ResultCallback callback;

        ListCallbackForwarder(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(Object o) {
            forwardList((List) o);
        }

        public void forwardList(List<PointAdjustmentRecord> list) {
            if (list == null) {
                list = new ArrayList<>();
            }

            callback.onResult(list);
        }
    }

    /**
     * Fills the list passed in at construction, so each query needs a new listener; reusing one
     * would append results from several queries into one list.
     */
    static final class QuerySnapshotListener<TResult> implements com.google.android.gms.tasks.OnSuccessListener<QuerySnapshot> {
        final ArrayList list;
        final ResultCallback callback;

        QuerySnapshotListener(ArrayList list, ResultCallback callback) {
            this.list = list;
            this.callback = callback;
        }

        @Override
        public final void onSuccess(QuerySnapshot snapshot) {

            for (QueryDocumentSnapshot document : snapshot) {
                PointAdjustmentRecord record = document.toObject(PointAdjustmentRecord.class);
                // The document id is copied onto each record, so callers can later save the record
                // back to the same document.
                record.setId(document.getId());
                list.add(record);
            }

            callback.onResult(list);
        }
    }

}
