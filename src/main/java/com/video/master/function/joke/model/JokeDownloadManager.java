/*
 * Downloads the GIF zip of each list item that has no non-empty local GIF, one download at a time
 * in rotating order. updateList rebuilds the pending list, resets the index and starts
 * downloadNext. Each download's callback either removes the item, posts a ResourceIdEvent and
 * moves on, or calls retryDownload, which advances the index and tries again while a shared retry
 * budget lasts. cancelAll pauses every pending URL and detaches its listeners. A single instance
 * is created when the class loads.
 */
package com.video.master.function.joke.model;

import android.text.TextUtils;

import app.stats.StatReporter;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.function.WowFunction;
import com.video.master.function.joke.entity.FaceJokeListData;
import com.video.master.function.joke.entity.FaceJokeResources;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.utils.network.NetworkUtils;
import com.video.master.wowhttp.DownloadCallback;
import com.video.master.wowhttp.WowHttpDownloader;
import com.video.master.wowhttp.WowHttpDownloadTask.Builder;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class JokeDownloadManager {
	/**
	 * Counts failures across all items together; only the constructor sets it to zero, so the
	 * budget is spent for the life of the instance.
	 */
	private int downloadRetryCount;
	public static JokeDownloadManager instance;
	/**
	 * Index into pendingItems that can run past the end after removals or retries; downloadNext
	 * wraps it back to 0.
	 */
	private AtomicInteger nextIndex;
	private List<FaceJokeListData> pendingItems;

	static {
		instance = new JokeDownloadManager();
	}

	public JokeDownloadManager() {
		super();
		this.pendingItems = new CopyOnWriteArrayList<>();
		this.nextIndex = new AtomicInteger();
		this.downloadRetryCount = 0;
	}

	private void deleteTempGif(FaceJokeListData item) {
		String folder = FaceJokeResources.getCacheDir();
		// Matches the "<name>_gif" file name that downloadNext passes, with a temp_ prefix and
		// .zip suffix.
		String name = "temp_" + item.getFaceJokeName() + "_gif.zip";
		String path = folder + name;
		try {
			FileUtils.deleteFile(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void enqueueDownload(String url, String name, DownloadCallback callback) {
		Builder builder = new Builder();
		builder.setTaskUrl(url);
		builder.setSaveFolder(StorageUtils.getDefaultDir());
		builder.setFileName(name);
		builder.setNeedAttachListener(true);
		builder.setNeedUnzip(true);
		builder.setUseClick(true);
		builder.setFunction(WowFunction.FaceJoke);
		builder.setGoDownloadListener(callback);
		WowHttpDownloader.enqueueZip(builder.build());
	}

	public static JokeDownloadManager getInstance() {
		return instance;
	}

	private void retryDownload(FaceJokeListData item) {
		int count = this.downloadRetryCount;
		this.downloadRetryCount = count + 1;
		// The counter starts at 0, so failures 1 through 12 still retry; on the 13th, 13 > 12 and
		// the item is left without a further attempt.
		if (count + 1 > 12) {
			return;
		}

		this.deleteTempGif(item);
		// Moves on so the failed item goes to the back of the rotation; with 3 items, a failure at
		// index 2 makes it 3, which downloadNext wraps to 0.
		this.nextIndex.incrementAndGet();
		// Detaches the old callback, so its retry logic does not fire again when this URL is
		// enqueued on a later pass.
		DownloadCallbackRegistry.clearListeners(item.getGifZipUrl());
		// Offline stops the chain here; it restarts only when downloadNext is called again, for
		// example from updateList.
		if (!NetworkUtils.isNetworkAvailable(WowApplication.getApp())) {
			return;
		}

		this.downloadNext();
	}

	private void downloadNext() {
		if (this.pendingItems.isEmpty()) {
			return;
		}

		if (this.nextIndex.get() >= this.pendingItems.size()) {
			this.nextIndex.set(0);
		}

		FaceJokeListData item = this.pendingItems.get(this.nextIndex.get());
		String url = item.getGifZipUrl();
		if (TextUtils.isEmpty(url)) {
			// An item with an empty URL is dropped so the rest of the list still downloads.
			this.pendingItems.remove(item);
			this.downloadNext();
			return;
		}

		String name = item.getFaceJokeName() + "_gif";
		DebugLog.verbose("JokeConst", "当前开始下载Gif:" + item.getFaceJokeName());
		DownloadCallback callback = new DownloadCallback() {
			@Override
			public void onProgress(float progress) {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onDownloaded(long fileSize) {
				// Success is judged by the GIF file actually being present and non-empty; a
				// finished callback without it counts as a failure.
				if (FileUtils.isFileNonEmpty(item.getGifLocalPath())) {
					DebugLog.verbose("JokeConst", "下载Gif完成:" + item.getFaceJokeName());
					EventBusHelper.post(JokeDownloadManager.this.new ResourceIdEvent(item.getResourceId()));
					// Removing the item shifts the list, so the unchanged index now points at the
					// next item: with [A,B,C] and index 0, A succeeds, leaving [B,C], and index 0
					// is B.
					pendingItems.remove(item);
					StatReporter.report("a000_funny_dlvideo_suc",FaceJokeResources.getFaceJokeName(item.getResourceId()),"1");
					downloadNext();
					return;
				}

				retryDownload(item);
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onError(int code) {
				retryDownload(item);
			}
		};
		// The item's callback joins the URL's listener list, and the shared wrapper, not the
		// callback itself, is handed to the downloader.
		DownloadCallback wrapper = DownloadCallbackRegistry.addListener(url, callback);
		this.enqueueDownload(url, name, wrapper);
	}

	public void cancelAll() {
		if (this.pendingItems.isEmpty()) {
			return;
		} else {
			// Only pauses and detaches; pendingItems and the index are kept as they are.
			Iterator iterator = this.pendingItems.iterator();
			while (true) {
				if (!iterator.hasNext()) {
					return;
				}

				FaceJokeListData item = (FaceJokeListData) iterator.next();
				if (item == null) {
					continue;
				}

				String url = item.getGifZipUrl();
				if (TextUtils.isEmpty(url)) {
					continue;
				}

				WowHttpDownloader.pause(url);
				DownloadCallbackRegistry.clearListeners(url);
			}
		}
	}

	public void updateList(List<FaceJokeListData> list) {
		// Items whose GIF is already on disk are skipped, so only missing ones are queued.
		this.pendingItems.clear();
		Iterator iterator = list.iterator();

		while (true) {
			if (!iterator.hasNext()) {
				this.nextIndex.set(0);
				this.downloadNext();
				return;
			}

			FaceJokeListData item = (FaceJokeListData) iterator.next();
			if (item == null) {
				continue;
			}

			boolean gifExists = FileUtils.isFileNonEmpty(item.getGifLocalPath());
			if (gifExists) {
				continue;
			}

			this.pendingItems.add(item);
		}
	}

	public class ResourceIdEvent {
		public int resourceId;

		public ResourceIdEvent(int resourceId) {
			super();
			this.resourceId = resourceId;
		}
	}
}
