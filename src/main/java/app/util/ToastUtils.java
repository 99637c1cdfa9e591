/*
 * Shows toasts, either with a context that is passed in or with one stored by setAppContext.
 * showAppToast relies on setAppContext having been called first.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    private static Context appContext;
    public static void setAppContext(Context context) {
        appContext = context;
    }
    public static void showToast(Context context, String msg) {
        showToastWithDuration(context, msg, Toast.LENGTH_SHORT);
    }
    /**
     * d is a Toast duration constant such as LENGTH_SHORT or LENGTH_LONG.
     */
    public static void showToastWithDuration(Context context, String msg, int d) {
        Toast t = Toast.makeText(context, msg, d);
        t.getView();
        t.show();
    }
    public static void showAppToast(String msg, int d) {
        Toast t = Toast.makeText(appContext, msg, d);
        t.getView();
        t.show();
    }
}
