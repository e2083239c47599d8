/*
 * Second step of removing a device's notification token from a user. Given the fetched profile, it
 * drops the token from the profile's token list, saves the profile, and runs the handler's
 * completion callback once the write finishes. If the token is already absent, it runs that
 * callback at once without saving. If the profile is null, nothing runs and the callback is never
 * invoked.
 */
package com.ixtevik.mobponto.data.firestore;

import com.ixtevik.mobponto.models.UserProfile;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class NotificationTokenRemover implements ResultCallback<UserProfile> {
    final String token;
    final UserReferenceHandler handler;

    NotificationTokenRemover(String token, UserReferenceHandler userReferenceHandler) {
        this.token = token;
        this.handler = userReferenceHandler;
    }

    @Override
    public void onResult(UserProfile user) {
        if (user != null) {
            if (user.getNotificationTokens().contains(this.token)) {
                user.getNotificationTokens().remove(this.token);
                // saveUserWithCallback signals completion whether the write succeeded or failed,
                // so the caller's callback cannot tell the two apart.
                this.handler.repository.saveUserWithCallback(user,
                        new TokenRemovalCallback());
            } else {
                // There is nothing to remove, so no write is made and the completion callback
                // fires directly.
                Function0<Unit> callback = this.handler.callback;
                if (callback != null) {
                    callback.invoke();
                }
            }
        }
    }

    /**
     * Completion hook for the save. It forwards to the handler's callback.
     */
    public final class TokenRemovalCallback extends Lambda<Unit> implements Function0<Unit> {
        TokenRemovalCallback() {
            // Arity 0 for the Kotlin lambda base, matching Function0.
            super(0);
        }

        @Override
        public Unit invoke() {
            invokeCallback();
            return Unit.INSTANCE;
        }

        public final void invokeCallback() {
            Function0<Unit> callback = handler.callback;
            if (callback != null) {
                callback.invoke();
            }
        }
    }
}
