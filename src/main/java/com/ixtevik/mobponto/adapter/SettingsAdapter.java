/*
 * Shows the settings menu as a list and turns a tap on a row into navigation or sign-out. The
 * adapter holds the item list, a role number and a context. onCreateViewHolder inflates each row,
 * and onBindViewHolder hands the item at that position to the holder's bind, which sets the icon,
 * label, colour and a click listener that switches on the item's menu id. The logout entry asks
 * for confirmation and notifies the optional Callback. It removes the notification token when a
 * user reference is stored, then clears preferences and returns to sign-in.
 */
package com.ixtevik.mobponto.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.data.firestore.UserRepository;
import com.ixtevik.mobponto.models.SettingsMenuItem;
import com.ixtevik.mobponto.preferences.AppPreferences;
import com.ixtevik.mobponto.views.activities.AllowanceActivity;
import com.ixtevik.mobponto.views.activities.ClockBalanceActivity;
import com.ixtevik.mobponto.views.activities.ConfigActivity;
import com.ixtevik.mobponto.views.activities.ForYourCompanyActivity;
import com.ixtevik.mobponto.views.activities.ListHolidaysActivity;
import com.ixtevik.mobponto.views.activities.ProfileActivity;
import com.ixtevik.mobponto.views.activities.SettingsActivity;
import com.ixtevik.mobponto.views.activities.SignInActivity;
import com.ixtevik.mobponto.views.callbacks.Callback;

import java.util.List;

import kotlin.Unit;

public final class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingViewHolder> {
    /**
     * Optional, and set through setListener. Its onComplete is the only outside hook run on a
     * confirmed logout; a null listener is skipped.
     */
    private Callback listener;
    private final Context context;
    private final List<SettingsMenuItem> settings;
    /**
     * Role number forwarded as the "role" extra to the settings, information and holiday-list
     * screens.
     */
    private final int role;

    public SettingsAdapter(Context context, List<SettingsMenuItem> list, int role) {
        this.context = context;
        this.settings = list;
        this.role = role;
    }

    public final Callback getListener() {
        return listener;
    }

    public final void setListener(Callback listener) {
        this.listener = listener;
    }

    public final Context getContext() {
        return context;
    }

    /**
     * Each holder owns one Intent for SettingsActivity, built once in the constructor and reused
     * across binds and taps. The settings and information entries both set its role extra and
     * start it.
     */
    public final class SettingViewHolder extends RecyclerView.ViewHolder {

        private final Intent intent;

        public SettingViewHolder(View itemView, Context context) {
            super(itemView);
            intent = new Intent(context, SettingsActivity.class);
        }

        public final Intent getIntent() {
            return intent;
        }

        /**
         * Binds the icon, the label and the click action. Rows are recycled, so the label colour is
         * set on every bind: the highlight for id 4, the layout's colour for the rest.
         */
        public final void bind(Context context, SettingsMenuItem setting, Integer role) {
            // A null icon leaves the ImageView as the row's previous bind set it.
            Integer icon = setting.getIcon();
            if (icon != null) {
                ((ImageView) itemView.findViewById(R.id.icon)).setImageResource(icon);
            }
            ((TextView) itemView.findViewById(R.id.setting)).setText(setting.getName());

            // the "for your company" entry (id 4) is highlighted
            Integer highlightedId = setting.getMenuId();
            if (highlightedId != null && highlightedId == 4) {
                ((TextView) itemView.findViewById(R.id.setting))
                        .setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            } else {
                ((TextView) itemView.findViewById(R.id.setting))
                        .setTextColor(ContextCompat.getColor(context, R.color.adapter_text_primary));
            }

            ((RelativeLayout) itemView.findViewById(R.id.settingsLayout)).setOnClickListener(view -> {
                // The menu id is read at tap time, and an item without one does nothing.
                Integer menuId = setting.getMenuId();
                if (menuId == null) {
                    return;
                }
                int id = menuId;

                // Ids 0 to 4 are plain numbers and the rest are compared against R.id values.
                // Branches are tried in order and the first match wins, so id 3 opens
                // ClockBalanceActivity.
                if (id == 0) {
                    Intent intent = new Intent(context, ProfileActivity.class);
                    context.startActivity(intent);
                } else if (id == 1) {
                    confirmLogout(context);
                } else if (id == 2) {
                    Intent intent = new Intent(context, ConfigActivity.class);
                    context.startActivity(intent);
                } else if (id == 3) {
                    Intent intent = new Intent(context, ClockBalanceActivity.class);
                    context.startActivity(intent);
                } else if (id == R.id.menu_settings) {
                    // putExtra replaces the role stored on the reused holder Intent, so each tap
                    // sends the role from the latest bind.
                    getIntent().putExtra("role", role);
                    context.startActivity(getIntent());
                } else if (id == 4) {
                    Intent intent = new Intent(context, ForYourCompanyActivity.class);
                    context.startActivity(intent);
                } else if (id == R.id.menu_information) {
                    getIntent().putExtra("role", role);
                    context.startActivity(getIntent());
                } else if (id == R.id.menu_allowance) {
                    Intent intent = new Intent(context, AllowanceActivity.class);
                    context.startActivity(intent);
                } else if (id == R.id.menu_list_holidays) {
                    // Unlike the settings and information entries, the holiday list gets a fresh
                    // Intent carrying the role.
                    Intent intent = new Intent(context, ListHolidaysActivity.class);
                    intent.putExtra("role", role);
                    context.startActivity(intent);
                }
            });
        }

        /**
         * Nothing happens until the positive button is pressed; the negative button only closes
         * the dialog.
         */
        private void confirmLogout(Context context) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.deseja_realmente_sair)
                    .setPositiveButton(R.string.sim, (dialog, which) -> {
                        // The callback runs before token removal and sign-out start, so the caller
                        // hears of the logout even while the token request is still pending.
                        Callback callback = getListener();
                        if (callback != null) {
                            callback.onComplete();
                        }
                        // Without a stored user reference there is no token to remove, so
                        // sign-out runs at once.
                        String userReference = AppPreferences.getUserReference(context);
                        if (userReference != null) {
                            // Sign-out waits for the repository's completion lambda, so
                            // preferences and the Firebase session are cleared only once it runs.
                            // Returning Unit.INSTANCE satisfies the Kotlin function type.
                            new UserRepository().removeNotificationToken(userReference, () -> {
                                signOut(SettingsAdapter.this.getContext());
                                return Unit.INSTANCE;
                            });
                        } else {
                            signOut(SettingsAdapter.this.getContext());
                        }
                    })
                    .setNegativeButton(R.string.nao, null)
                    .show();
        }

        private void signOut(Context context) {
            //dismisses user's session
            AppPreferences.clearAll(context);
            // Set right after clearAll, so the tutorial-completed flag survives the wipe while
            // every other preference is reset.
            AppPreferences.setTutorialCompleted(context);
            FirebaseAuth.getInstance().signOut();
            //returns to login activity
            Intent intent = new Intent(context, SignInActivity.class);
            // NEW_TASK with CLEAR_TASK starts sign-in as the root of a fresh task and drops the
            // existing back stack, so Back cannot return to signed-in screens. NEW_TASK also
            // permits starting from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent
                    .FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings, parent, false);
        // The holder receives the adapter's context, which its SettingsActivity Intent is built
        // with.
        return new SettingViewHolder(view, context);
    }

    @Override
    public int getItemCount() {
        return settings.size();
    }

    @Override
    public void onBindViewHolder(SettingViewHolder holder, int position) {
        holder.bind(context, settings.get(position), role);
    }
}
