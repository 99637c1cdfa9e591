/*
 * Collects file and device helpers: paths under the app's internal files and cache folders, checks
 * that downloaded artwork is on disk, plain text read and write, saving to the gallery, sharing
 * through send intents, package lookup and vibration. Each artwork item is stored as
 * <dir>/<uuid>/<uuid> plus a suffix, with the texture folder as the usual root. getBinFile,
 * getBgpFile and getSvgFile build these paths, and the download checks test whether the files
 * exist. The data and color path getters end in a slash so that a file name can be appended
 * directly.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.mintgames.coloring.magic.paint.art.puzzlegame.R;
import com.bralazo.color.AppDataManager;
import com.bralazo.color.bean.ItemInfo;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import media.MediaStoreSaver;
import color.svg.SvgDownloadManager;

public class FileUtil {
    public static String getDailyDir(@NonNull Context context) {
        return context.getFilesDir().getAbsolutePath() + "/data/daily/";
    }
    public static String getBannerDir(@NonNull Context context) {
        return context.getFilesDir().getAbsolutePath() + "/data/banner/";
    }
    public static String getItemsDir(@NonNull Context context) {
        return context.getFilesDir().getAbsolutePath() + "/data/items/";
    }
    public static String getCacheDirPath(@NonNull Context context) {
        return context.getCacheDir().getAbsolutePath();
    }
    /**
     * Treats an item as unpacked once its .svg exists under the texture folder; the .bin and
     * _bgp.bin files are not checked here.
     */
    public static boolean isUnzipped(ItemInfo item) {
        return getSvgFile(getTextureDir(AppDataManager.getInstance().getContext()).getAbsolutePath(), item.Uuid).exists();
    }
    public static String getColorPngDir(@NonNull Context context) {
        return context.getFilesDir().getAbsolutePath() + "/color/png/";
    }

    /**
     * Lines are joined with no separator, so line breaks are lost. Any error is printed and an
     * empty string is returned, which callers cannot tell apart from an empty file.
     */
    public static String readTextFile(String filePath) {
        try {
            FileInputStream fileInputStream = new FileInputStream(filePath);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufferedReader.close();
            fileInputStream.close();
            return stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Creates the folder on first use so that callers can write into the returned path directly;
     * the result of mkdirs is ignored.
     */
    public static String getSvgDir(@NonNull Context context) {
        String p = context.getFilesDir().getAbsolutePath() + "/color/svg/";
        File d = new File(p);
        if (!d.exists()) {
            d.mkdirs();
        }
        return p;
    }

    /**
     * For itemDir /t and uuid abc this gives /t/abc/abc_bgp.bin; getSvgFile and getBinFile use the
     * same layout.
     */
    public static File getBgpFile(String itemDir, String uuid) {
        return new File(itemDir + "/" + uuid + "/" + uuid + "_bgp.bin");
    }
    public static File getSvgFile(String itemDir, String uuid) {
        return new File(itemDir + "/" + uuid + "/" + uuid + ".svg");
    }

    /**
     * Creates the folder when it is missing and logs whether mkdirs succeeded, but returns the
     * File either way.
     */
    public static File getTextureDir(@NonNull Context context) {
        File d = new File(context.getFilesDir().getAbsolutePath() + "/texture/");
        if (!d.exists()) {
            boolean r = d.mkdirs();
            LogUtil.debug("create TextureFolder status: " + r);
        }
        return d;
    }

    public static File getBinFile(String itemDir, String uuid) {
        return new File(itemDir + "/" + uuid + "/" + uuid + ".bin");
    }

    private static Uri getShareUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    public static boolean isSvgDownloaded(ItemInfo item) {
        return SvgDownloadManager.getFile(item.Uuid).exists();
    }

    /**
     * A null item gives false. Svg items only need their downloaded file; other items need the
     * .bin in the texture folder plus either the _bgp.bin or the .svg.
     */
    public static boolean isItemDownloaded(ItemInfo item) {
        if (item == null) {
            return false;
        }
        if ("svg".equals(item.Art_type)) {
            return SvgDownloadManager.getFile(item.Uuid).exists();
        }
        String texDIr = getTextureDir(AppDataManager.getInstance().getContext()).getAbsolutePath();
        File bin = FileUtil.getBinFile(texDIr, item.Uuid);
        File bgpFile = FileUtil.getBgpFile(texDIr, item.Uuid);
        File svgFile = FileUtil.getSvgFile(texDIr, item.Uuid);
        return bin.exists() && (bgpFile.exists() || svgFile.exists());
    }

    /**
     * Probes by looking up the package info; NameNotFoundException means the package is not
     * installed.
     */
    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Saves as Pictures/<app name>/<app name>_<millis>.png through MediaStoreSaver, and counts as
     * success when a non-null content URI comes back.
     */
    public static boolean saveBitmapToGallery(Bitmap bitmap, Context context) {
        String path = Environment.DIRECTORY_PICTURES + File.separator + context.getString(R.string.app_name);
        String name = context.getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".png";
        Uri u = MediaStoreSaver.insertBitmap(context.getContentResolver(), bitmap, path, name);
        return u != null;
    }

    public static void shareBitmap(Activity activity, Bitmap bitmap, String pkg) {
        File sdcard = AppUtils.getCacheDirectory(activity);
        // The JPEG is first written to a cache file, because the send intent carries a URI rather
        // than the bitmap.
        File shareFile = new File(sdcard.getAbsolutePath(), AppUtils.generateShareFileName());
        try {
            FileOutputStream fos = new FileOutputStream(shareFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            // 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing is shared when the image could not be written.
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        Uri uri = FileUtil.getShareUri(activity.getApplicationContext(), shareFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && uri != null) {
            // Lets the receiving app read the content URI without holding a storage permission.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        // A non-empty pkg limits the chooser to that one app; an empty or null pkg leaves the
        // choice to the user.
        if (!TextUtils.isEmpty(pkg)) {
            intent.setPackage(pkg);
        }
        try {
            // Any exception while starting the chooser is printed and swallowed.
            activity.startActivity(Intent.createChooser(intent, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareUri(Activity activity, Uri uri, String pkg) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && uri != null) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The MIME type comes from the content resolver, so receiving apps are matched by the
        // content's own type.
        String mimeType = activity.getContentResolver().getType(uri);
        intent.setType(mimeType);
        if (!TextUtils.isEmpty(pkg)) {
            intent.setPackage(pkg);
        }
        try {
            activity.startActivity(Intent.createChooser(intent, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void vibrate(Context context, int milliseconds, int index) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }

        // index acts as the repeat argument. -1 plays the fixed triple pulse once with no repeat;
        // any other value plays one buzz of the given milliseconds, and index is then unused.
        if (index == -1) {
            long[] pattern = {0, 30, 100, 30, 100, 30}; // OFF/ON/OFF/ON...
            vibrator.vibrate(pattern, index);
        } else {
            vibrator.vibrate(milliseconds);
        }
    }


    /**
     * Overwrites outFile with text in the platform default charset; failures are only logged.
     */
    public static void writeTextFile(String text, String outFile) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(outFile));
            outputStreamWriter.write(text);
            outputStreamWriter.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }
}
