/* Stand-in for the Firebase Firestore client (not served here): the address of one document in the
   in-memory store; equal when the paths are equal. Written for this app from its calls. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

/**
 * Equality and hashing use the path alone, unlike Firebase, whose DocumentReference also compares
 * the owning Firestore instance; here the single process-wide store makes the two agree.
 */
public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String collectionPath) {
        return firestore.collection(path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return FirebaseFirestore.deliver(firestore.read(this), FirebaseFirestore.denied(path));
    }

    public Task<Void> set(Object data) {
        return firestore.batch().set(this, data).commit();
    }

    public Task<Void> set(Object data, SetOptions options) {
        return firestore.batch().set(this, data, options).commit();
    }

    public Task<Void> delete() {
        return firestore.batch().delete(this).commit();
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.watch(this, null, listener);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && path.equals(((DocumentReference) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "DocumentReference(" + path + ")";
    }
}
