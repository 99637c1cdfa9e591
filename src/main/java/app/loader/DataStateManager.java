/*
 * Keeps the Context passed at construction and declares the listener and callback interfaces that
 * its two registration methods accept.
 */
package app.loader;

import android.content.Context;

public class DataStateManager {
    private final Context context;

    public DataStateManager(Context context) {
        this.context = context;
    }

    public void setOnDataStateListener(DataStateListener listener) {
    }

    public void addDataStateCallback(DataStateCallback callback) {

    }

    public interface DataStateListener {
    }

    public interface DataStateCallback {

    }
}
