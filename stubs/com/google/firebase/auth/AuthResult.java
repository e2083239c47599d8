/* Stand-in for Firebase Auth's AuthResult (not served here). Written for this app from its calls. */
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
