/*
 * Keeps, for each download URL, a list of listeners and one shared wrapper callback. The
 * downloader is given that wrapper, which fans every event out to whatever listeners the URL has
 * when the event fires. Both maps are static and shared by every caller. The two static methods
 * lock on the class, while the wrapper reads the listener map without locking; the copy-on-write
 * lists let that iteration proceed while listeners are added or cleared.
 */
package com.video.master.function.joke.model;

import com.video.master.utils.ListUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.wowhttp.DownloadCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadCallbackRegistry {

	/**
	 * One wrapper per URL, created on first addListener and never removed here, so later calls for
	 * the same URL return the same instance.
	 */
	private static Map<String, DownloadCallback> wrapperByUrl = new HashMap<>();
	private static Map<String, List<DownloadCallback>> listenersByUrl = new HashMap<>();

	public synchronized static void clearListeners(String taskUrl) {
		try {
			List<DownloadCallback> callbacks = listenersByUrl.get(taskUrl);
			if (ListUtils.isEmpty(callbacks)) {
				return;
			}

			// The list is emptied but kept in the map, so the existing wrapper finds it empty and
			// returns early, and a later addListener for this URL appends to this same list.
			callbacks.clear();
		} catch (Exception e) {
		}
	}

	public static synchronized DownloadCallback addListener(String taskUrl, DownloadCallback callback) {
		List<DownloadCallback> listeners = listenersByUrl.get(taskUrl);
		if (listeners == null) {
			listeners = new CopyOnWriteArrayList<>();
			listenersByUrl.put(taskUrl, listeners);
		}
		// No duplicate check: adding the same callback twice makes it receive every event twice.
		listeners.add(callback);

		DownloadCallback wrapper = wrapperByUrl.get(taskUrl);
		if (wrapper == null) {
			wrapper = new DownloadListenerWrapper(taskUrl);
			wrapperByUrl.put(taskUrl, wrapper);
		}
		return wrapper;
	}

	public static class DownloadListenerWrapper implements DownloadCallback {
		private String url;

		public DownloadListenerWrapper(String url) {
			this.url = url;
		}

		@Override
		public void onStart() {
			DebugLog.verbose("DownloadListenerWrapper", "onDownloadStart:");
			// The list is looked up on each event rather than cached, so listeners added after the
			// wrapper was created still receive events.
			List<DownloadCallback> callbacks = listenersByUrl.get(url);
			if (ListUtils.isEmpty(callbacks)) {
				return;
			}

			for (DownloadCallback listener : callbacks) {
				if (listener != null) {
					listener.onStart();
				}
			}
		}

		@Override
		public void onDownloaded(long fileSize) {
			DebugLog.verbose("DownloadListenerWrapper", "onDownloadSuccess");
			List<DownloadCallback> callbacks = listenersByUrl.get(url);
			if (ListUtils.isEmpty(callbacks)) {
				return;
			}

			for (DownloadCallback listener : callbacks) {
				if (listener != null) {
					listener.onDownloaded(fileSize);
				}
			}
		}

		@Override
		public void onFinish() {
			DebugLog.verbose("DownloadListenerWrapper", "onDownloadPause");
			List<DownloadCallback> callbacks = listenersByUrl.get(url);
			if (ListUtils.isEmpty(callbacks)) {
				return;
			}

			for (DownloadCallback listener : callbacks) {
				if (listener != null) {
					listener.onFinish();
				}
			}
		}

		@Override
		public void onError(int code) {
			List<DownloadCallback> callbacks = listenersByUrl.get(url);
			if (ListUtils.isEmpty(callbacks)) {
				return;
			}

			for (DownloadCallback listener : callbacks) {
				if (listener != null) {
					listener.onError(code);
				}
			}
		}

		@Override
		public void onProgress(float progress) {
			DebugLog.verbose("DownloadListenerWrapper", "progress：" + progress);
			List<DownloadCallback> callbacks = listenersByUrl.get(url);
			if (ListUtils.isEmpty(callbacks)) {
				return;
			}

			for (DownloadCallback listener : callbacks) {
				if (listener != null) {
					listener.onProgress(progress);
				}
			}
		}
	}
}
