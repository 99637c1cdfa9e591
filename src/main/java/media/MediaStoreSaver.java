/*
 * Saves images into the shared pictures collection through MediaStore in three steps. createEntry
 * inserts a row with name, MIME type and location, the caller's bytes are written through the
 * returned URI, and publish clears the pending flag. From API 29 the row's folder is set by
 * relative path and the row stays pending until publish. Before that, the row points at an
 * absolute file under external storage. A failed write deletes the row again.
 */
package media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes pictures into the shared gallery (Pictures/...) through MediaStore.
 */
public class MediaStoreSaver {

    /**
     * From Android 10 (scoped storage) MediaStore takes new pictures without the storage
     * permission.
     */
    public static boolean hasStoragePermission() {
        // Checks only the SDK version, not any granted permission, so it is always false below API
        // 29.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** Saves a bitmap as PNG; null on failure. */
    public static Uri insertBitmap(ContentResolver resolver, Bitmap bitmap, String relativePath, String displayName) {
        Uri uri = createEntry(resolver, relativePath, displayName, 0, 0, 0);
        if (uri == null) return null;
        try (OutputStream os = resolver.openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
            resolver.delete(uri, null, null);
            return null;
        }
        return publish(resolver, uri);
    }

    /**
     * Copies an image stream (e.g. a GIF) into the gallery; width, height and orientation are
     * recorded when above 0. Null on failure.
     */
    public static Uri saveToMediaStore(ContentResolver resolver, InputStream input, String relativePath,
                                       String displayName, int width, int height, int orientation) {
        Uri uri = createEntry(resolver, relativePath, displayName, width, height, orientation);
        if (uri == null) return null;
        try (OutputStream os = resolver.openOutputStream(uri)) {
            // Copies in 8 KB chunks until read returns -1. The input stream is not closed here, so
            // the caller still owns it.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        } catch (IOException e) {
            resolver.delete(uri, null, null);
            return null;
        }
        return publish(resolver, uri);
    }

    private static Uri createEntry(ContentResolver resolver, String relativePath, String displayName,
                                   int width, int height, int orientation) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        // The MIME type comes only from the name's extension, ignoring case. Example: "Art.GIF"
        // gives image/gif, "a.png" gives image/png, and any other name gives image/jpeg.
        String lower = displayName.toLowerCase();
        values.put(MediaStore.Images.Media.MIME_TYPE, lower.endsWith(".gif") ? "image/gif"
                : lower.endsWith(".png") ? "image/png" : "image/jpeg");
        // Zero or negative values are left out, which is how insertBitmap records no size or
        // orientation.
        if (width > 0) values.put(MediaStore.Images.Media.WIDTH, width);
        if (height > 0) values.put(MediaStore.Images.Media.HEIGHT, height);
        if (orientation > 0) values.put(MediaStore.Images.Media.ORIENTATION, orientation);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
            // IS_PENDING 1 keeps other apps from seeing the row while it is being written. publish
            // sets it back to 0.
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
        } else {
            // Before scoped storage the file is written by path and MediaStore indexes it.
            File dir = new File(Environment.getExternalStorageDirectory(), relativePath);
            dir.mkdirs();
            values.put(MediaStore.Images.Media.DATA, new File(dir, displayName).getAbsolutePath());
        }
        // insert may return null, and both callers pass that on as failure.
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Makes a finished entry visible to other apps. */
    private static Uri publish(ContentResolver resolver, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues done = new ContentValues();
            done.put(MediaStore.Images.Media.IS_PENDING, 0);
            resolver.update(uri, done, null, null);
        }
        return uri;
    }
}
