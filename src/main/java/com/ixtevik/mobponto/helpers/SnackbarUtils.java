package com.ixtevik.mobponto.helpers;

import android.support.design.widget.Snackbar;
import android.widget.LinearLayout;

import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.AppResources.ViewIds;

public final class SnackbarUtils {
    public static final void showNoConnectionSnackbar(android.support.v4.app.Fragment fragment) {
        // Expects the fragment's view to contain a LinearLayout with id content.
        Snackbar.make((LinearLayout) fragment.getView().findViewById(ViewIds.content), R.string.no_connection_point, Snackbar.LENGTH_LONG).show();
    }
}
