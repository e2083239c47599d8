/* Stand-in for Firebase Auth (not served here): accounts kept in memory for the process, one
   current user, tasks completed on the main looper. Written for this app from its calls. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.stubsupport.MainLooperTasks;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final SecureRandom RANDOM = new SecureRandom();
    private final Map<String, FirebaseUser> users = new HashMap<>(); // by uid
    private FirebaseUser currentUser;

    private FirebaseAuth() { }

    public static FirebaseAuth getInstance() { return INSTANCE; }

    /** Test helper (not in the real API): forgets every account and signs out. */
    public static void resetForTesting() {
        synchronized (INSTANCE) {
            INSTANCE.users.clear();
            INSTANCE.currentUser = null;
        }
    }

    // The work runs inside MainLooperTasks.run, so these synchronized methods guard it.
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return MainLooperTasks.run(() -> {
            FirebaseUser user = existing(email);
            if (!user.password.equals(password)) {
                throw new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                        "The password is invalid or the user does not have a password.");
            }
            return signedIn(user);
        });
    }

    /**
     * A null or empty email or password fails the task here; Firebase Auth throws
     * IllegalArgumentException at the call.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        return MainLooperTasks.run(() -> {
            String address = checkEmail(email);
            if (password == null || password.length() < 6) {
                throw new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD",
                        "The given password is invalid.", "Password should be at least 6 characters");
            }
            if (find(address) != null) {
                throw new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                        "The email address is already in use by another account.");
            }
            return signedIn(add(address, password));
        });
    }

    /** Keeps the current user when it is anonymous already. */
    public synchronized Task<AuthResult> signInAnonymously() {
        return MainLooperTasks.run(() ->
                signedIn(currentUser != null && currentUser.isAnonymous() ? currentUser : add(null, null)));
    }

    /** No mail leaves the device; the address must belong to an account. */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        return MainLooperTasks.run(() -> {
            existing(email);
            return null;
        });
    }

    /** ["password"] for a registered address, else empty. */
    public synchronized Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        return MainLooperTasks.run(() -> {
            boolean known = find(checkEmail(email)) != null;
            return (SignInMethodQueryResult) () ->
                    known ? Collections.singletonList("password") : Collections.<String>emptyList();
        });
    }

    public synchronized FirebaseUser getCurrentUser() { return currentUser; }

    public synchronized String getUid() { return currentUser != null ? currentUser.getUid() : null; }

    /**
     * Clears the user only; Firebase Auth also notifies its auth state listeners.
     */
    public synchronized void signOut() { currentUser = null; }

    synchronized Task<Void> delete(FirebaseUser user) {
        return MainLooperTasks.run(() -> {
            if (users.remove(user.getUid()) == null) {
                throw notFound();
            }
            if (currentUser == user) {
                currentUser = null;
            }
            return null;
        });
    }

    private AuthResult signedIn(FirebaseUser user) {
        currentUser = user;
        return () -> user;
    }

    /** A new account with a random 28-character uid; email is null for an anonymous one. */
    private FirebaseUser add(String email, String password) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder uid = new StringBuilder();
        while (uid.length() < 28) {
            uid.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        FirebaseUser user = new FirebaseUser(uid.toString(), email, password);
        users.put(user.getUid(), user);
        return user;
    }

    private FirebaseUser find(String address) {
        for (FirebaseUser user : users.values()) {
            if (address.equals(user.getEmail())) return user;
        }
        return null;
    }

    private FirebaseUser existing(String email) throws FirebaseAuthException {
        FirebaseUser user = find(checkEmail(email));
        if (user == null) throw notFound();
        return user;
    }

    private static FirebaseAuthInvalidUserException notFound() {
        return new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                "There is no user record corresponding to this identifier.");
    }

    /** The lower-cased address; a malformed one fails as invalid credentials. */
    private static String checkEmail(String email) throws FirebaseAuthInvalidCredentialsException {
        String address = email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
        if (!address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        }
        return address;
    }
}
