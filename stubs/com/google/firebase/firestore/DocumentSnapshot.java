/* Stand-in for the Firebase Firestore client (not served here): the data of one document of the
   in-memory store at one moment, readable as a map or a model object. Written for this app from its calls. */
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference reference;
    /** Stored data (never changed in place), or null when the document does not exist. */
    final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    /** A copy of all fields, or null when the document does not exist. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return data == null ? null : (Map<String, Object>) Values.encode(data, 0);
    }

    /** The value at a field path such as "a.b", or null when absent. */
    public Object get(String field) {
        // An empty or malformed field path such as "a..b" gives null here; Firestore throws
        // IllegalArgumentException for it.
        Object value = data == null ? Values.MISSING : Values.field(data, field);
        return value == Values.MISSING ? null : Values.encode(value, 0);
    }

    /** The document as a new instance of the model class, or null when the document does not exist. */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : Values.toBean(data, valueType);
    }
}
