package com.ixtevik.mobponto.helpers;

import android.view.View;

public final class ViewUtils {
    public static final void hide(View view) {
        // GONE, so the view also takes no layout space.
        view.setVisibility(View.GONE);
    }

    public static final void show(View view) {
        view.setVisibility(View.VISIBLE);
    }
}
