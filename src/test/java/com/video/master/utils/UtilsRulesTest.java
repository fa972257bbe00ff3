/*
 * Checks ZipUtils.unzip on a small archive built in a temporary folder. A directory entry and a
 * nested file are extracted under the destination with their bytes intact. A path to an archive
 * that does not exist gives false instead of an exception.
 */
package com.video.master.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsRulesTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void unzipExtractsNestedEntriesAndFailsOnAMissingArchive() throws Exception {
        File zip = new File(temp.getRoot(), "t.zip");
        // Closing the stream at the end of the try block finishes the archive, so unzip reads a
        // complete file.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("res/"));
            out.putNextEntry(new ZipEntry("res/config.json"));
            out.write("{}".getBytes(StandardCharsets.UTF_8));
        }
        File dest = temp.newFolder("dest");

        assertTrue(ZipUtils.unzip(zip, dest.getPath()));
        assertArrayEquals("{}".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(dest, "res/config.json").toPath()));
        assertFalse(ZipUtils.unzip(new File(temp.getRoot(), "none.zip"), dest.getPath()));
    }
}
