/* Stand-in for Firebase Auth's FirebaseUser (not served here): one account of the in-memory
   FirebaseAuth stand-in. Written for this app from its calls. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final String uid;
    private final String email;
    final String password; // null for an anonymous account

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() { return uid; }

    /** Null for an anonymous account. */
    public String getEmail() { return email; }

    public boolean isAnonymous() { return email == null; }

    /** Removes the account; the user is signed out if it is the current one. */
    public Task<Void> delete() { return FirebaseAuth.getInstance().delete(this); }
}
