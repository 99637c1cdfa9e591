/*
 * Holds one static application context that is set by init and read anywhere later.
 */
package app.core;

import android.content.Context;

/**
 * Keeps the application context for code that has no context of its own.
 */
public class AppContextHolder {

    private static Context appContext;

    public static void init(Context context) {
        // Keeps the application context, not the caller's, so an activity passed in is not held
        // after it ends.
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        // Null until init has run.
        return appContext;
    }
}
