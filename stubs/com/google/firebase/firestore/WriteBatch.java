/* Stand-in for the Firebase Firestore client (not served here): collects writes and applies them to the
   in-memory store all together on commit. Written for this app from its calls. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WriteBatch {
    enum Kind { SET, MERGE, UPDATE, DELETE }

    /** One pending write; data is already in stored form. */
    static final class Write {
        final Kind kind;
        final String path;
        final Map<String, Object> data;

        Write(Kind kind, DocumentReference ref, Map<String, Object> data) {
            this.kind = kind;
            this.path = ref.getPath();
            this.data = data;
        }
    }

    private final FirebaseFirestore firestore;
    private final List<Write> writes = new ArrayList<>();
    private boolean committed;

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference documentRef, Object data) {
        return set(documentRef, data, SetOptions.OVERWRITE);
    }

    public WriteBatch set(DocumentReference documentRef, Object data, SetOptions options) {
        // Firestore rejects a reference from a different Firestore instance; this stub takes any
        // reference.
        return add(new Write(options.merge ? Kind.MERGE : Kind.SET, documentRef, Values.encodeDocument(data)));
    }

    public WriteBatch update(DocumentReference documentRef, String field, Object value, Object... moreFieldsAndValues) {
        if (moreFieldsAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Missing value in call to update(): fields and values must come in pairs");
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put(field, Values.encode(value, 0));
        for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
            // A FieldPath among the extra field names fails this cast, though Firestore accepts
            // FieldPath or String there.
            fields.put((String) moreFieldsAndValues[i], Values.encode(moreFieldsAndValues[i + 1], 0));
        }
        return add(new Write(Kind.UPDATE, documentRef, fields));
    }

    public WriteBatch delete(DocumentReference documentRef) {
        return add(new Write(Kind.DELETE, documentRef, null));
    }

    public Task<Void> commit() {
        checkOpen();
        committed = true;
        try {
            firestore.apply(writes);
            return FirebaseFirestore.deliver(null, null);
        } catch (FirebaseFirestoreException e) {
            return FirebaseFirestore.deliver(null, e);
        }
    }

    private WriteBatch add(Write write) {
        checkOpen();
        writes.add(write);
        return this;
    }

    private void checkOpen() {
        if (committed) {
            throw new IllegalStateException("A write batch can no longer be used after commit() has been called.");
        }
    }
}
