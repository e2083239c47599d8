package com.ixtevik.mobponto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.e_2;

public class AppRequestManager extends com.bumptech.glide.l {

    public AppRequestManager(e_2 glide, com.bumptech.glide.c.h lifecycle, com.bumptech.glide.c.m treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public com.bumptech.glide.k a(Class resourceClass) {
        return as(resourceClass);
    }

    @Override
    public com.bumptech.glide.k a(Object model) {
        return loadModel(model);
    }

    /**
     * Any options given to the manager are copied into an AppRequestOptions first, so later
     * builders can cast them safely.
     */
    @Override
    protected void a(com.bumptech.glide.f.e requestOptions) {
        com.bumptech.glide.f.e rOptions;
        if (requestOptions instanceof AppRequestOptions) {
            rOptions = requestOptions;
        } else {
            rOptions = new AppRequestOptions().applyOptions(requestOptions);
        }

        super.a(rOptions);
    }

    @Override
    public com.bumptech.glide.k f() {
        return asBitmap();
    }

    @Override
    public com.bumptech.glide.k g() {
        return asDrawable();
    }

    public TranscodeRequestBuilder<Bitmap> asBitmap() {
        return (TranscodeRequestBuilder<Bitmap>) super.f();
    }


    public TranscodeRequestBuilder<Drawable> asDrawable() {
        return (TranscodeRequestBuilder<Drawable>) super.g();
    }


    /**
     * Builds the subclass directly so every builder from this manager is a
     * TranscodeRequestBuilder, which the casts in asBitmap, asDrawable and loadModel depend on.
     */
    public <ResourceType> TranscodeRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {

        return new TranscodeRequestBuilder<>(a, this, resourceClass, b);
    }

    /**
     * Drawable is the transcode type because the base load path goes through asDrawable.
     */
    public TranscodeRequestBuilder<Drawable> loadModel(Object model) {
        return (TranscodeRequestBuilder<Drawable>) super.a(model);
    }


}
