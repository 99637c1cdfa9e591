/*
 * Hides the soft keyboard for an activity's window, or shows it for an EditText after a 200 ms
 * delay.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public class KeyboardUtil {
    public static void hideKeyboard(Activity activity) {
        // If the service is null, the keyboard is left as is. Hiding goes by the decor view's
        // window token, so no focused view is needed.
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager
                    .hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public static void showKeyboardDelayed(final Context context,
                                           final EditText editText) {
        // context must be an Activity, because the task casts it in order to post the focus and
        // show calls onto the UI thread, where view methods must run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // One run only, so the Timer's thread is ended with it.
                timer.cancel();
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view is made focusable before requestFocus, which otherwise returns
                        // false and leaves showSoftInput with no focused target.
                        editText.setFocusable(true);
                        editText.setFocusableInTouchMode(true);
                        editText.requestFocus();
                        InputMethodManager imm =
                                (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText, 0);
                    }
                });
            }
        }, 200);
    }
}
