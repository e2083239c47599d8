/* Stand-in for the Firebase Firestore client (not served here): a collection of the in-memory store,
   also the query over all of its documents. Written for this app from its calls. */
package com.google.firebase.firestore;

import java.util.Collections;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, Collections.<Query.Filter>emptyList());
    }

    public String getId() {
        return collectionPath.substring(collectionPath.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return collectionPath;
    }

    /** A reference with a fresh random 20-character id; nothing is written. */
    public DocumentReference document() {
        return document(FirebaseFirestore.autoId());
    }

    public DocumentReference document(String documentPath) {
        if (documentPath == null) {
            throw new NullPointerException("Provided document path must not be null.");
        }
        return firestore.document(collectionPath + "/" + documentPath);
    }
}
