package com.ixtevik.mobponto.utils;

import android.graphics.Bitmap;

/**
 * Request options whose option methods return this type instead of the base options type.
 */
public final class AppRequestOptions extends com.bumptech.glide.f.e implements Cloneable {

    /**
     * Every option method downcasts the base result, so it relies on the base methods returning
     * this instance or a clone of it, which is an AppRequestOptions here.
     */
    public final AppRequestOptions cloneSelf() {
        return (AppRequestOptions) super.a();
    }

    public final AppRequestOptions dontAnimateSelf() {
        return (AppRequestOptions) super.d();
    }

    public final AppRequestOptions dontTransformSelf() {
        return (AppRequestOptions) super.e();
    }

    public final AppRequestOptions centerCropSelf() {
        return (AppRequestOptions) super.f();
    }

    public final AppRequestOptions centerInsideSelf() {
        return (AppRequestOptions) super.g();
    }

    public final AppRequestOptions fitCenterSelf() {
        return (AppRequestOptions) super.h();
    }

    /**
     * Base overrides delegate to the typed versions, so calls made through the base type still
     * produce an AppRequestOptions.
     */
    @Override
    public com.bumptech.glide.f.e a() {
        return cloneSelf();
    }

    public final AppRequestOptions sizeMultiplier(float f) {
        return (AppRequestOptions) super.a(f);
    }

    @Override
    public com.bumptech.glide.f.e a(float sizeMultiplier) {
        return sizeMultiplier(sizeMultiplier);
    }

    /**
     * Passes width and height straight to the base override call without checking them.
     */
    public final AppRequestOptions overrideSize(int width, int height) {
        return (AppRequestOptions) super.a(width, height);
    }

    @Override
    public com.bumptech.glide.f.e a(int width, int height) {
        return overrideSize(width, height);
    }

    public final AppRequestOptions applyOptions(com.bumptech.glide.f.e other) {
        return (AppRequestOptions) super.a(other);
    }

    @Override
    public com.bumptech.glide.f.e a(com.bumptech.glide.f.e options) {
        return applyOptions(options);
    }

    public final AppRequestOptions priority(com.bumptech.glide.i priority) {
        return (AppRequestOptions) super.a(priority);
    }

    @Override
    public com.bumptech.glide.f.e a(com.bumptech.glide.i priority) {
        return priority(priority);
    }

    public final AppRequestOptions downsample(com.bumptech.glide.load.d.a.j strategy) {
        return (AppRequestOptions) super.a(strategy);
    }

    @Override
    public com.bumptech.glide.f.e a(com.bumptech.glide.load.d.a.j strategy) {
        return downsample(strategy);
    }

    /**
     * The typed form ties the value's type to the option's type parameter, and the raw override
     * below forwards to it unchanged.
     */
    public final <T> AppRequestOptions set(com.bumptech.glide.load.h<T> option, T value) {
        return (AppRequestOptions) super.a(option, value);
    }

    @Override
    public com.bumptech.glide.f.e a(com.bumptech.glide.load.h option, Object value) {
        return set(option, value);
    }

    /**
     * Accepts only Bitmap transformations, while the raw override forwards any transformation to
     * it unchecked.
     */
    public final AppRequestOptions transform(com.bumptech.glide.load.l<Bitmap> transformation) {
        return (AppRequestOptions) super.a(transformation);
    }

    @Override
    public com.bumptech.glide.f.e a(com.bumptech.glide.load.l transformation) {
        return transform(transformation);
    }

    public final AppRequestOptions diskCacheStrategy(com.bumptech.glide.load.b.i strategy) {
        return (AppRequestOptions) super.b(strategy);
    }

    @Override
    public com.bumptech.glide.f.e b(com.bumptech.glide.load.b.i strategy) {
        return diskCacheStrategy(strategy);
    }

    public final AppRequestOptions signature(com.bumptech.glide.load.g key) {
        return (AppRequestOptions) super.b(key);
    }

    @Override
    public com.bumptech.glide.f.e b(com.bumptech.glide.load.g key) {
        return signature(key);
    }

    public final AppRequestOptions resourceClass(Class<?> resourceClass) {
        return (AppRequestOptions) super.b(resourceClass);
    }

    @Override
    public com.bumptech.glide.f.e b(Class resourceClass) {
        return resourceClass(resourceClass);
    }

    public final AppRequestOptions animationPool(boolean flag) {
        return (AppRequestOptions) super.a(flag);
    }

    @Override
    public com.bumptech.glide.f.e a(boolean flag) {
        return animationPool(flag);
    }
    /**
     * Object.clone is routed through cloneSelf, so a clone is an AppRequestOptions and is never a
     * shallow field copy.
     */
    @Override
    public Object clone() {
        return cloneSelf();
    }

    @Override
    public com.bumptech.glide.f.e d() {
        return dontAnimateSelf();
    }

    public final AppRequestOptions skipMemoryCache(boolean skip) {
        return (AppRequestOptions) super.b(skip);
    }

    @Override
    public com.bumptech.glide.f.e b(boolean skipMemoryCache) {
        return skipMemoryCache(skipMemoryCache);
    }

    @Override
    public com.bumptech.glide.f.e e() {
        return dontTransformSelf();
    }

    @Override
    public com.bumptech.glide.f.e f() {
        return centerCropSelf();
    }

    @Override
    public com.bumptech.glide.f.e g() {
        return centerInsideSelf();
    }

    @Override
    public com.bumptech.glide.f.e h() {
        return fitCenterSelf();
    }

}
