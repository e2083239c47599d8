/* Stand-in for the Firebase Firestore client (not served here): handle that stops a snapshot listener
   of the in-memory store. Written for this app from its calls. */
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
