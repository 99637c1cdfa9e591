/*
 * Loads images into views with Glide, but only after checking that the context behind the view can
 * still take a request. Each load shows the square placeholder while it runs. Local files are
 * keyed by a version string or by their modification time, so a rewritten file is not served from
 * the old cache entry.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import java.io.File;

/**
 * Checks that a context may still start an image request (a finishing or destroyed activity may
 * not), and the Glide loads of local pictures and urls.
 */
public class ImageLoadUtil {

    public static boolean isContextValid(Context context) {
        // Unwraps context wrappers until it reaches an Activity or can go no further.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            // Stops on a null base, or on a wrapper that returns itself, to avoid an endless loop.
            if (base == null || base == context) break;
            context = base;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // A finishing or destroyed activity is rejected because a Glide request on it would
            // fail.
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // Any other context, such as the application context, counts as valid when it is not null.
        return context != null;
    }

    /** A url or path into the view, with the square placeholder while it loads. */
    public static void loadImage(String url, ImageView imageView) {
        if (!isContextValid(imageView.getContext())) return;
        // Glide.with on the view ties the request to the lifetime of the view's host.
        Glide.with(imageView).load(url).placeholder(R.drawable.bg_placeholder_square).into(imageView);
    }

    /** A local picture whose file keeps its name when it changes: the version keys the cache. */
    public static void loadImage(Context context, String path, ImageView imageView, String version) {
        if (!isContextValid(context)) return;
        // A new version string gives a new cache key, so an updated file with the same path is
        // loaded again.
        Glide.with(context).load(path).signature(new ObjectKey(version)).placeholder(R.drawable.bg_placeholder_square).into(imageView);
    }

    public static void loadImage(Context context, File file, ImageView imageView, String version) {
        if (!isContextValid(context)) return;
        Glide.with(context).load(file).signature(new ObjectKey(version)).placeholder(R.drawable.bg_placeholder_square).into(imageView);
    }

    /** A saved picture at a path, read afresh each time since it is rewritten in place. */
    public static void loadPathImage(String path, ImageView imageView) {
        // Goes through loadFileImage, so the file's modification time becomes the cache key.
        loadFileImage(new File(path), imageView);
    }

    public static void loadFileImage(File file, ImageView imageView) {
        if (!isContextValid(imageView.getContext())) return;
        // Rewriting the file changes lastModified and so the key; a missing file reports 0, so
        // every missing file shares one key.
        Glide.with(imageView).load(file).signature(new ObjectKey(file.lastModified())).placeholder(R.drawable.bg_placeholder_square).into(imageView);
    }
}
