/*
 * A plain Dialog with no title bar and a transparent window background. Only the content view the
 * caller sets is visible, with its own shape and corners.
 */
package com.bralazo.color.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * Untitled dialog for a caller-supplied confirmation view; the view draws its own background.
 */
public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context) {
        super(context);
        // requestWindowFeature must run before any content is set, which is why it happens in the
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
