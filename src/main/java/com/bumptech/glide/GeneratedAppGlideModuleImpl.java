/* The class Glide's annotation processor generates for an app's AppGlideModule, written by hand: the
   first commit holds the generated API (utils.AppRequestManager, AppRequestOptions, TranscodeRequestBuilder)
   but not this link, so Glide.with(..) would neither run MyAppGlideModule nor build AppRequestManagers. */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.ixtevik.mobponto.utils.AppRequestManager;
import com.ixtevik.mobponto.utils.MyAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * Glide.with(..) reaches MyAppGlideModule only through this class, so each override forwards to
 * the single instance below.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MyAppGlideModule appGlideModule = new MyAppGlideModule();

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // With an empty set, no module class is skipped.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Every RequestManager that Glide hands out is built here, so each one is an
        // AppRequestManager.
        return AppRequestManager::new;
    }
}
