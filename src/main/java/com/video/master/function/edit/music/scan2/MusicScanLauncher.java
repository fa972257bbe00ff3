/*
 * Runs one music scan on a worker thread, choosing between two strategies in run(). The folder
 * strategy scans a given folder list in parallel with ScanFolderTask and returns the merged,
 * title-sorted results. The media store strategy drops stale entries from the previous list, scans
 * configured roots to a depth plus the external storage root with MusicScanTask, queries the media
 * store, counts unseen entries through onScanNewMusic, and merges everything sorted by title. Both
 * block on a CountDownLatch while the executor runs the tasks, share the scannedFiles folder set
 * with them, and end in onFinish unless cancel() was called, in which case onInterrupted gets the
 * partial list.
 */
package com.video.master.function.edit.music.scan2;

import android.os.Environment;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.video.master.application.WorkerThreads;
import com.video.master.audio.AudioEntry;
import com.video.master.function.edit.music.TitleComparator;
import com.video.master.function.edit.music.scan.LocalAudioLoader;
import com.video.master.function.edit.music.scan.MusicScanManager;
import com.video.master.function.edit.music.callback.CancelableScanTask;
import com.video.master.function.edit.music.callback.MusicScanCallback;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.utils.time.TimeFormatter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 扫描启动器 扫描策略由外部传入 两种扫描策略：
 * 1.{@link MusicScanLauncher#scanFolders(MusicScanCallback, List)}
 * 2.{@link MusicScanLauncher#scanMediaStore(MusicScanCallback)}
 */

public class MusicScanLauncher implements Runnable {

	/**
	 * Runs the per-folder tasks while this runnable waits on a latch.
	 */
	private ThreadPoolExecutor executor;
	/**
	 * Folder depth given to each MusicScanTask for the configured roots; the external storage root
	 * always uses 1.
	 */
	private
	int scanLevel;
	private boolean folderStrategy;
	private boolean mediaStoreDisabled;
	private
	MusicScanCallback listener;
	/**
	 * Set from the builder's path and passed to LocalAudioLoader.queryAudioEntries.
	 */
	private String query;

	/**
	 * Only MusicScanTask instances are tracked here: added before execute, removed in their finish
	 * callbacks, and copied under this list's lock by cancel().
	 */
	private final ArrayList<CancelableScanTask> runningTasks = new ArrayList<>();

	/**
	 * Folder paths, shared by reference with the tasks; mergeMediaStore also adds the parent
	 * folder of every media store entry.
	 */
	private Set<String> scannedFiles;
	/**
	 * Starts as the previous scan's list, is replaced by each step, and is what onFinish receives.
	 */
	private List<AudioEntry> allEntries;
	private List<String> rootFolders;

	/**
	 * Entries found new in this run, appended under a lock on the list by callbacks on executor
	 * threads.
	 */
	private final List<AudioEntry> scanResults = new ArrayList<>();


	/**
	 * Written by cancel() from another thread and polled between steps.
	 */
	private volatile boolean cancelled = false;

	/**
	 * 合并两种扫描最终获得的结果
	 */
	private List<AudioEntry> mergeMediaStore(List<AudioEntry> localAudioEntries,
	                                         List<AudioEntry> audioEntries) {
		// With nothing from the media store the local list is returned as is; otherwise the media
		// list itself is extended and returned, e.g. local [a, b] and media [b, c] give [b, c, a],
		// with b's title taken from the local fileName.
		if (audioEntries == null || audioEntries.isEmpty()) {
			return localAudioEntries;
		}
		//将audioEntries中文件所在的文件夹加入已扫描的路径集合
		for (AudioEntry entry : audioEntries) {
			if (entry != null && !TextUtils.isEmpty(entry.fileUrl)) {
				String folder = FileUtils.getParentPath(entry.fileUrl);
				if (!TextUtils.isEmpty(folder)) {
					scannedFiles.add(folder);

				}
			}
		}

		DebugLog.error("MusicScanManager_ScanLaunchRunnable","before mScanList.size="+localAudioEntries.size()+"  mMediaList.size=" +audioEntries.size());
		// Each local entry is looked up by linear search on fileUrl, so cost grows with the
		// product of both list sizes.
		for (AudioEntry localEntry : localAudioEntries) {
			if (localEntry != null) {
				boolean findEntry = false;
				//去重：已存在的条目只更新标题，不存在的加入列表
				for (int i = 0; i < audioEntries.size(); i++) {
					AudioEntry videoFile = audioEntries.get(i);
					if (videoFile != null && !TextUtils.isEmpty(videoFile.fileUrl)) {
						if (videoFile.fileUrl.equals(localEntry.fileUrl)) {
							findEntry = true;
							videoFile.title = localEntry.fileName;
							break;
						}
					}

				}
				if (!findEntry) {
					audioEntries.add(localEntry);
				}
			}
		}

		DebugLog.error("MusicScanManager_ScanLaunchRunnable","after mScanList.size="+localAudioEntries.size()+"  mMediaStoreList.size=" +audioEntries.size());
		return audioEntries;
	}


	/**
	 * 扫描策略2
	 * 按层级扫描各根目录，再与媒体库中的结果合并。
	 */
	private void scanMediaStore(MusicScanCallback listener) {
		try {

			HashSet<String> mediaStorePaths = new HashSet<>();
			//过滤掉上次扫描结果中已经不存在的文件

			if (allEntries != null) {
				// Removing at i shifts the next element into slot i, so i-- makes the loop check
				// it; the caller's list is changed in place.
				for (int i = 0; i < allEntries.size(); i++) {
					File file = new File(allEntries.get(i).fileUrl);
					if (file.exists()) {
						mediaStorePaths.add(allEntries.get(i).fileUrl);
					} else {
						allEntries.remove(i);
						i--;
					}
				}
			}


			List<AudioEntry> currentAudioEntryList = new ArrayList<>();
			// Snapshot of surviving entries, handed to onInterrupted if the scan is cancelled
			// later.
			currentAudioEntryList.addAll(allEntries);

			scanResults.clear();

			//如果扫描已被取消 把现有结果通过中断回调交出去
			finishIfCancelled(0, currentAudioEntryList, scanResults);

			if (cancelled) {
				finishIfCancelled(0, currentAudioEntryList, scanResults);
			} else {
				List<String> scanningRoots = MusicScanManager.getInstance().listFolders();
				if (cancelled) {
					finishIfCancelled(1, currentAudioEntryList, scanResults);
				} else {
					//遍历各根目录下指定层级内的文件夹
					allEntries = scanDepthFolders(scanningRoots, scanLevel, scannedFiles, mediaStorePaths, scanResults);

					if (cancelled) {
						finishIfCancelled(2, currentAudioEntryList, scanResults);
					} else {
						long startMediaStoreTime;
						startMediaStoreTime = System.currentTimeMillis();
						DebugLog.warn("MusicScanManager_ScanLaunchRunnable", "start mScanMediaStoreList time = " +
								TimeFormatter.formatTime(startMediaStoreTime));
						ArrayList<AudioEntry> mediaStoreList = LocalAudioLoader.queryAudioEntries(query);

						// Adding every disk-scan path means collectNewEntries counts only media
						// store items found neither on disk nor in the previous list.
						if (allEntries != null) {

							for (AudioEntry item : allEntries) {
								mediaStorePaths.add(item.fileUrl);
							}
						}

						//找出媒体库中新增的音乐
						collectNewEntries(scanResults, mediaStoreList, mediaStorePaths);

						long endMediaStoreTime = System.currentTimeMillis();
						DebugLog.warn("MusicScanManager_ScanLaunchRunnable", "end mScanMediaStoreListEnd time = " +
								TimeFormatter.formatTime(endMediaStoreTime) + " cost = " + (endMediaStoreTime - startMediaStoreTime));
						// Disk results are merged into the media store list, which becomes the new
						// full list.
						allEntries = mergeMediaStore(allEntries, mediaStoreList);
						if (allEntries != null) {
							Collections.sort(allEntries, new TitleComparator());
							DebugLog.error("MusicScanManager_ScanLaunchRunnable","finish Collections.sort(mAllVideoPhotoList) size="+allEntries.size()+"   sort cost time="+(System.currentTimeMillis()-endMediaStoreTime));
						}

						if (cancelled) {
							// Passing null skips adding scanResults, so the interrupted list is
							// just the snapshot.
							finishIfCancelled(2, currentAudioEntryList, null);
						}
					}
				}
			}
		} catch (Exception e) {
			DebugLog.warn("MusicScanManager_ScanLaunchRunnable", "scan folder error =" + e.toString());
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
			if (listener != null) {
				final Exception finalE = e;
				// onError is posted to the main thread, while onFinish below runs on this thread.
				WorkerThreads.runOnMain(new Runnable() {
					@Override
					public void run() {
						listener.onError(finalE.toString());
					}
				});
			}

		} finally {
			// Runs after an error too, so unless the scan was cancelled a caller can receive both
			// onError and onFinish.
			if (!cancelled) {
				this.listener.onFinish(allEntries);
			}
		}
	}

	/**
	 * 扫描策略1
	 * 并行扫描传入的所有文件夹。
	 */
	private void scanFolders(MusicScanCallback listener,
	                         List<String> folders) {

		DebugLog.verbose("MusicScanManager_ScanLaunchRunnable", "scan strategy musicScanInFolders");

		try {
			scanResults.clear();
			if (cancelled) {
				finishIfCancelled(0, allEntries, scanResults);
			} else {

				// A null media list makes mergeMediaStore return the folder results unchanged
				// before sorting.
				allEntries = scanAllFolders(folders, null);
				if (cancelled) {
					finishIfCancelled(2, allEntries, scanResults);
				}
			}

		} catch (Exception e) {
			DebugLog.warn("MusicScanManager_ScanLaunchRunnable", "scan folder error =" + e.toString());
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
			if (listener != null) {
				final Exception finalE = e;
				WorkerThreads.runOnMain(new Runnable() {
					@Override
					public void run() {
						listener.onError(finalE.toString());
					}
				});
			}

		} finally {
			if (!cancelled) {
				this.listener.onFinish(allEntries);
			}
		}
	}


	/**
	 * 将mediaList中路径不在scanedPaths里的条目加入results，并回调新增数量.
	 *
	 * @param results     新增条目的收集列表
	 * @param mediaList   待检查的条目
	 * @param scanedPaths 已知的文件路径
	 */
	private void collectNewEntries(List<AudioEntry> results, List<AudioEntry> mediaList, HashSet<String> scanedPaths) {
		// Counts only this batch, so each callback reports its own number, not a running total.
		Integer newCount = 0;
		try {

			if (mediaList != null && !mediaList.isEmpty()) {
				for (AudioEntry item : mediaList) {
					if (!scanedPaths.contains(item.fileUrl)) {
						newCount++;
						// Locked because finish callbacks from several executor threads add to the
						// same list.
						synchronized (results) {
							results.add(item);
						}
					}
				}
			}

		} catch (Exception e) {
			DebugLog.error("MusicScanManager_ScanLaunchRunnable", e.toString());
			e.printStackTrace();
		} finally {
			if (listener != null) {
				// Reported from finally, so an empty batch or a failure still sends a count,
				// possibly 0, through the listener field rather than a parameter.
				listener.onScanNewMusic(newCount);
			}
		}
	}


	/**
	 * 扫描音频
	 *
	 * @param rootPaths          扫描的根目录
	 * @param iteration          扫描的文件夹层级
	 * @param scannedFiles       已扫描过的文件夹集合
	 * @param mMediaStoreExPaths 已知的文件路径，用于找出新增条目
	 * @param results            新增条目的结果集
	 * @return 扫描到的音频列表
	 */
	private List<AudioEntry> scanDepthFolders(final List<String> rootPaths, final int iteration,
	                                          final Set<String> scannedFiles, final HashSet<String> mMediaStoreExPaths,
	                                          final List<AudioEntry> results) {
		final List<AudioEntry> localAudioEntries = new ArrayList<>();
		// One slot per root plus one for the external storage root task, e.g. 3 roots give a count
		// of 4.
		int scanFileCount = rootPaths.size() + 1;
		final CountDownLatch latch = new CountDownLatch(scanFileCount);


		long startMediaStoreTime;
		startMediaStoreTime = System.currentTimeMillis();
		DebugLog.error("MusicScanManager_ScanLaunchRunnable", "start scan depth folders time = " +
				TimeFormatter.formatTime(startMediaStoreTime)+"   root fileList.size()="+rootPaths.size());

		FileFilter fileFilter = new FileFilter() {
			@Override
			public boolean accept(File file) {
				// Hidden entries are rejected by this filter, which is passed to every task.
				return !file.isHidden();
			}
		};
		for (int i = 0; i < rootPaths.size(); i++) {
			MusicScanTask scanRunnable = new MusicScanTask(rootPaths.get(i), localAudioEntries, iteration, latch, fileFilter, scannedFiles, new MusicScanTask.ScanCallback() {
				@Override public void onScanFinished(List<AudioEntry> list, MusicScanTask scanTask) {
					synchronized (runningTasks) {
						// Removed before collecting so a later cancel() no longer reaches a
						// finished task.
						runningTasks.remove(scanTask);
					}
					collectNewEntries(results, list, mMediaStoreExPaths);
				}
			});
			synchronized (runningTasks) {
				// Registered before execute so cancel() can reach the task as soon as it may run.
				runningTasks.add(scanRunnable);
			}
			executor.execute(scanRunnable);
		}

		//外部存储根目录只扫描一层
		MusicScanTask scanRunnable = new MusicScanTask(Environment
				.getExternalStorageDirectory().getAbsolutePath(), localAudioEntries,
				1, latch, fileFilter, scannedFiles,
				new MusicScanTask.ScanCallback() {
					@Override
					public void onScanFinished(List<AudioEntry> list, MusicScanTask scanRunnable) {
						synchronized (runningTasks) {
							runningTasks.remove(scanRunnable);
						}
						collectNewEntries(results, list, mMediaStoreExPaths);
					}
				});
		synchronized (runningTasks) {
			runningTasks.add(scanRunnable);
		}
		executor.execute(scanRunnable);


		try {
			// The await result is ignored, so after a timeout or an interrupt the entries
			// collected so far are returned.
			latch.await(60, TimeUnit.SECONDS);
			long endMediaStoreTime = System.currentTimeMillis();
			DebugLog.error("MusicScanManager_ScanLaunchRunnable", "end scan depth folders time = " +
					TimeFormatter.formatTime(endMediaStoreTime)+"  scan_folder_level = "+scanLevel+"  audioEntryList = "+localAudioEntries.size()+"  cost = "+(endMediaStoreTime-startMediaStoreTime));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return localAudioEntries;
	}


	/**
	 * 扫描所有文件夹.
	 * @return 扫描并合并、排序后的音频列表
	 */
	private List<AudioEntry> scanAllFolders( List<String> fileList	, List<AudioEntry> videoPhotoList) {

		long startTime=System.currentTimeMillis();
		DebugLog.error("MusicScanManager_ScanLaunchRunnable", "start scan All folders size="+fileList.size());
		List<AudioEntry> audioEntryList=new ArrayList<>();
		audioEntryList.clear();
		// One count per folder; an empty list lets await return at once.
		CountDownLatch latch = new CountDownLatch(fileList.size());

		for (int i = 0; i < fileList.size(); i++) {
			ScanFolderTask scanRunnable = new ScanFolderTask(fileList.get(i), audioEntryList, scannedFiles, latch);
			executor.execute(scanRunnable);
		}
		//等待所有{@link ScanFolderTask}完成或超时
		try {
			// Waits at most 20 seconds, then merges and sorts whatever was gathered.
			latch.await(20000L, TimeUnit.MILLISECONDS);
			long endTime = System.currentTimeMillis();
			DebugLog.error("MusicScanManager_ScanLaunchRunnable", "end scan All folders localAudioEntries size="+audioEntryList.size()+"   scan cost time="+(endTime-startTime));

			audioEntryList = mergeMediaStore(audioEntryList, videoPhotoList);
			if(audioEntryList!=null) {
				Collections.sort(audioEntryList, new TitleComparator());
				DebugLog.error("MusicScanManager_ScanLaunchRunnable","finish Collections.sort(mAllVideoPhotoList) size="+audioEntryList.size()+"   sort cost time="+(System.currentTimeMillis()-endTime));
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return audioEntryList==null?new ArrayList<AudioEntry>():audioEntryList;
	}

	/**
	 * Cancel the scanning and mark all running scan tasks as cancelled.
	 */
	public void cancel() {
		// The flag is set first so the scan steps see it; the copy lets each task's cancel run
		// outside the lock while tasks remove themselves.
		cancelled = true;
		ArrayList<CancelableScanTask> cancelList = new ArrayList<>();
		synchronized (runningTasks) {
			cancelList.addAll(runningTasks);
		}
		DebugLog.verbose("MusicScanManager_ScanLaunchRunnable", "scan mRunnableList size=" + runningTasks.size()+"   cancelList size="+cancelList.size());
		for (CancelableScanTask scanRunnable : cancelList) {
			DebugLog.verbose("MusicScanManager_ScanLaunchRunnable", "scan scanRunnable=" + scanRunnable);
			if (scanRunnable != null) {
				scanRunnable.cancel();
			}
		}
	}


	/**
	 * Does nothing unless cancelled; otherwise appends the new results to the given list, sorts it
	 * by title and hands it to onInterrupted on the calling thread.
	 */
	public void finishIfCancelled(int scanStepCur, List<AudioEntry> currentAudioEntryList, List<AudioEntry> scanResults) {
		if (cancelled) {
			DebugLog.error("MusicScanManager_ScanLaunchRunnable", "mCancel scanStepCur = " + scanStepCur);
			if (listener != null) {
				if (scanResults != null) {
					if (!scanResults.isEmpty()) {
						currentAudioEntryList.addAll(scanResults);
						Collections.sort(currentAudioEntryList, new TitleComparator());
					}
				}
				listener.onInterrupted(currentAudioEntryList);
			}
			return;
		}
	}

	/**
	 * 根据传入的策略选择扫描方式.
	 */
	@Override
	public void run() {
		// The folder strategy runs only when it is chosen and the media store is not disabled;
		// every other combination uses the media store strategy.
		if (folderStrategy && !mediaStoreDisabled) {
			scanFolders(listener, rootFolders);
		} else {
			scanMediaStore(listener);
		}
	}

	/**
	 * Collects constructor arguments; every setter must be called, because build() rejects any
	 * unset value.
	 */
	public static class ScanLauncherBuilder {
		private ThreadPoolExecutor executor;
		private Integer scanLevel;
		private Boolean folderStrategy;
		private Boolean mediaStoreDisabled;
		private MusicScanCallback listener;
		private String path;

		/**
		 * {@link ScanFolderTask#scannedPaths}
		 */
		private Set<String> scannedFiles;

		/***
		 * {@link MusicScanLauncher#rootFolders}
		 */
		private List<String> rootFolders;

		/**
		 * {@link MusicScanLauncher#allEntries}
		 */
		private List<AudioEntry> allEntries;

		public ScanLauncherBuilder() {

		}

		public ScanLauncherBuilder setExecutor(ThreadPoolExecutor executor) {
			this.executor = executor;
			return this;
		}

		public ScanLauncherBuilder setPath(String path) {
			this.path = path;
			return this;
		}

		public ScanLauncherBuilder setScannedFiles(Set<String> scannedFiles) {
			this.scannedFiles = scannedFiles;
			return this;
		}

		public ScanLauncherBuilder setFolderStrategy(Boolean folderStrategy) {
			this.folderStrategy = folderStrategy;
			return this;
		}

		public ScanLauncherBuilder setListener(MusicScanCallback listener) {
			this.listener = listener;
			return this;
		}

		public ScanLauncherBuilder setAllEntries(List<AudioEntry> allEntries) {
			this.allEntries = allEntries;
			return this;
		}

		public ScanLauncherBuilder setRootFolders(List<String> rootFolders) {
			this.rootFolders = rootFolders;
			return this;
		}

		public ScanLauncherBuilder setMediaStoreDisabled(Boolean mediaStoreDisabled) {
			this.mediaStoreDisabled = mediaStoreDisabled;
			return this;
		}

		public ScanLauncherBuilder setScanLevel(Integer scanLevel) {
			this.scanLevel = scanLevel;
			return this;
		}

		public MusicScanLauncher build() {
			// Any null field throws IllegalArgumentException with no message.
			if (executor == null
					|| scanLevel == null
					|| folderStrategy == null
					|| mediaStoreDisabled == null
					|| listener == null
					|| path == null
					|| scannedFiles == null
					|| rootFolders == null
					|| allEntries == null) {
				throw new IllegalArgumentException();
			}
			return new MusicScanLauncher(executor, scanLevel, folderStrategy, mediaStoreDisabled, listener,
					path, scannedFiles, rootFolders, allEntries);
		}
	}

	/**
	 * References are stored as given, so scannedFiles and allEntries stay shared with the caller
	 * and are changed by the scan.
	 */
	private MusicScanLauncher(ThreadPoolExecutor executor, int scanLevel, boolean folderStrategy, boolean mediaStoreDisabled
			, MusicScanCallback listener, String query, Set<String> scannedFiles, List<String> rootFolders
			, List<AudioEntry> allEntries
	) {
		this.executor = executor;
		this.scanLevel = scanLevel;
		this.folderStrategy = folderStrategy;
		this.mediaStoreDisabled = mediaStoreDisabled;
		this.listener = listener;
		this.query = query;
		this.scannedFiles = scannedFiles;
		this.rootFolders = rootFolders;
		this.allEntries = allEntries;

	}
}
