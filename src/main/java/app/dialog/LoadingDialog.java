/*
 * Shows a blocking progress dialog with a message and writes the same message to the log.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.LogUtil;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

/**
 * A modal progress dialog with a message, for work the user waits on (saving, auto-colouring).
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_loading);
        // Back press and outside touch cannot close it, so the caller must call dismiss when the
        // work ends.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /** Shows the message; the source names the task that waits, for the log. */
    public void show(String message, String source) {
        ((TextView) findViewById(R.id.tv_loading)).setText(message);
        // The source becomes the log tag, which lets the waiting task be found in the log.
        LogUtil.info(source, message);
        show();
    }
}
