/*
 * Walks one folder tree up to a depth limit and turns each .mp3 file at least three seconds long
 * into an AudioEntry. Each task collects into its own foundEntries list, then merges it into the
 * shared entries list under that list's monitor, so several tasks can share one list, folder set
 * and latch. However run ends, it hands its own results to the callback and counts the latch down
 * once. A cancelled task counts the latch down to zero so that a thread awaiting it is released.
 */
package com.video.master.function.edit.music.scan2;

import com.video.master.audio.AudioEntry;
import com.video.master.function.edit.music.callback.CancelableScanTask;
import com.video.master.function.edit.music.scan.LocalAudioLoader;
import com.video.master.utils.logging.DebugLog;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class MusicScanTask extends CancelableScanTask {
    public interface ScanCallback {
        void onScanFinished(List<AudioEntry> foundEntries, MusicScanTask task);
    }

    /**
     * Shared across tasks; written only inside synchronized (entries) in run.
     */
    final List<AudioEntry> entries;
    /**
     * Receives the directory of every accepted file; scanFolder adds to it directly, without the
     * entries lock.
     */
    final Set<String> foundFolders;
    final CountDownLatch latch;
    final String folderPath;
    /**
     * Depth 1 scans only folderPath itself; each recursion lowers it by one and stops descending
     * when it would reach 0, so 3 covers the folder, its children and grandchildren.
     */
    final int maxDepth;
    private final FileFilter filter;
    private final ScanCallback callback;
    List<AudioEntry> foundEntries = new ArrayList<>();

    public MusicScanTask(String folderPath, List<AudioEntry> entries, int maxDepth, CountDownLatch latch, FileFilter filter, Set<String> foundFolders, ScanCallback callback) {
        this.entries = entries;
        this.foundFolders = foundFolders;
        this.latch = latch;
        this.folderPath = folderPath;
        this.maxDepth = maxDepth;
        this.filter = filter;
        this.callback = callback;
    }

    /**
     * Checked on entry to every folder, so a cancel stops the walk at the next directory rather
     * than partway through a listing.
     */
    private void scanFolder(String folderPath, List<AudioEntry> entries, int maxDepth,
                            FileFilter filter, Set<String> foundFolders) {
        if (this.cancelled) {
            return;
        }
        // The filter also applies to directories, so a folder it rejects is never descended into;
        // listFiles returns null when the path is not a readable directory.
        File[] fliList = new File(folderPath).listFiles(filter);
        if (fliList == null) {
            return;
        }
        for (File file : fliList) {
            if (file.isDirectory()) {
                if (maxDepth - 1 > 0) {
                    scanFolder(file.getAbsolutePath(),
                            entries,
                            maxDepth - 1, filter, foundFolders);// subfolder scan
                }
            } else if (file.getName().endsWith(".mp3")) {
                // The file name serves as both fileName and title, and size is the byte length as
                // a string.
                AudioEntry entry = new AudioEntry();
                entry.fileName = file.getName();
                entry.title = file.getName();
                entry.size = String.valueOf(file.length());
                entry.fileUrl = file.getAbsolutePath();
                // A duration that cannot be read becomes 0, which the 3000 ms check below then
                // rejects.
                try {
                    entry.duration = LocalAudioLoader.getDurationMillis(file.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                    entry.duration = 0;
                }
                // A 2999 ms clip is dropped and a 3000 ms one is kept; the name check above
                // matches only a lower-case ".mp3".
                if (entry.duration >= 3 * 1000) {
                    entries.add(entry);
                    foundFolders.add(folderPath);
                }
            }
        }
    }

    /**
     * Static, so draining the latch is serialized across every task instance.
     */
    private static Object lock = new Object();

    @Override
    public void run() {
        try {
            // A missing folder is not an error: the try body does nothing and finally still
            // reports an empty result.
            if (new File(folderPath).exists()) {
                if (!cancelled) {
                    scanFolder(folderPath, foundEntries, maxDepth,
                            filter, foundFolders);
                    // Only this merge touches the shared list, keeping the recursive walk free of
                    // locking.
                    synchronized (entries) {
                        entries.addAll(foundEntries);
                    }
                    if (cancelled) {
                        DebugLog.warn("MusicScanManager", "Interrupt scan end folder =" + folderPath);
                        return;
                    }
                } else {
                    DebugLog.verbose("MusicScanManager", "Interrupt scan start folder =" + folderPath);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including cancel and exceptions, so the callback receives this
            // task's own list, which may be empty or partial.
            if (this.callback != null) {
                this.callback.onScanFinished(foundEntries, this);
            }
            latch.countDown();
            if (cancelled) {
                // release every task still waiting on the latch
                synchronized (lock) {
                    // Example: with 5 tasks and 2 already done, this task's countDown leaves 2,
                    // and the loop counts those 2 down to zero.
                    long count = latch.getCount();
                    DebugLog.warn("MusicScanManager", "Interrupt scan folder number=" + count);
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            latch.countDown();
                        }
                    }
                }
            }
        }
    }
}
