/*
 * Generic one-method callback through which repositories deliver asynchronous results.
 */
package com.ixtevik.mobponto.data.firestore;

public interface ResultCallback<T> {
    void onResult(T data);
}
