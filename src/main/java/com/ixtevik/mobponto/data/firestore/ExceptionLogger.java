/*
 * Shared stateless failure listener for writes that have no caller callback; it only reads the
 * exception's localized message.
 */
package com.ixtevik.mobponto.data.firestore;

import com.google.android.gms.tasks.OnFailureListener;

final class ExceptionLogger implements OnFailureListener {
    public static final ExceptionLogger INSTANCE = new ExceptionLogger();

    @Override
    public final void onFailure(Exception exception) {
        exception.getLocalizedMessage();
    }
}
