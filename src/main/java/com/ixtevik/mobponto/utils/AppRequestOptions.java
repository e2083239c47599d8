/*
 * Glide options subclass whose setters return AppRequestOptions, so chained calls keep the
 * subtype. Each typed method calls the base method and casts its result. Each overridden base
 * method forwards to its typed twin, so a call made through a RequestOptions reference runs the
 * same code and still yields this class.
 */
package com.ixtevik.mobponto.utils;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose option methods return this type instead of the base options type.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {

    /**
     * The cast holds because the base clone copies the object with its runtime class.
     */
    public final AppRequestOptions cloneSelf() {
        return (AppRequestOptions) super.clone();
    }

    public final AppRequestOptions dontAnimateSelf() {
        return (AppRequestOptions) super.dontAnimate();
    }

    public final AppRequestOptions dontTransformSelf() {
        return (AppRequestOptions) super.dontTransform();
    }

    public final AppRequestOptions centerCropSelf() {
        return (AppRequestOptions) super.centerCrop();
    }

    public final AppRequestOptions centerInsideSelf() {
        return (AppRequestOptions) super.centerInside();
    }

    public final AppRequestOptions fitCenterSelf() {
        return (AppRequestOptions) super.fitCenter();
    }

    /**
     * Forwards to cloneSelf. The typed method calls super.clone, so control never loops back into
     * this override.
     */
    @Override
    public RequestOptions clone() {
        return cloneSelf();
    }

    public final AppRequestOptions sizeMultiplier(float multiplier) {
        return (AppRequestOptions) super.sizeMultiplier(multiplier);
    }

    public final AppRequestOptions overrideSize(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    /**
     * Forwards so that override called on a RequestOptions reference still passes through the
     * typed method.
     */
    @Override
    public RequestOptions override(int width, int height) {
        return overrideSize(width, height);
    }

    /**
     * Merges the other options into this one through the base apply. AppRequestManager and
     * TranscodeRequestBuilder use it to turn plain options into this class.
     */
    public final AppRequestOptions applyOptions(RequestOptions other) {
        return (AppRequestOptions) super.apply(other);
    }

    /**
     * Uses the same forwarding as override, so applying options through the base type still
     * returns this class.
     */
    @Override
    public RequestOptions apply(RequestOptions options) {
        return applyOptions(options);
    }

    public final AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    public final AppRequestOptions downsample(DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }

    /**
     * The typed form ties the value's type to the option's type parameter.
     */
    public final <T> AppRequestOptions set(Option<T> option, T value) {
        return (AppRequestOptions) super.set(option, value);
    }

    /**
     * Accepts only Bitmap transformations.
     */
    public final AppRequestOptions transform(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    public final AppRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestOptions) super.diskCacheStrategy(strategy);
    }

    public final AppRequestOptions signature(Key key) {
        return (AppRequestOptions) super.signature(key);
    }

    /**
     * Sets the resource class through the base decode.
     */
    public final AppRequestOptions resourceClass(Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    /**
     * Forwards to resourceClass, which calls super.decode, so this override never calls itself.
     */
    @Override
    public RequestOptions decode(Class resourceClass) {
        return resourceClass(resourceClass);
    }

    /**
     * Wraps the base useAnimationPool under a different name; the override below forwards here.
     */
    public final AppRequestOptions animationPool(boolean flag) {
        return (AppRequestOptions) super.useAnimationPool(flag);
    }

    @Override
    public RequestOptions useAnimationPool(boolean flag) {
        return animationPool(flag);
    }

    /**
     * Each remaining override forwards to its Self method, which calls the base version directly,
     * so none of them recurses.
     */
    @Override
    public RequestOptions dontAnimate() {
        return dontAnimateSelf();
    }

    public final AppRequestOptions skipMemoryCache(boolean skip) {
        return (AppRequestOptions) super.skipMemoryCache(skip);
    }

    @Override
    public RequestOptions dontTransform() {
        return dontTransformSelf();
    }

    @Override
    public RequestOptions centerCrop() {
        return centerCropSelf();
    }

    @Override
    public RequestOptions centerInside() {
        return centerInsideSelf();
    }

    @Override
    public RequestOptions fitCenter() {
        return fitCenterSelf();
    }

}
