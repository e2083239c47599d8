/*
 * Glide request manager whose builders are all TranscodeRequestBuilder and whose stored options
 * are always AppRequestOptions. The as method creates that builder type, and the typed helpers
 * cast what the base methods return. setRequestOptions wraps any plain options before handing them
 * to the base.
 */
package com.ixtevik.mobponto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class AppRequestManager extends RequestManager {

    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Routes the base load to loadModel, so a call through a RequestManager reference also gets
     * the subtype.
     */
    @Override
    public TranscodeRequestBuilder<Drawable> load(Object model) {
        return loadModel(model);
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        RequestOptions rOptions;
        // A plain RequestOptions is copied onto a new AppRequestOptions, so the base always stores
        // the subtype.
        if (requestOptions instanceof AppRequestOptions) {
            rOptions = requestOptions;
        } else {
            rOptions = new AppRequestOptions().applyOptions(requestOptions);
        }

        super.setRequestOptions(rOptions);
    }

    /**
     * The cast holds because the base builds this builder through as, which is overridden below.
     */
    public TranscodeRequestBuilder<Bitmap> asBitmap() {
        return (TranscodeRequestBuilder<Bitmap>) super.asBitmap();
    }


    public TranscodeRequestBuilder<Drawable> asDrawable() {
        return (TranscodeRequestBuilder<Drawable>) super.asDrawable();
    }


    public <ResourceType> TranscodeRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {

        return new TranscodeRequestBuilder<>(glide, this, resourceClass, context);
    }

    public TranscodeRequestBuilder<Drawable> loadModel(Object model) {
        return (TranscodeRequestBuilder<Drawable>) super.load(model);
    }


}
