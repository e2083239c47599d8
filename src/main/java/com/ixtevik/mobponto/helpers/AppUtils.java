/*
 * Static helpers for Android screens: opening the app's store page, checking runtime permissions
 * and showing a one-button alert. hasPermissions asks isMarshmallowOrLater first, so below API 23
 * it reports every permission as held. showAlert and the mask-based overload both end in the
 * five-argument showAlertWithIcon, which builds and shows the dialog. No state is kept between
 * calls.
 */
package com.ixtevik.mobponto.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.ixtevik.mobponto.R;

public final class AppUtils {
    /**
     * Opens a market: URI for the app's own package; if no activity handles it, it opens the https
     * store page instead. That second startActivity has no try block, so an
     * ActivityNotFoundException from it reaches the caller.
     */
    public static final void openPlayStore(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("market://details?id=");
        stringBuilder.append(context.getPackageName());
        Uri uri = Uri.parse(stringBuilder.toString());
        Intent goToMarket = new Intent("android.intent.action.VIEW", uri);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // No store app installed, fall back to the web page
            stringBuilder = new StringBuilder();
            stringBuilder.append("https://play.google.com/store/apps/details?id=");
            stringBuilder.append(context.getPackageName());
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(stringBuilder.toString())));
        }
    }

    /**
     * Returns false at the first permission not granted. An empty permissions array skips the loop
     * and returns true.
     */
    public static final boolean hasPermissions(Context context, String... permissions) {
        if (!isMarshmallowOrLater(context)) {
            return true;
        }

        int length = permissions.length;
        for (int i = 0; i < length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    public static final boolean isMarshmallowOrLater(Context context) {
        // LOLLIPOP_MR1 is API 22, so this is true from API 23 on. The context argument is not
        // read.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static final void showAlert(final Context context, int textRes, int buttonTextRes, final Function0<Unit> onConfirm) {
        showAlertWithIcon(context, null, textRes, buttonTextRes, onConfirm);
    }

    /**
     * Each set bit in mask swaps an argument for its default: bit 1 clears icon, bit 4 sets the
     * button text to R.string.ok and bit 8 clears onConfirm. Example: mask 13 (1 + 4 + 8) gives no
     * icon, an OK button and no callback.
     */
    public static void showAlertWithIcon(Context context, Integer icon, int textRes, int buttonTextRes, Function0 onConfirm, int mask, Object marker) {
        if ((mask & 1) != 0) {
            icon = null;
        }
        if ((mask & 4) != 0) {
            buttonTextRes = R.string.ok;
        }
        if ((mask & 8) != 0) {
            onConfirm = null;
        }
        showAlertWithIcon(context, icon, textRes, buttonTextRes, onConfirm);
    }

    public static final void showAlertWithIcon(final Context context, Integer icon, int textRes, int buttonTextRes, final Function0<Unit> onConfirm) {
        // The positive button closes the dialog. onConfirm, when non-null, runs only on that click
        // and has no cancel listener.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context).setMessage((CharSequence) context.getString(textRes)).setPositiveButton(buttonTextRes, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                if (onConfirm != null) {
                    onConfirm.invoke();
                }
            }
        });
        // With a null icon the builder's default is kept.
        if (icon != null) {
            alertBuilder.setIcon(icon.intValue());
        }
        alertBuilder.create().show();
    }
}
