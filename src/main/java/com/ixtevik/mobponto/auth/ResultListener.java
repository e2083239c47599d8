/*
 * Callback pair that reports either plain success or an error carried as a string.
 */
package com.ixtevik.mobponto.auth;

public interface ResultListener {
    void onSuccess();

    void onError(String error);
}
