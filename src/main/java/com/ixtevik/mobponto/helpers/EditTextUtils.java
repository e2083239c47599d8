/*
 * Places the cursor after the last character of an EditText, with nothing selected.
 */
package com.ixtevik.mobponto.helpers;

import android.widget.EditText;

public final class EditTextUtils {
    public static final void moveCursorToEnd(EditText editText) {
        editText.setSelection(editText.getText().length());
    }
}
