/* Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException (not served here). Written for this app from its calls. */
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String code, String message) { super(code, message); }
}
