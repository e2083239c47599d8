package com.ixtevik.mobponto.utils;

import android.content.Context;

import com.bumptech.glide.e_2;

/**
 * Request builder whose methods return this subtype, so calls can be chained without casts.
 */
public class TranscodeRequestBuilder<TranscodeType> extends com.bumptech.glide.k<TranscodeType> implements Cloneable {


    /**
     * Package-private, so builders are created through AppRequestManager.as.
     */
    TranscodeRequestBuilder(e_2 glide, com.bumptech.glide.l requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public com.bumptech.glide.k a(com.bumptech.glide.f.e requestOptions) {
        return applyOptions(requestOptions);
    }

    @Override
    public com.bumptech.glide.k a(Object model) {
        return loadModel(model);
    }

    public TranscodeRequestBuilder<TranscodeType> loadModel(Object model) {
        return (TranscodeRequestBuilder<TranscodeType>) super.a(model);
    }

    /**
     * Reuses the current options when they are already an AppRequestOptions, and otherwise copies
     * them into a new one first, so signature is always set on an AppRequestOptions.
     */
    public TranscodeRequestBuilder<TranscodeType> signature(com.bumptech.glide.load.g signature) {
        b = (a() instanceof AppRequestOptions ? (AppRequestOptions) a() : new AppRequestOptions().applyOptions(b)).signature(signature);
        return this;
    }

    @Override
    public com.bumptech.glide.k b() {
        return copy();
    }

    /**
     * The cast holds only if the base copy keeps the runtime class, which is a
     * TranscodeRequestBuilder here.
     */
    public TranscodeRequestBuilder<TranscodeType> copy() {
        return (TranscodeRequestBuilder<TranscodeType>) super.b();
    }

    @Override
    public Object clone() {
        return copy();
    }

    public TranscodeRequestBuilder<TranscodeType> applyOptions(com.bumptech.glide.f.e requestOptions) {
        return (TranscodeRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

}
