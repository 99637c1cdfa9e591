/*
 * Finds the unpacked catalog folder and the cached picture list, both under the context that
 * AppDataManager holds. loadMainItems reads and parses main_items and treats any gap as "nothing
 * cached". unzipAppData unpacks an archive into the appdata folder.
 */
package app.util;

import android.text.TextUtils;

import com.bralazo.color.AppDataManager;
import com.bralazo.color.bean.PictureData;

import net.lingala.zip4j.ZipFile;

import java.io.File;
import java.io.IOException;

/**
 * The catalog on disk: the archive unzipped under files/appdata/ and the parsed pictures cached as
 * main_items.
 */
public class FileManager {

    private static class InstanceHolder {
        /**
         * The holder class is initialised on first use, which makes this a lazy singleton whose
         * creation is thread-safe.
         */
        private static final FileManager instance = new FileManager();
    }

    public static FileManager getInstance() {
        return InstanceHolder.instance;
    }

    private String getAppDataDir() {
        // Needs AppDataManager to hold a context already; the path ends with a slash, so file
        // names can be appended.
        return AppDataManager.getInstance().getContext().getFilesDir().getAbsolutePath() + "/appdata/";
    }

    /**
     * The pictures cached by the last catalog load, or null when none are cached or they do not
     * parse.
     */
    public PictureData loadMainItems() {
        String path = FileUtil.getItemsDir(AppDataManager.getInstance().getContext()) + "main_items";
        if (!new File(path).exists()) {
            return null;
        }
        String json = FileUtil.readTextFile(path);
        // An empty or unreadable file counts as nothing cached.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GsonProvider.getGson().fromJson(json, PictureData.class);
        } catch (Exception e) {
            // Malformed JSON is caught here and turned into null instead of crashing the load.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Extracts the catalog archive into files/appdata/. A damaged archive throws.
     */
    public void unzipAppData(File zip) throws IOException {
        // Extraction errors propagate to the caller as the declared IOException.
        new ZipFile(zip).extractAll(getAppDataDir());
    }
}
