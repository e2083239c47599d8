package com.ixtevik.mobponto.helpers;

import android.view.View;

public final class ViewUtils {
    public static final void hide(View $receiver) {
        // 8 is View.GONE, so the view also takes no layout space.
        $receiver.setVisibility(8);
    }

    public static final void show(View $receiver) {
        $receiver.setVisibility(0);
    }
}
