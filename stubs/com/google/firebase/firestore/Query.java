/* Stand-in for the Firebase Firestore client (not served here): filters over one collection of the
   in-memory store, evaluated at get() and on each listener refresh. Written for this app from its calls. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Query {
    /** One where-clause; value is in stored form (Date as Timestamp, integers as Long). */
    static final class Filter {
        final String field;
        final String op;
        final Object value;

        Filter(String field, String op, Object value) {
            this.field = field;
            this.op = op;
            this.value = value;
        }

        boolean matches(Map<String, Object> data) {
            Object actual = Values.field(data, field);
            if (op.equals("array-contains")) {
                for (Object item : actual instanceof List ? (List<?>) actual : Collections.emptyList()) {
                    if (Values.compare(item, value) == 0) return true;
                }
                return false;
            }
            // a comparison only matches values of the same kind (number, timestamp, string, ...)
            if (actual == Values.MISSING || Values.rank(actual) != Values.rank(value)) return false;
            int c = Values.compare(actual, value);
            return op.equals("==") ? c == 0 : op.equals(">=") ? c >= 0 : c <= 0;
        }
    }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Filter> filters;

    Query(FirebaseFirestore firestore, String collectionPath, List<Filter> filters) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = filters;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, "==", value);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return where(field, ">=", value);
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        return where(field, "<=", value);
    }

    public Query whereArrayContains(String field, Object value) {
        return where(field, "array-contains", value);
    }

    public Task<QuerySnapshot> get() {
        return FirebaseFirestore.deliver(firestore.run(this), FirebaseFirestore.denied(collectionPath));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.watch(null, this, listener);
    }

    private Query where(String field, String op, Object value) {
        // A null value is accepted, and a range filter on null then matches only null fields;
        // Firestore throws for a range filter on null.
        if (field == null || field.isEmpty()) throw new IllegalArgumentException("Invalid field path: '" + field + "'");
        List<Filter> next = new ArrayList<>(filters);
        next.add(new Filter(field, op, Values.encode(value, 0)));
        return new Query(firestore, collectionPath, next);
    }

    boolean matches(Map<String, Object> data) {
        for (Filter f : filters) {
            if (!f.matches(data)) return false;
        }
        return true;
    }

    /** Documents come in id order; a range filter orders them by its field first (the sort is stable). */
    void sort(List<? extends DocumentSnapshot> docs) {
        for (final Filter f : filters) {
            if (f.op.equals(">=") || f.op.equals("<=")) {
                Collections.sort(docs, (a, b) -> Values.compare(Values.field(a.data, f.field), Values.field(b.data, f.field)));
                return;
            }
        }
    }
}
