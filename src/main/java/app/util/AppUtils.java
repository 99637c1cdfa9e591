/*
 * Static helpers for app version, device id, network state, file sizes, bitmap saving, day
 * counting, click throttling and the share cache. Network checks read the system connectivity
 * service, while isInternetReachable needs AppContextHolder to have been initialised.
 * isFastDoubleClick keeps one timestamp shared by every caller in the process.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import app.core.AppContextHolder;

public class AppUtils {

    private static long lastClickTime;

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty string, not null.
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * "wifi", "mobile", another type name in lower case, or "none" without an active network.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            // No service, no active network, or a network that is not connected all give "none".
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // Other network types, such as Ethernet, come back as their type name in lower case.
        return info.getTypeName().toLowerCase();
    }

    /**
     * True when the active network has been validated as reaching the internet.
     */
    public static boolean isInternetReachable() {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            // Gives false until AppContextHolder.init has run.
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        // Requires validation, not just a connection, so a network behind a captive portal counts
        // as unreachable.
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        // Bytes have no decimals, e.g. 1023 gives "1023B"; the larger units use two, e.g. 1536
        // gives "1.50KB" and 5242880 gives "5.00MB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    public static String getFileSizeString(File file) {
        if (file == null || !file.exists()) {
            // A null or missing file reports "0B" rather than failing.
            return "0B";
        }
        return formatFileSize(file.length());
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Whole calendar days from start to end in the default time zone; negative when end is earlier.
     */
    public static int daysBetween(Date start, Date end) {
        // Both dates are moved to noon of their own day, so the time of day drops out, e.g. 23:00
        // Monday to 01:00 Wednesday gives 2.
        return (int) ((startOfDay(end) - startOfDay(start)) / (24L * 60 * 60 * 1000));
    }

    private static long startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static String decodeToString(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    public static byte[] decodeToBytes(byte[] data) {
        return data;
    }

    /**
     * The whole file, or null when it cannot be read.
     */
    public static byte[] readFileBytes(File file) {
        // try-with-resources closes the stream on both the normal path and the error path.
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            // Reads in 8 KB blocks until read returns -1 at the end of the file.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // A missing file also arrives here as an IOException, so the caller gets null.
            return null;
        }
    }

    public static void saveBitmap(String path, Bitmap bitmap) {
        File file = new File(path);
        // Creates any missing parent folders so that the output stream can open.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed write is only printed; the caller is not told.
            e.printStackTrace();
        }
    }

    /**
     * Saves the pixels at the size of the canvas bitmap as the picture's thumbnail and returns its path.
     */
    public static String saveProgressBitmap(Context context, Bitmap canvasBitmap, int[] pixels, String uuid) {
        // pixels must hold at least width times height values in rows of width.
        int w = canvasBitmap.getWidth();
        int h = canvasBitmap.getHeight();
        Bitmap thumb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        thumb.setPixels(pixels, 0, w, 0, 0, w, h);
        String path = FileUtil.getColorPngDir(context) + uuid + ".png";
        saveBitmap(path, thumb);
        // Recycled after writing because only the file is needed from here on.
        thumb.recycle();
        return path;
    }

    public static Bitmap createViewBitmap(View view) {
        // Each side is at least 1 because createBitmap rejects a zero size, which a view that has
        // not been laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * True for a click within 500 ms of the previous one.
     */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // The timestamp is shared, so a tap on a different control within 500 ms also counts as
        // fast.
        boolean fast = now - lastClickTime < 500;
        // Updated even for a fast click, so taps arriving less than 500 ms apart keep being
        // rejected.
        lastClickTime = now;
        return fast;
    }

    public static File getCacheDirectory(Activity activity) {
        File dir = new File(activity.getCacheDir(), "share");
        // Created on every call, so callers can write into it straight away.
        dir.mkdirs();
        return dir;
    }

    public static String generateShareFileName() {
        // Named by the current millisecond, so two names made in the same millisecond are equal.
        return "share_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Deletes the shared pictures left in the cache directory.
     */
    public static void clearCache(Activity activity) {
        File[] files = getCacheDirectory(activity).listFiles();
        if (files != null) {
            for (File f : files) {
                // Only entries directly inside the folder are deleted, and a failed delete is
                // ignored.
                f.delete();
            }
        }
    }
}
