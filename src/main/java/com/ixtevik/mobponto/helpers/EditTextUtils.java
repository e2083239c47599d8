package com.ixtevik.mobponto.helpers;

import android.widget.EditText;

public final class EditTextUtils {
    public static final void moveCursorToEnd(EditText $receiver) {
        // Puts the caret after the last character, e.g. at 5 for "hello".
        $receiver.setSelection($receiver.getText().length());
    }
}
