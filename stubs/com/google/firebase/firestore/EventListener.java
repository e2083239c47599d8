/* Stand-in for the Firebase Firestore client (not served here): callback for snapshot listeners of the
   in-memory store. Written for this app from its calls. */
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
