/*
 * Shows a hint offer dialog and forwards its buttons to whichever listeners are set. Each show
 * builds a new ConfirmDialog from the hint layout, and onClick first closes the current one and
 * then tells both listener kinds which button was pressed. Both the close button and any other
 * dismissal reach only the dismiss listener. Either listener may be null, and every call checks
 * for that.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bralazo.color.view.ConfirmDialog;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

/**
 * Offer of more hints or buckets: a title, a message, a video button (only while an ad is ready)
 * and a VIP button. Settings listens through setCallback, the coloring screen through setListener;
 * whichever is set hears the clicks and the close.
 */
public class HintDialog implements View.OnClickListener {
    private final Activity activity;
    /**
     * Replaced by each show; close acts only on the most recent dialog.
     */
    private Dialog dialog;
    /**
     * Used by the settings screen and may be null.
     */
    private DialogListener callback;
    /**
     * Used by the coloring screen and may be null.
     */
    private HintListener listener;

    public interface DialogListener {
        void onDismissed();

        void onSubscribe(boolean dialogShown);

        /**
         * true for the video button, false for the VIP button.
         */
        void onAction(boolean isWatchedVideoClicked);
    }

    public interface HintListener {
        void onClose();

        void onBuyVip(boolean success);

        void onWatch(boolean success);
    }

    public HintDialog(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(DialogListener callback) {
        this.callback = callback;
    }

    public void setListener(HintListener listener) {
        this.listener = listener;
    }

    /**
     * The VIP button alone, labelled button.
     */
    public void show(String title, String msg, String button) {
        // The video button is hidden here because adReady is false, so the null label is never
        // seen.
        show(title, msg, null, button, false);
    }

    public void show(String title, String msg, String videoButton, String vipButton, boolean adReady) {
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_hint, null);
        ((TextView) v.findViewById(R.id.title)).setText(title);
        ((TextView) v.findViewById(R.id.message)).setText(msg);
        TextView watch = v.findViewById(R.id.watch);
        watch.setText(videoButton);
        // Without a ready ad the video button is removed from the layout, so it cannot be clicked.
        watch.setVisibility(adReady ? View.VISIBLE : View.GONE);
        ((TextView) v.findViewById(R.id.vip)).setText(vipButton);
        watch.setOnClickListener(this);
        v.findViewById(R.id.vip).setOnClickListener(this);
        v.findViewById(R.id.close).setOnClickListener(this);

        // A new dialog each time. Calling show twice without close leaves the first one open and
        // no longer reachable through close.
        dialog = new ConfirmDialog(activity);
        dialog.setContentView(v);
        // Both listeners hear the close, whether it came from a button or from outside the dialog.
        dialog.setOnDismissListener(d -> {
            if (callback != null) {
                callback.onDismissed();
            }
            if (listener != null) {
                listener.onClose();
            }
        });
        dialog.show();
    }

    public void close() {
        // Guarded so that closing when nothing was shown, or when the dialog is already gone, does
        // nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the action is forwarded, so the dismiss callbacks run for
        // action buttons as well.
        close();
        int id = v.getId();
        if (id == R.id.watch) {
            if (callback != null) {
                callback.onAction(true);
            }
            if (listener != null) {
                // The flag passed is always true here.
                listener.onWatch(true);
            }
        } else if (id == R.id.vip) {
            if (callback != null) {
                callback.onAction(false);
            }
            if (listener != null) {
                // The flag passed is always true here.
                listener.onBuyVip(true);
            }
        }
    }
}
