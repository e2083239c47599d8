/*
 * Decides when to ask the user to rate the app and shows that prompt, keeping its state in
 * AppPreferences: the time of the last prompt, a count of "not now" answers and a flag that turns
 * prompts off. showRateIfNeeded is the entry point. It checks shouldAskForRating, records the time
 * and then picks the plain dialog or the checkbox dialog by the refusal count. Both dialogs check
 * AppPreferences.shouldRateApp again and show nothing once it is false.
 */
package com.ixtevik.mobponto.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;

import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.preferences.AppPreferences;

import java.util.Calendar;

public final class RateDialogs {
    /**
     * The result arrives at the activity's onRequestPermissionsResult with the same requestCode.
     */
    public static final void requestPermissions(Activity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static final void showRateIfNeeded(AppCompatActivity activity) {
        if (shouldAskForRating(activity)) {
            Context context = activity;
            // The time is recorded before a dialog is chosen, and also when shouldRateApp later
            // suppresses the dialog. So every call that passes the check starts the one-day wait
            // again.
            AppPreferences.setLastDontRateTime(context);
            Integer dontRateCount = AppPreferences.getDontRateCount(context);
            // After two refusals the dialog offers a checkbox to stop asking
            if (dontRateCount.intValue() < 2) {
                showRateDialog(activity);
            } else {
                showRateWithCheckbox(activity);
            }
        }
    }

    /**
     * A stored time of 0, or none, means never asked: the dialog is allowed (showRateIfNeeded then
     * stores now). Otherwise the dialog is allowed only once more than one day (field 5,
     * DAY_OF_MONTH, minus 1) has passed.
     */
    public static final boolean shouldAskForRating(AppCompatActivity activity) {
        Context context = activity;
        Long lastDontRateTime = AppPreferences.getLastDontRateTime(context);
        if (lastDontRateTime != null && lastDontRateTime.longValue() != 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            cal.add(Calendar.DAY_OF_MONTH, -1);
            long timeInMillis = cal.getTimeInMillis();
            // Example: at 12:00 on day 10, cal holds 12:00 on day 9. A stored time of 08:00 on day
            // 9 is earlier, so this returns true; 15:00 on day 9 returns false.
            return timeInMillis > lastDontRateTime.longValue();
        }
        return true;
    }

    private static final void showRateDialog(final AppCompatActivity activity) {
        Context context = activity;
        // Once rating has been turned off, this returns without showing anything.
        if (AppPreferences.shouldRateApp(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_rate, null);
            String dontRate = activity.getString(R.string.rate_not_now);
            String rateApp = activity.getString(R.string.rate_give_five_stars);
            // The positive button turns prompts off and then opens the store. The negative button
            // only raises the refusal count, which moves later prompts to the checkbox dialog once
            // it reaches 2. With setCancelable(false), back and outside taps do not close the
            // dialog.
            builder.setView(dialogView).setPositiveButton((CharSequence) rateApp, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    AppPreferences.disableRateApp(activity);
                    AppUtils.openPlayStore(activity);
                }
            }).setNegativeButton((CharSequence) dontRate, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    AppPreferences.incrementDontRateCount(activity);
                }
            }).setCancelable(false);
            builder.create().show();
        }
    }

    private static final void showRateWithCheckbox(final AppCompatActivity activity) {
        Context context = activity;
        if (AppPreferences.shouldRateApp(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_rate, null);
            // The checkbox from the shared layout is made visible only in this variant, and it is
            // read only when the negative button is pressed.
            final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.checkbox);
            checkBox.setVisibility(View.VISIBLE);
            String rateApp = "Dar 5 estrelas";
            String dontRate = "Agora não";
            builder.setView(dialogView).setPositiveButton((CharSequence) rateApp, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    AppUtils.openPlayStore(activity);
                    AppPreferences.disableRateApp(activity);
                }
            }).setNegativeButton((CharSequence) dontRate, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // Here "not now" does not raise the refusal count. Prompts are turned off only
                    // when the box is checked; otherwise the dialog can return after the next
                    // one-day wait.
                    if (checkBox.isChecked()) {
                        AppPreferences.disableRateApp(activity);
                    }
                }
            }).setCancelable(false);
            builder.create().show();
        }
    }
}
