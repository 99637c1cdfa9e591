/*
 * Adds a ProgressBar centred over the activity's content view once, at construction, and then
 * switches it between VISIBLE and GONE. setShowing only stores the wish, and it takes effect when
 * apply is called.
 */
package ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The loading layer of an activity: a spinner over the centre of its content, shown or hidden by
 * setShowing(...).apply(). It takes no touches, so the screen below stays usable.
 */
public class LoadingHelper {

    private final ProgressBar progressBar;
    private boolean showing;

    private LoadingHelper(Activity activity) {
        progressBar = new ProgressBar(activity);
        progressBar.setClickable(false);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // A new ProgressBar is visible by default, so the spinner shows from construction until
        // apply runs with showing false. Each with() call adds another one.
        content.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public static LoadingHelper with(Activity activity) {
        return new LoadingHelper(activity);
    }

    public LoadingHelper setShowing(boolean showing) {
        this.showing = showing;
        return this;
    }

    public void apply() {
        progressBar.setVisibility(showing ? View.VISIBLE : View.GONE);
    }
}
