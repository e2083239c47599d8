/* Stand-in for the Firebase Firestore client (not served here): the error a failed read or write of the
   in-memory store reports. Written for this app from its calls. */
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    /**
     * The status code is only the head of the message; Firestore's exception also reports it
     * through getCode().
     */
    FirebaseFirestoreException(String message) {
        super(message);
    }
}
