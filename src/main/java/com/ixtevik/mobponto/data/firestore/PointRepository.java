/*
 * Stores the employee's clock records, Point objects, in a company-scoped collection and reads
 * them back by date range. queryByDateRange builds a query limited to the signed-in employee,
 * which fetchPoints runs once, while fetchPointsLive and listenForPoints keep it attached until
 * the returned registration is removed. Every read path converts each returned document to a Point
 * and copies in its document id before delivering the list. Saves and deletes first stamp the
 * point with the current employee's document reference, then write through ClockRecordMapper or
 * delete by id, reporting true or false to an optional callback.
 */
package com.ixtevik.mobponto.data.firestore;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.ixtevik.mobponto.mapper.ClockRecordMapper;
import com.ixtevik.mobponto.models.Point;
import com.ixtevik.mobponto.preferences.AppPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PointRepository implements CollectionRepository<Point> {
    /**
     * Read on every call to find the company and employee references stored in preferences.
     */
    private Context context;

    @Override
    public String getCollectionName() {
        return "points";
    }

    public PointRepository(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
    }

    @Override
    public FirebaseFirestore getFirestore() {
        return FirestoreDefaults.defaultFirestore(this);
    }

    /**
     * Filters on the signed-in employee's reference and on the date field between the two bounds,
     * both included.
     */
    public Query queryByDateRange(Date startDate, Date endDate) {
        Intrinsics.checkParameterIsNotNull(startDate, "startDate");
        Intrinsics.checkParameterIsNotNull(endDate, "endDate");
        // Employee is matched as a document reference, so stored points must hold a reference in
        // that field, not a plain id string; Firestore may require a composite index for this
        // equality-plus-range combination.
        Query query = getCollectionReference().whereEqualTo("employee",
                getFirestore().document(AppPreferences.getEmployeeReference(this.context)))
                .whereGreaterThanOrEqualTo("date", startDate).whereLessThanOrEqualTo("date", endDate);
        Intrinsics.checkExpressionValueIsNotNull(query, "collectionReference\n    …tsDocument.DATE, endDate)");
        return query;
    }

    /**
     * One-shot read; on failure the callback receives null.
     */
    public void fetchPoints(Query query, final ResultCallback<List<Point>> resultCallback) {
        Intrinsics.checkParameterIsNotNull(query, "query");
        Intrinsics.checkParameterIsNotNull(resultCallback, "callbackService");
        // A query that matches nothing succeeds with an empty list, which callers can tell apart
        // from the null sent on failure.
        query.get().addOnSuccessListener(new PointQuerySuccessListener(resultCallback)).addOnFailureListener(e -> resultCallback.onResult(null));
    }

    /**
     * Live listener; the caller removes it through the returned registration. On error the
     * callback receives an empty list.
     */
    public ListenerRegistration fetchPointsLive(Query query, final ResultCallback<List<Point>> resultCallback) {
        Intrinsics.checkParameterIsNotNull(query, "query");
        Intrinsics.checkParameterIsNotNull(resultCallback, "callbackService");
        // Each change to the matching documents delivers the whole current result set again, not
        // just the changed documents.
        return query.addSnapshotListener(new PointQueryListener(resultCallback));
    }

    public void savePoint(Point point) {
        Intrinsics.checkParameterIsNotNull(point, "item");
        savePointWithCallback(point, null);
    }

    public void deletePoint(Point point) {
        Intrinsics.checkParameterIsNotNull(point, "item");
        deletePointWithCallback(point, null);
    }

    public void savePointWithCallback(Point point, final ResultCallback<Boolean> resultCallback) {
        Intrinsics.checkParameterIsNotNull(point, "point");
        // Overwrites any employee the point held with the signed-in one, so a point is saved under
        // the current employee.
        point.setEmployee(getFirestore().document(AppPreferences.getEmployeeReference(this.context)));
        // The chosen id is not written back onto the point; a point without an id lands in a new
        // document each time it is saved.
        String id = point.getId() != null ? point.getId() : newId();
        // Stored fields come from ClockRecordMapper, not from the Point object's own
        // serialization, and merge keeps any stored field the map leaves out.
        Map<String, Object> toMap = new ClockRecordMapper().toMap(point);
        getCollectionReference().document(id == null ? "" : id).set(toMap, SetOptions.merge())
                .addOnSuccessListener(new PointSaveSuccessListener(resultCallback)).addOnFailureListener(new PointSaveFailureListener(resultCallback));
    }

    public void deletePointWithCallback(Point point, final ResultCallback<Boolean> resultCallback) {
        Intrinsics.checkParameterIsNotNull(point, "point");
        // The point is stamped the same way as on save, although the delete itself only uses the
        // id.
        point.setEmployee(getFirestore().document(AppPreferences.getEmployeeReference(this.context)));
        // With no id a fresh random id is used, which matches no document; Firestore treats
        // deleting a missing document as a success, so the callback then gets true.
        String id = point.getId() != null ? point.getId() : newId();
        getCollectionReference().document(id == null ? "" : id).delete()
                .addOnSuccessListener(new PointDeleteSuccessListener(resultCallback)).addOnFailureListener(new PointDeleteFailureListener(resultCallback));
    }

    public String newId() {
        return FirestoreDefaults.newDocumentId(this);
    }

    public CollectionReference getCollectionReference() {
        CollectionReference collectionReference = getFirestore().collection(AppPreferences.getCompanyReference(this.context) + File.separator + getCollectionName());
        Intrinsics.checkExpressionValueIsNotNull(collectionReference, "db.collection(MainPrefer…e.separator + collection)");
        return collectionReference;
    }

    static final class PointQuerySuccessListener<TResult> implements OnSuccessListener<QuerySnapshot> {
        final ResultCallback callback;

        PointQuerySuccessListener(ResultCallback resultCallback) {
            this.callback = resultCallback;
        }

        @Override
        public final void onSuccess(QuerySnapshot querySnapshot) {
            // A new list per delivery, so results already passed to the callback are not changed
            // afterwards.
            List arrayList = new ArrayList();
            if (querySnapshot != null) {
                for (QueryDocumentSnapshot document : querySnapshot) {
                    // Documents returned by a query always exist, so toObject here does not yield
                    // null.
                    Point point = document.toObject(Point.class);
                    Intrinsics.checkExpressionValueIsNotNull(document, "it");
                    point.setId(document.getId());
                    arrayList.add(point);
                }
            }
            this.callback.onResult(arrayList);
        }
    }

    static final class PointQueryListener<T> implements EventListener<QuerySnapshot> {
        final ResultCallback callback;

        PointQueryListener(ResultCallback resultCallback) {
            this.callback = resultCallback;
        }

        @Override
        public final void onEvent(QuerySnapshot querySnapshot, FirebaseFirestoreException error) {
            List arrayList = new ArrayList();
            // On an error Firestore passes a null snapshot, so the callback receives an empty list
            // rather than null.
            if (querySnapshot != null) {
                for (QueryDocumentSnapshot document : querySnapshot) {
                    Point point = document.toObject(Point.class);
                    Intrinsics.checkExpressionValueIsNotNull(document, "it");
                    point.setId(document.getId());
                    arrayList.add(point);
                }
            }
            this.callback.onResult(arrayList);
        }
    }

    static final class PointSnapshotListener<T> implements EventListener<QuerySnapshot> {
        /**
         * A Kotlin function taking the list; its return value is ignored.
         */
        final Function1 callback;

        PointSnapshotListener(Function1 callback) {
            this.callback = callback;
        }

        @Override
        public final void onEvent(QuerySnapshot querySnapshot, FirebaseFirestoreException error) {
            // Same conversion as PointQueryListener, delivered to a function instead of a
            // ResultCallback.
            List arrayList = new ArrayList();
            if (querySnapshot != null) {
                for (QueryDocumentSnapshot document : querySnapshot) {
                    Point point = document.toObject(Point.class);
                    Intrinsics.checkExpressionValueIsNotNull(document, "it");
                    point.setId(document.getId());
                    arrayList.add(point);
                }
            }
            this.callback.invoke(arrayList);
        }
    }

    /**
     * Like fetchPointsLive, returns the registration so the caller can remove the listener and
     * stop updates.
     */
    public final ListenerRegistration listenForPoints(Query query, Function1<? super List<Point>, Unit> callback) {
        Intrinsics.checkParameterIsNotNull(query, "query");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // Each update reaches the function through invoke with a freshly built list of points.
        ListenerRegistration registration = query.addSnapshotListener(new PointSnapshotListener(callback));
        Intrinsics.checkExpressionValueIsNotNull(registration, "query.addSnapshotListene…allback(result)\n        }");
        return registration;
    }

    /**
     * The callback may be null because savePoint passes none.
     */
    static final class PointSaveSuccessListener<TResult> implements OnSuccessListener<Void> {
        final ResultCallback callback;

        PointSaveSuccessListener(ResultCallback resultCallback) {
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

    static final class PointSaveFailureListener implements OnFailureListener {
        final ResultCallback callback;

        PointSaveFailureListener(ResultCallback resultCallback) {
            this.callback = resultCallback;
        }

        @Override
        public final void onFailure(Exception exc) {
            Intrinsics.checkParameterIsNotNull(exc, "exception");
            exc.getLocalizedMessage();
            ResultCallback resultCallback = this.callback;
            // Reports false only when a callback exists; the exception is not passed on.
            if (resultCallback != null) {
                resultCallback.onResult(false);
            }
        }
    }

    /**
     * Same reporting as the save listener, for deletes.
     */
    static final class PointDeleteSuccessListener<TResult> implements OnSuccessListener<Void> {
        final ResultCallback callback;

        PointDeleteSuccessListener(ResultCallback resultCallback) {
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

    static final class PointDeleteFailureListener implements OnFailureListener {
        final ResultCallback callback;

        PointDeleteFailureListener(ResultCallback resultCallback) {
            this.callback = resultCallback;
        }

        @Override
        public final void onFailure(Exception exc) {
            // A failed delete is reported as false; no detail of the cause reaches the caller.
            Intrinsics.checkParameterIsNotNull(exc, "it");
            ResultCallback resultCallback = this.callback;
            if (resultCallback != null) {
                resultCallback.onResult(false);
            }
        }
    }
}
