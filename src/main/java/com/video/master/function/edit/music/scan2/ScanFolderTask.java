/*
 * Scans one folder for audio via FileMediaUtils.scanMp3Files, appends what it finds to a shared
 * list under that list's lock, and records the folder in the shared scanned set when something was
 * found. Each task counts the latch down once, and a cancelled task drains it fully so the waiting
 * launcher returns early.
 */
package com.video.master.function.edit.music.scan2;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.video.master.audio.AudioEntry;
import com.video.master.function.edit.music.callback.CancelableScanTask;
import com.video.master.utils.FileMediaUtils;
import com.video.master.utils.logging.DebugLog;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class ScanFolderTask  extends CancelableScanTask {


	/**
	 * Static, so draining is serialized across every task instance.
	 */
	private static Object LOCK = new Object();


	final List<AudioEntry> audioEntries;
	final Set<String> scannedPaths;
	final CountDownLatch latch;
	final String folderPath;

	public ScanFolderTask(String path, List<AudioEntry> audioEntryList, Set<String> scanPathSet, CountDownLatch latch) {
		this.folderPath = path;
		this.audioEntries = audioEntryList;
		this.scannedPaths = scanPathSet;
		this.latch = latch;
		File dirFile = new File(folderPath);

	}

	@Override
	public void run() {

		try {
			if (!cancelled) {
				//扫描该文件夹下的音频文件

				List<AudioEntry> audioEntryList = FileMediaUtils.scanMp3Files(folderPath);

				if (audioEntryList != null && !audioEntryList.isEmpty()) {
					DebugLog.warn("MusicScanManager", "end scan folder=" + folderPath + "  file size="
							+ audioEntryList.size());
					synchronized (audioEntries) {
						audioEntries.addAll(audioEntryList);
					}
					// Folders with no audio are not recorded.
					scannedPaths.add(folderPath);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.warn("MusicScanManager", "scan folder error =" + e.toString());
			try {
				FirebaseCrashlytics.getInstance().recordException(e);
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			}


		} finally {
			// In finally so a failing scan still releases its latch slot.
			latch.countDown();
			//已取消时把剩余计数全部减掉，让等待的一方立即返回
			if (cancelled) {
				synchronized (LOCK) {
					// E.g. with a count of 5 before this task, its own countDown leaves 4 and the
					// loop takes it to 0.
					long count = latch.getCount();
					if (count > 0) {
						for (long i = 0; i < count; i++) {
							latch.countDown();
						}
					}
				}
			}
		}
	}
}
