package com.video.master.utils;

import com.video.master.utils.logging.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    private static final String TAG = "ZipUtils";

    /**
     * Extracts every entry of the archive into {@code destDir}; false when it cannot be read or
     * written.
     */
    public static boolean unzip(File zipFile, String destDir) {
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            // Canonical paths resolve ".." and symbolic links, so an entry named "../x" resolves
            // outside destPath and is rejected.
            String destPath = new File(destDir).getCanonicalPath();
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                String targetPath = target.getCanonicalPath();
                // The separator suffix stops "/data/out2/a" from passing as inside "/data/out".
                if (!targetPath.equals(destPath) && !targetPath.startsWith(destPath + File.separator)) {
                    // This aborts the whole extraction and returns false; files already written
                    // stay.
                    throw new IOException("Entry outside destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(target)) {
                    int read;
                    // ZipInputStream.read returns only the current entry's bytes and -1 at its
                    // end.
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            DebugLog.errorWithThrowable(TAG, "unzip failed: " + zipFile, e);
            return false;
        }
    }
}
