/* Stand-in for Firebase Auth's FirebaseAuthInvalidUserException (not served here). Written for this app from its calls. */
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    public FirebaseAuthInvalidUserException(String code, String message) { super(code, message); }
}
