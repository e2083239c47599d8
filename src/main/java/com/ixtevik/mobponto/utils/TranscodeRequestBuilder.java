/*
 * Glide request builder that keeps its own type through chained calls. Each typed method calls the
 * base method and casts the result, and the base apply, load and clone forward to those typed
 * methods.
 */
package com.ixtevik.mobponto.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.request.RequestOptions;

public class TranscodeRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {


    /**
     * Package-private; AppRequestManager.as creates these.
     */
    TranscodeRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public RequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        return applyOptions(requestOptions);
    }

    @Override
    public RequestBuilder<TranscodeType> load(Object model) {
        return loadModel(model);
    }

    public TranscodeRequestBuilder<TranscodeType> loadModel(Object model) {
        return (TranscodeRequestBuilder<TranscodeType>) super.load(model);
    }

    /**
     * Reuses the builder's mutable options when they are already AppRequestOptions; otherwise it
     * copies the current options onto a new one. The signature is then set and stored back into
     * requestOptions, and the builder is returned for chaining.
     */
    public TranscodeRequestBuilder<TranscodeType> signature(Key signature) {
        requestOptions = (getMutableOptions() instanceof AppRequestOptions ? (AppRequestOptions) getMutableOptions() : new AppRequestOptions().applyOptions(requestOptions)).signature(signature);
        return this;
    }

    @Override
    public RequestBuilder<TranscodeType> clone() {
        return copy();
    }

    /**
     * The base clone copies the object with its runtime class, so the cast holds.
     */
    public TranscodeRequestBuilder<TranscodeType> copy() {
        return (TranscodeRequestBuilder<TranscodeType>) super.clone();
    }

    public TranscodeRequestBuilder<TranscodeType> applyOptions(RequestOptions requestOptions) {
        return (TranscodeRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

}
