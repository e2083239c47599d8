/*
 * Gets Glide's request manager for a fragment or an activity and casts it to AppRequestManager;
 * the cast throws ClassCastException if Glide returns any other type.
 */
package com.ixtevik.mobponto.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class GlideUtils {

    public static AppRequestManager getRequestManager(Fragment fragment) {
        return (AppRequestManager) Glide.with(fragment);
    }

    public static AppRequestManager getRequestManager(FragmentActivity activity) {
        return (AppRequestManager) Glide.with(activity);
    }
}
