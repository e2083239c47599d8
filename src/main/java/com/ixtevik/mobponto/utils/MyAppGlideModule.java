/*
 * Registers FirebaseImageLoader's factory with Glide so a Firebase Storage StorageReference can be
 * loaded as an image through an InputStream; append places it after any loaders already registered
 * for that type.
 */
package com.ixtevik.mobponto.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

public final class MyAppGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.append(com.google.firebase.storage.StorageReference.class, InputStream.class, new com.firebase.ui.storage.images.FirebaseImageLoader.Factory());
    }
}
