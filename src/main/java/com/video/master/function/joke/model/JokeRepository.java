/*
 * A single shared repository holds the face-joke list in memory, backed by a JSON cache file and a
 * saved refresh time, and refetches from the server when that time is more than 8 hours old.
 * loadState uses 1 for fetching, 2 for failure and 3 for ready. Each resource id has its own
 * LiveData holding its extracted resource. createDownloadObservable either reports a ready
 * resource or downloads its zip, with ResourceDownloadListener turning download events into status
 * codes. Callbacks go through DownloadCallbackRegistry, so subscribers to the same URL share one
 * wrapper.
 */
package com.video.master.function.joke.model;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.reflect.TypeToken;
import com.video.master.application.WorkerThreads;
import com.video.master.function.WowFunction;
import com.video.master.function.joke.entity.FaceJokeListData;
import com.video.master.function.joke.entity.FaceJokeResource;
import com.video.master.function.joke.entity.FaceJokeResources;
import com.video.master.function.joke.entity.FaceTransformData;
import com.video.master.function.joke.entity.TaggedValue;
import com.video.master.function.joke.entity.VideoSceneData;
import com.video.master.function.template.repo.ServerConfigs.Module;
import com.video.master.utils.BitmapUtils;
import com.video.master.utils.ListUtils;
import com.video.master.utils.StoreUtils;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.JsonUtils;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.wowhttp.DownloadCallback;
import com.video.master.wowhttp.WowHttpDownloader;
import com.video.master.wowhttp.WowListDataLoader;
import com.video.master.wowhttp.bean.WowHttpModuleResBean;
import com.video.master.wowhttp.bean.WowHttpResourceBean;
import com.video.master.wowhttp.WowHttpDownloadTask.Builder;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JokeRepository {

	/**
	 * Read once, when the class loads.
	 */
	private static final String baseUrl = Module.Joke.url();

	private static JokeRepository instance = new JokeRepository();

	private List<FaceJokeListData> faceJokeList = new CopyOnWriteArrayList<>();

	private MutableLiveData<Integer> loadState = new MutableLiveData<>();

	/**
	 * Entries are created lazily by resource id and kept; getResourceLiveData and
	 * updateResourceLiveData both add them.
	 */
	private SparseArray<MutableLiveData<FaceJokeResource>> resourceLiveDataMap = new SparseArray<>();

	public static JokeRepository getInstance() {
		return instance;
	}

	public List<FaceJokeListData> getFaceJokeList() {
		return faceJokeList;
	}

	public FaceJokeListData findByResourceId(int resourceId) {
		for (FaceJokeListData item : faceJokeList) {
			if (item.getResourceId() == resourceId) {
				return item;
			}
		}

		return null;
	}

	public FaceJokeResource getResource(int resourceId) {
		// Creates an empty entry if none exists, so an unknown id yields null.
		return getResourceLiveData(resourceId).getValue();
	}

	//获取列表时在后台加载缓存或拉取数据
	public MutableLiveData<Integer> getLoadState() {
		// Every call schedules another background load; the returned LiveData is then updated with
		// postValue from the worker thread.
		loadListInBackground();
		return loadState;
	}

	/**
	 * Synchronized so concurrent callers for the same id share one LiveData.
	 */
	public synchronized MutableLiveData<FaceJokeResource> getResourceLiveData(int resourceId) {
		MutableLiveData<FaceJokeResource> liveData = resourceLiveDataMap.get(resourceId);
		if (liveData == null) {
			liveData = new MutableLiveData<>();
			resourceLiveDataMap.put(resourceId, liveData);
		}
		return liveData;
	}

	private void loadListInBackground() {
		WorkerThreads.runOnWorker(this::loadListFromCache);
	}

	private void loadListFromCache() {
		// 优先使用内存里面的
		if (!faceJokeList.isEmpty()) {
			DebugLog.verbose("JokeConst", "列表信息使用缓存");
			// Skips reposting 3 when it is already the value, which avoids notifying observers
			// again with the same state.
			if (loadState.getValue() == null || loadState.getValue() != 3) {
				loadState.postValue(3);
			}
			return;
		}

		// When the list is expired the cache file is not read at all; the stored time defaults to
		// 0, so the first run always fetches.
		if (isListExpired()) {
			fetchList();
			return;
		}

		List<FaceJokeListData> cacheList =
				JsonUtils.fromJson(FileUtils.readFileText(FaceJokeResources.getJsonCachePath()),
						new TypeToken<List<FaceJokeListData>>(){}.getType());
		// An empty or unreadable cache falls through to a fetch, unless state 1 shows one is
		// already running.
		if (cacheList != null && !ListUtils.isEmpty(cacheList)) {
			faceJokeList.clear();
			faceJokeList.addAll(cacheList);
			DebugLog.verbose("JokeConst", "列表信息使用缓存");
			loadState.postValue(3);
		} else {
			DebugLog.verbose("JokeConst", "列表信息暂无缓存");
			if (loadState.getValue() != null && loadState.getValue() == 1) {
				DebugLog.verbose("JokeConst", "列表信息已经在拉取中...");
			} else if (faceJokeList.isEmpty()) {
				fetchList();
			}
		}
	}

	/**
	 * Returns false for an empty, "{}" or malformed JSON string, and fetchList then drops the
	 * item. optString gives "" for a missing key, so a missing "gif" leaves an empty GIF URL,
	 * which JokeDownloadManager drops.
	 */
	private boolean parseResourceJson(String resourceJson, List<?> sceneList, FaceJokeListData data) {
		if (TextUtils.isEmpty(resourceJson) || "{}".equals(resourceJson)) {
			return false;
		}

		try {
			JSONObject jsonObject = new JSONObject(resourceJson);
			data.setCoverVideoUrl(jsonObject.optString("url"));
			data.setResourceZipUrl(jsonObject.optString("zipurl"));
			data.setGifZipUrl(jsonObject.optString("gif"));

			if (ListUtils.isEmpty(sceneList)) {
				return true;
			}
			// Only the first scene resource is read.
			Object obj = sceneList.get(0);
			if (obj instanceof WowHttpResourceBean) {
				WowHttpResourceBean resBean = (WowHttpResourceBean) obj;
				parseSceneData(resBean, data);
			}
			return true;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void parseSceneData(WowHttpResourceBean resBean, FaceJokeListData data) {
		try {
			String sceneJson = resBean.getExtra();
			if (TextUtils.isEmpty(sceneJson) || "{}".equals(sceneJson)) {
				return;
			}
			JSONObject jsonObject = new JSONObject(sceneJson);
			VideoSceneData sceneData = JsonUtils.fromJson(jsonObject.optString("scene"), VideoSceneData.class);
			data.setSceneData(sceneData);
			// Any nonzero value means true; a missing key defaults to 0, meaning false.
			data.setNeedPay(jsonObject.optInt("need_pay", 0) != 0);
			data.setNeedMouth(jsonObject.optInt("need_mouth", 0) != 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Package-private so ResourceDownloadListener can delete the partial zip "temp_<name>.zip" in
	 * the cache dir after a failed check.
	 */
	final void deleteTempZip(FaceJokeListData item) {
		String folder = FaceJokeResources.getCacheDir();
		String name = "temp_" + item.getFaceJokeName() + ".zip";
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

	public void fetchList() {
		// Prevents a second fetch while one is in flight; state 1 is set through postValue.
		if (loadState.getValue() != null && loadState.getValue() == 1) {
			DebugLog.verbose("JokeConst", "列表信息已经在拉取中...");
			return;
		}
		loadState.postValue(1);

		WowListDataLoader.ModuleListCallback callback = new WowListDataLoader.ModuleListCallback<WowHttpModuleResBean>() {

			@Override
			public void onResult(boolean flag, List<WowHttpModuleResBean> resources) {
				// A new list is built from the response; items whose extra JSON fails to parse are
				// left out.
				List<FaceJokeListData> list = new ArrayList<>();
				for (WowHttpModuleResBean resource : resources) {
					FaceJokeListData data = new FaceJokeListData();
					data.setResourceId((int) resource.getId());
					data.setFaceJokeName(resource.getName());
					data.setCoverImageUrl(resource.getIcon());
					// 解析Json
					if (parseResourceJson(resource.getExtra(), resource.getResources(), data)) {
						list.add(data);
					}
				}

				faceJokeList.clear();
				faceJokeList.addAll(list);

				String json = JsonUtils.toJson(list);
				// Saving the JSON and the time lets loadListFromCache read the file instead of
				// fetching for the next 8 hours.
				saveList(json);
				saveListTime(System.currentTimeMillis());
				DebugLog.verbose("JokeConst", "获取FaceJoke列表成功:" + list);
				loadState.postValue(3);
			}

			@Override
			public void onFailure() {
				// On failure the list, the cache file and the saved time are left unchanged.
				loadState.postValue(2);
				DebugLog.verbose("JokeConst", "获取FaceJoke列表失败...");
			}

			private void saveList(String json) {
				FileUtils.writeText(FaceJokeResources.getJsonCachePath(), json);
			}

			private void saveListTime(long timestamp) {
				StoreUtils.putLong("key_last_refresh_list_time", timestamp);
			}
		};
		WowListDataLoader.getInstance().loadModuleList(WowHttpModuleResBean.class, WowHttpResourceBean.class, baseUrl,
				StorageUtils.getDefaultDir(), "RawJson.json", callback);
	}

	/**
	 * 判断列表数据是否过期
	 */
	private boolean isListExpired() {
		boolean expired = true;
		long lastRefreshTime = StoreUtils.getLong("key_last_refresh_list_time", 0L);
		long now = System.currentTimeMillis();
		// 28800000 ms = 8 × 60 × 60 × 1000, which is 8 hours.
		if (now - lastRefreshTime > 28800000L) {
			DebugLog.verbose("JokeConst", "距离上次拉取超过8小时，重新拉取数据");
		} else {
			expired = false;
		}
		return expired;
	}

	public void centerOffsets(List<FaceTransformData> list, Bitmap bitmap) {
		if (!BitmapUtils.isValid(bitmap)) {
			return;
		}

		// Integer division: a 101×50 bitmap gives w=50 and h=25, so every pivot becomes (-50,
		// -25).
		int w = bitmap.getWidth() / 2;
		int h = bitmap.getHeight() / 2;

		// 中心点偏移设为图片宽高一半的负值
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			FaceTransformData data = (FaceTransformData) iterator.next();
			data.setPivotX(-w);
			data.setPivotY(-h);
		}
	}

	/**
	 * The URL's wrapper stays registered, so a later addListener reuses it.
	 */
	public void cancelDownload(String zipUrl) {
		if (TextUtils.isEmpty(zipUrl)) {
			return;
		}
		WowHttpDownloader.pause(zipUrl);
		DownloadCallbackRegistry.clearListeners(zipUrl);
		DebugLog.verbose("JokeConst", "取消下载任务...");
	}

	/**
	 * 更新所有列表的资源
	 */
	public void updateResourceLiveData() {
		if (faceJokeList == null) {
			return;
		}

		// LiveData.setValue must be called on the main thread. A ready item gets an entry, created
		// if needed, holding its resource. A not-ready item is set to null only if an entry
		// already exists.
		for (FaceJokeListData item : faceJokeList) {
			int resourceId = item.getResourceId();
			MutableLiveData<FaceJokeResource> liveData = resourceLiveDataMap.get(resourceId);

			boolean ready = item.isResourceReady();
			if (ready) {
				if (liveData == null) {
					liveData = new MutableLiveData<>();
					resourceLiveDataMap.put(resourceId, liveData);
				}

				liveData.setValue(item.getExtractResource());
			} else if (liveData != null) {
				liveData.setValue(null);
			}
		}
	}

	/**
	 * Emits -1 when there is no list, -2 when the id or its zip URL is missing, 3 with the
	 * resource when it is ready, and otherwise 1 before starting the download.
	 * ResourceDownloadListener then emits 2 for progress and 3 or -3 for the outcome. onComplete
	 * is not called on any path here or in the listener.
	 */
	public Observable<TaggedValue<FaceJokeResource>> createDownloadObservable(int resourceId) {

		return Observable.create(emitter -> {
			//列表信息没有拉取成功
			if (faceJokeList == null) {
				emitter.onNext(TaggedValue.createSingle(-1));
				return;
			}

			FaceJokeListData data = findByResourceId(resourceId);
			//资源信息没有找到
			if (data == null) {
				emitter.onNext(TaggedValue.createSingle(-2));
				return;
			}

			//已经下载好，直接返回结果
			if (data.isResourceReady()) {
				FaceJokeResource resource = data.getExtractResource();
				emitter.onNext(TaggedValue.createWithPayload(3, resource));
				return;
			}

			String zipUrl = data.getResourceZipUrl();
			if (TextUtils.isEmpty(zipUrl)) {
				//资源连接信息没有找到
				emitter.onNext(TaggedValue.createSingle(-2));
				return;
			}

			//开始下载
			emitter.onNext(TaggedValue.createSingle(1));

			String fileName = data.getFaceJokeName();

			// Each subscription adds its own listener for the URL, while all of them share the one
			// wrapper given to the downloader. The file is named after the resource.
			enqueueDownload(zipUrl, fileName,
					DownloadCallbackRegistry.addListener(zipUrl, new ResourceDownloadListener(this, emitter, data)));
		});

	}

}
