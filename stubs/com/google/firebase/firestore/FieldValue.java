/* Stand-in for the Firebase Firestore client (not served here): sentinel values; serverTimestamp() is
   replaced by the current time when the write is made. Written for this app from its calls. */
package com.google.firebase.firestore;

public final class FieldValue {
    private static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    /**
     * Becomes the device's current time when the value is encoded; Firestore uses the server's
     * time.
     */
    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
