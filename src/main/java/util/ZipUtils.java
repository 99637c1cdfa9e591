/*
 * Unpacks a zip archive entry by entry into a folder, reading the compressed stream once in
 * sequence.
 */
package util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Extracts every entry of zipFile under destDir, keeping the entries' folders, and returns the
     * files written. Existing files are overwritten.
     */
    public static List<File> unzip(File zipFile, File destDir) throws IOException {
        List<File> files = new ArrayList<>();
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zis.getNextEntry()) != null) {
                // Entry names are resolved under destDir as given. Example: "img/a.svg" is written
                // to destDir/img/a.svg.
                File out = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made for file entries too, since an archive need not list a
                // directory entry before its files.
                out.getParentFile().mkdirs();
                try (OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
                    int n;
                    // read stops at the end of the current entry, and getNextEntry then moves on
                    // to the next one.
                    while ((n = zis.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                }
                // Only files are returned; directory entries are created but not listed.
                files.add(out);
            }
        }
        return files;
    }
}
