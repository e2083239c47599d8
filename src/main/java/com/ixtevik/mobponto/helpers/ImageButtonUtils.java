/*
 * Sets an ImageButton's tint color or image from resource ids, resolved through ContextCompat.
 */
package com.ixtevik.mobponto.helpers;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.widget.ImageButton;

public final class ImageButtonUtils {
    public static final void tintImage(ImageButton button, Context context, int colorId) {
        // SRC_ATOP paints the color only over the image's visible pixels, so transparent areas
        // stay transparent.
        button.setColorFilter(ContextCompat.getColor(context, colorId), PorterDuff.Mode.SRC_ATOP);
    }

    public static final void setImageFromResource(ImageButton button, Context context, int drawableId) {
        button.setImageDrawable(ContextCompat.getDrawable(context, drawableId));
    }
}
