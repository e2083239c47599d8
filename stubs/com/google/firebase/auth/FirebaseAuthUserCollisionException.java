/* Stand-in for Firebase Auth's FirebaseAuthUserCollisionException (not served here). Written for this app from its calls. */
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {
    public FirebaseAuthUserCollisionException(String code, String message) { super(code, message); }
}
