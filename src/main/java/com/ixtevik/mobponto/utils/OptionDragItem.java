/*
 * Drag shadow for a list of options. When a drag starts, it copies the option label and the switch
 * state from the pressed row into the drag view. It also paints the drag view's background grey.
 */
package com.ixtevik.mobponto.utils;

import android.content.Context;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.ixtevik.mobponto.R;
import com.woxthebox.draglistview.DragItem;

/**
 * Customizes the view shown while an item is dragged.
 */
public final class OptionDragItem extends DragItem {

    /**
     * Kept only to resolve the background color in onBindDragView.
     */
    private final Context context;

    /**
     * Constructs a new DragItem.
     *
     * @param context    The context to be used.
     * @param layoutId   Resource id of the drag view layout.
     */
    public OptionDragItem(Context context, int layoutId) {
        super(context, layoutId);
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
    }

    @Override
    public void onBindDragView(View clickedView, View dragView) {
        super.onBindDragView(clickedView, dragView);

        // Stays null when the pressed row or its label is missing, which leaves the drag view's
        // label empty.
        CharSequence text = null;
        if (clickedView != null) {
            TextView optionView = clickedView.findViewById(R.id.option);
            text = optionView != null ? optionView.getText() : null;
        }

        if (dragView != null) {
            TextView optionView = dragView.findViewById(R.id.option);
            if (optionView != null)
                optionView.setText(text);
        }


        // Copies the checked state of the row's switch onto the drag view's switch.
        Switch selectedClickedView = null;
        Boolean status = null;
        if (clickedView != null) {
            selectedClickedView = clickedView.findViewById(R.id.status);
            status = selectedClickedView != null ? selectedClickedView.isChecked() : null;
        }

        Switch selectedDragView = null;
        if (dragView != null) {
            selectedDragView = dragView.findViewById(R.id.status);
        }

        if (selectedDragView != null) {
            assert status != null;
            selectedDragView.setChecked(status);
        }

        if (selectedDragView != null) {
            // Snaps the switch drawable to its new state, so no toggle animation plays on the
            // shadow.
            selectedDragView.jumpDrawablesToCurrentState();
        }

        if (dragView != null) {

            // Resolves grey_100 through the context stored at construction.
            dragView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.grey_100));
        }

    }
}
