/* Stand-in for the Firebase Firestore client (not served here): a document found by a query of the
   in-memory store; it always exists. Written for this app from its calls. */
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        super(reference, data);
    }
}
