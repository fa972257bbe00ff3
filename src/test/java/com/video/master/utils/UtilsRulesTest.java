package com.video.master.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.video.master.utils.file.FileUtils;
import com.video.master.utils.time.TimeFormatter;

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
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsRulesTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void copyFileCopiesANonEmptyFileAndRefusesAnEmptyOne() throws Exception {
        File source = temp.newFile("a.txt");
        Files.write(source.toPath(), "beat".getBytes(StandardCharsets.UTF_8));
        File target = new File(temp.getRoot(), "out/b.txt");

        assertTrue(FileUtils.copyFile(source.getPath(), target.getPath()));
        assertEquals("beat", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        assertFalse(FileUtils.copyFile(temp.newFile("empty.txt").getPath(), target.getPath() + "2"));
    }

    @Test
    public void unzipExtractsNestedEntriesAndFailsOnAMissingArchive() throws Exception {
        File zip = new File(temp.getRoot(), "t.zip");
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

    @Test
    public void sameDayIsDecidedByTheCalendarDayNotBy24Hours() {
        Calendar late = Calendar.getInstance();
        late.set(2024, Calendar.MARCH, 5, 23, 30);
        Calendar early = Calendar.getInstance();
        early.set(2024, Calendar.MARCH, 5, 0, 10);
        Calendar next = Calendar.getInstance();
        next.set(2024, Calendar.MARCH, 6, 0, 5);

        assertTrue(TimeFormatter.isSameDay(early.getTimeInMillis(), late.getTimeInMillis()));
        assertFalse(TimeFormatter.isSameDay(late.getTimeInMillis(), next.getTimeInMillis()));
        assertEquals("01:05", TimeFormatter.formatDuration(65_999));
        assertEquals("00:00", TimeFormatter.formatDuration(-5));
    }
}
