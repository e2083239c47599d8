/*
 * First step of removing the current device's notification token from a user. It receives the
 * token fetched by the token manager, resolves the user document from its path, and fetches the
 * profile so that NotificationTokenRemover can strip the token and save. The repository and
 * completion callback are read by that remover through this object.
 */
package com.ixtevik.mobponto.data.firestore;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class UserReferenceHandler extends Lambda<Unit> implements Function1<String, Unit> {
    final UserRepository repository;
    final String userReference;
    final Function0<Unit> callback;

    @Override
    public Unit invoke(String token) {
        handleToken(token);
        return Unit.INSTANCE;
    }

    public final void handleToken(String token) {
        // A null token stops the chain here, so neither the fetch nor the completion callback
        // runs.
        if (token != null) {
            // userReference is a slash-separated document path, such as users/abc, resolved
            // against the default Firestore instance.
            DocumentReference userRef = FirebaseFirestore.getInstance().document(userReference);
            repository.fetchUser(userRef,
                    new NotificationTokenRemover(
                    token, this));
        }
    }

    UserReferenceHandler(UserRepository userRepository, String userReference, Function0<Unit> callback) {
        // Arity 1 for the Kotlin lambda base, matching Function1.
        super(1);
        this.repository = userRepository;
        this.userReference = userReference;
        this.callback = callback;
    }
}
