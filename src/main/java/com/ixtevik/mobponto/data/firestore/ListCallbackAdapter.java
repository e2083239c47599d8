/*
 * Wraps a callback for a list of profiles in another of the same type and passes each result
 * through unchanged, a null list included.
 */
package com.ixtevik.mobponto.data.firestore;

import com.ixtevik.mobponto.models.UserProfile;

import java.util.List;

public final class ListCallbackAdapter implements ResultCallback<List<UserProfile>> {
    final ResultCallback<List<UserProfile>> callback;

    ListCallbackAdapter(ResultCallback<List<UserProfile>> callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(List<UserProfile> users) {
        this.callback.onResult(users);
    }
}
