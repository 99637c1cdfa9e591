/*
 * Wraps Glide.with for an activity, context, fragment or fragment activity and casts the result to
 * GlideManager, so callers get the app's request-manager type. The cast throws ClassCastException
 * if Glide returns another type.
 */
package app.util;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class ImageRequests {

    @NonNull
    public static GlideManager imageRequestsFor(@NonNull Activity activity) {
        return (GlideManager) Glide.with(activity);
    }

    /**
     * Java picks the most specific overload, so a FragmentActivity argument uses its own overload
     * even though it is also an Activity and a Context.
     */
    @NonNull
    public static GlideManager imageRequestsFor(@NonNull Context context) {
        return (GlideManager) Glide.with(context);
    }

    @NonNull
    public static GlideManager imageRequestsFor(@NonNull Fragment fragment) {
        return (GlideManager) Glide.with(fragment);
    }

    @NonNull
    public static GlideManager imageRequestsFor(@NonNull FragmentActivity fragmentActivity) {
        return (GlideManager) Glide.with(fragmentActivity);
    }
}
