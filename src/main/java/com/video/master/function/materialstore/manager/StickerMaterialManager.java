/*
 * Keeps the sticker material catalogue: the list comes from memory, from the
 * StickerMaterialList.txt file in the sticker directory, or from the network. requestStickerList
 * is the main entry. It parses each bean, stores the list with setMaterialList, then runs
 * applyAbConfig to derive the list the UI reads through getStickerList. The shared loading flag
 * stops overlapping requests. The class also unpacks the bundled emoji set from assets and queues
 * material downloads that report progress as event bus posts. It records clicked and already seen
 * sticker ids in preferences as '#'-joined strings.
 */
package com.video.master.function.materialstore.manager;

import android.content.Context;
import android.text.TextUtils;

import com.video.master.application.AppManager;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WorkerThreads;
import com.video.master.application.WowApplication;
import com.video.master.function.WowFunction;
import com.video.master.function.materialstore.event.DownloadEvent;
import com.video.master.function.materialstore.event.ListFailedEvent;
import com.video.master.function.materialstore.event.ListLoadedEvent;
import com.video.master.function.materialstore.materialmodel.bean.LoadMaterialBannerBean;
import com.video.master.function.materialstore.materialmodel.bean.StickerMaterialBean;
import com.video.master.function.template.repo.ServerConfigs;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.ZipUtils;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.utils.network.NetworkUtils;
import com.video.master.wowhttp.DownloadCallback;
import com.video.master.wowhttp.MaterialDownloadState;
import com.video.master.wowhttp.WowHttpDownloadTask;
import com.video.master.wowhttp.WowHttpDownloader;
import com.video.master.wowhttp.WowListDataLoader;
import com.video.master.wowhttp.bean.WowHttpModuleModuleBean;
import com.video.master.wowhttp.bean.WowHttpResourceBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * @brief: 平面贴图素材管理类
 */
public class StickerMaterialManager {
	/**
	 * Volatile so that a thread reading the field sees the instance once it is assigned.
	 */
	private static volatile StickerMaterialManager sInstance;
	/**
	 * The list endpoint is resolved once, when the class loads.
	 */
	private static final String stickerUrl = ServerConfigs.Module.Sticker.url();
	
	/**
	 * This class only reads and clears this list; findMaterialPath searches it.
	 */
	private List<LoadMaterialBannerBean> localFiles = new ArrayList<>();
	/**
	 * Full parsed list. setMaterialList and loadFromSdCard replace the reference instead of
	 * copying into it.
	 */
	private List<StickerMaterialBean> materialList  = new ArrayList<>();
	/**
	 * List the UI reads, derived by applyAbConfig; it may be the same object as materialList.
	 */
	private List<StickerMaterialBean> abMaterialList = new ArrayList<>();
	private Context                 context         = WowApplication.getApp();
	private String                  cacheDir;
	/**
	 * 是否正在异步加载中
	 */
	private boolean loading;
	
	/**
	 * Null until initEmojiMaterial runs, which unzipInnerStickers may do later on its own thread.
	 */
	private StickerMaterialBean emojiBean;
	/**
	 * These paths point at files that unzipInnerStickers extracts into the 6036 folder.
	 */
	public static final String bannerPath = StorageUtils.getStickerMaterialDir() + "6036" + File.separator + "banner.jpg";
	
	public static final String[] imagePaths = {
		StorageUtils.getStickerMaterialDir() + "6036" + File.separator + "image_01.jpg",
		StorageUtils.getStickerMaterialDir() + "6036" + File.separator + "image_02.jpg",
		StorageUtils.getStickerMaterialDir() + "6036" + File.separator + "image_03.jpg"};
	
	/**
	 * Creates the sticker directory up front, so the list file and downloads have a folder to go
	 * into.
	 */
	private StickerMaterialManager() {
		cacheDir = StorageUtils.getStickerMaterialDir();
		File dir = new File(cacheDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
	
	/**
	 * Creates the instance on the first call, under the class lock.
	 */
	public static StickerMaterialManager getInstance() {
		if (sInstance == null) {
			synchronized (StickerMaterialManager.class) {
				sInstance = new StickerMaterialManager();
			}
		}
		return sInstance;
	}
	
	/**
	 * Because abMaterialList can alias materialList, both fields may end up pointing at the same
	 * emptied list.
	 */
	public void clearLists() {
		materialList.clear();
		abMaterialList.clear();
		localFiles.clear();
	}
	
	/**
	 * 初始化内置emoji贴图素材
	 */
	public void initEmojiMaterial() {
		// Built only from bundled files, not from server data; the inner-sticker flag marks it as
		// such.
		emojiBean = new StickerMaterialBean();
		emojiBean.setId(Long.valueOf("6036"));
		emojiBean.setName("Emoji");
		emojiBean.setCoverUrl(bannerPath);
		emojiBean.setShowImgUrls(Arrays.asList(imagePaths));
		emojiBean.setInnerSticker(true);
	}
	
	/**
	 * 获取贴图列表
	 */
	public List<StickerMaterialBean> getStickerList() {
		// Returns the live list, not a copy; it stays empty until a load has passed through
		// applyAbConfig.
		return abMaterialList;
	}
	
	/**
	 * 根据ID找到贴图的素材。StickerMaterialBean
	 */
	public StickerMaterialBean findMaterialById(long id) {
		// The server list is searched before the emoji set, so a server entry with the same id
		// wins. Returns null when neither matches.
		for (StickerMaterialBean materialBean : materialList) {
			if (materialBean.getId() == id) {
				return materialBean;
			}
		}
		if (emojiBean != null && emojiBean.getId() == id) {
			return emojiBean;
		}
		
		return null;
	}
	
	public List<LoadMaterialBannerBean> getLocalFiles() {
		return localFiles;
	}
	
	public String findMaterialPath(long materialId, String name) {
		if (localFiles == null || localFiles.size() == 0) {
			return null;
		}
		// Example: id 12 with name "cat" matches a folder ".../12_cat" or ".../s12_cat", but not
		// ".../112_cat".
		for (LoadMaterialBannerBean data : localFiles) {
			// A match needs the entry to be downloaded and its folder path to contain
			// "<materialId>_<name>" not preceded by a digit. The result is that folder joined with the entry's file name.
			if (data.isDownloadFinish() && Pattern.compile("(^|\\D)" + Pattern.quote(materialId + "_" + name)).matcher(data.getBannerSavePath()).find()) {
				return data.getBannerSavePath() + File.separator + data.getBannerName();
			}
		}
		return null;
	}
	
	/**
	 * Returns at once while a load is running. Both callback paths clear loading before posting
	 * ListLoadedEvent or ListFailedEvent.
	 */
	public void requestStickerList(boolean forceRefresh) {
		if (loading) {
			return;
		}
		this.loading = true;
		loadStickerList(forceRefresh, new WowListDataLoader.ModuleListCallback<StickerMaterialBean>() {
			@Override
			public void onResult(boolean success, List<StickerMaterialBean> results) {
				DebugLog.verbose("material_store_stick_load", "获取列表数据成功......");
				if (success) {
					// Only a fresh network result reports success. Memory and file results pass
					// false, so they never reset the eight-hour clock.
					AppManager.getInstance().getPrefStore().putLong("sticker_material_list_last_update_time", System.currentTimeMillis());
				}
				
				// Every bean is parsed again, including beans handed back from the memory cache.
				for (StickerMaterialBean bean : results) {
					bean.parseAll();
					DebugLog.verbose("material_store_stick_load", "解析得到贴图数据bean： " + bean.getName() + " " + bean.toString());
				}
				// setMaterialList must come first, because applyAbConfig reads materialList.
				setMaterialList(results);
				applyAbConfig();
				loading = false;
				EventBusHelper.post(new ListLoadedEvent(false));
			}
			
			@Override
			public void onFailure() {
				DebugLog.verbose("material_store_stick_load", "获取列表数据失败......");
				loading = false;
				EventBusHelper.post(new ListFailedEvent(false));
			}
		});
	}
	
	/**
	 * 获取列表数据
	 */
	public void loadStickerList(boolean needRefresh, final WowListDataLoader.ModuleListCallback<StickerMaterialBean> callback) {
		// Sources are tried in order: forced network, memory, network once expired, the file, then
		// network. Without a connection, a forced refresh falls through to the cache chain.
		if (needRefresh && NetworkUtils.isNetworkAvailable(context)) {
			DebugLog.verbose("material_store_stick_load", "强制网络刷新获取列表数据......");
			loadFromNetwork(callback);
			return;
		}
		// 1. 没有更新标志，当内存中已经有缓存，则不需要从网络下载列表
		if (materialList.size() > 0) {
			DebugLog.verbose("material_store_stick_load", "从内存缓存中获取列表数据......");
			if (callback != null) {
				callback.onResult(false, materialList);
			}
		}
		else if (isListExpired() && NetworkUtils.isNetworkAvailable(context)) {
			DebugLog.verbose("material_store_stick_load", "超时，从网络刷新列表数据......");
			loadFromNetwork(callback);
		}
		else {
			File file = new File(cacheDir, "StickerMaterialList.txt");
			if (file.exists()) {
				DebugLog.verbose("material_store_stick_load", "从sd卡缓存中获取列表数据.....");
				loadFromSdCard(file, callback);
			}
			else {
				DebugLog.verbose("material_store_stick_load", "sd卡没有缓存数据，从网络获取......");
				loadFromNetwork(callback);
			}
		}
	}
	
	/**
	 * 内置的贴图资源解压
	 */
	public void unzipInnerStickers() {
		// A non-empty folder skips unpacking and sets up the emoji bean right away. Otherwise the
		// unpacking runs on a new thread, and findMaterialPath's emoji fallback stays unavailable
		// until that thread ends.
		String cachePath = StorageUtils.getStickerMaterialDir();
		final File innerFile = new File(cachePath, "6036");
		if (FileUtils.isFileNonEmpty(innerFile.getPath())) {
			DebugLog.verbose("material_store_stick_load", "内置贴图相关资源已经存在，不再解压");
			initEmojiMaterial();
			return;
		}
		if (!innerFile.exists()) {
			innerFile.mkdirs();
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				DebugLog.verbose("material_store_stick_load", "内置贴图相关资源不存在，开始解压...");
				long sysTime = System.currentTimeMillis();
				// 将资源文件复制至存储卡中
				File file = FileUtils.getFileIn(innerFile.getPath(), "image.zip", true);
				FileUtils.copyAssetToFile("sticker/image.zip", file);
				ZipUtils.unzip(file, innerFile.getPath());
				// 删除压缩文件
				file.delete();
				initEmojiMaterial();
				DebugLog.verbose("material_store_stick_load", "解压内置贴图花时：" + (System.currentTimeMillis() - sysTime));
			}
		}, "initInnerSticker").start();
	}
	
	public boolean isLoading() {
		return loading;
	}
	
	/**
	 * 从网络加载数据
	 */
	public void loadFromNetwork(WowListDataLoader.ModuleListCallback<StickerMaterialBean> callback) {
		// Uses the same file name and directory that loadStickerList checks for its file cache.
		WowListDataLoader.getInstance().loadModuleList(StickerMaterialBean.class, WowHttpResourceBean.class, stickerUrl, cacheDir, "StickerMaterialList.txt", callback);
	}
	
	/**
	 * 从sd卡中加载数据
	 */
	public void loadFromSdCard(final File file, final WowListDataLoader.ModuleListCallback<StickerMaterialBean> callback) {
		// The work and the callback both run on a worker thread. readLine strips line breaks, so
		// the lines are joined with nothing between them.
		WorkerThreads.runOnWorker(new Runnable() {
			@Override
			public void run() {
				BufferedReader reader = null;
				try {
					StringBuilder builder = new StringBuilder();
					reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					DebugLog.verbose("material_store_stick_load", "从sd卡读取列表文件结果：" + builder.toString());
					try {
						// materialList is filled here, before the callback runs, so later calls
						// are served from memory.
						materialList = WowHttpModuleModuleBean.parse(builder.toString(), StickerMaterialBean.class, WowHttpResourceBean.class).getContents();
						
						DebugLog.verbose("material_store_stick_load", "从sd卡中获取贴图素材列表数据成功......");
						
						if (callback != null) {
							callback.onResult(false, materialList);
						}
					} catch (InstantiationException e) {
						e.printStackTrace();
						if (callback != null) {
							callback.onFailure();
						}
					} catch (IllegalAccessException e) {
						e.printStackTrace();
						if (callback != null) {
							callback.onFailure();
						}
					}
				}
				catch (IOException ex) {
					ex.printStackTrace();
					DebugLog.verbose("material_store_stick_load", "从sd卡获取数据失败，改为网络加载......");
					loadFromNetwork(callback);
				}
				finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Progress is throttled: an event is posted only when progress rises more than 0.01 above the
	 * last posted value, or when it reaches 1. With the last post at 0.50, a value of 0.505 is
	 * skipped and 0.52 is posted.
	 */
	public void downloadMaterial(String url, String folderPath,  String fileName, final long materialId) {
		DownloadCallback listener = new DownloadCallback() {
			
			float lastProgress;
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onError(int errorMessageId) {
				EventBusHelper.post(new DownloadEvent(materialId, MaterialDownloadState.DOWNLOAD_FAILED, 0f));
			}
			
			@Override
			public void onProgress(float progress) {
				if ((progress - lastProgress > 0.01) || progress == 1) {
					EventBusHelper.post(new DownloadEvent(materialId, MaterialDownloadState.DOWNLOADING, progress));
					lastProgress = progress;
				}
			}
			
			@Override
			public void onDownloaded(long length) {
				EventBusHelper.post(new DownloadEvent(materialId, MaterialDownloadState.DOWNLOAD_FINISH, 1f));
			}
			
			@Override
			public void onFinish() {
			}
		};
		DebugLog.verbose("material_store_stick_load", "WowHttpDownloader loadStickerMaterial");
		WowHttpDownloadTask.Builder builder = new WowHttpDownloadTask.Builder();
		builder.setTaskUrl(url);
		builder.setSaveFolder(folderPath);
		builder.setFileName(fileName);
		// The downloaded file is unpacked into folderPath.
		builder.setNeedUnzip(true);
		builder.setUseClick(true);
		builder.setFunction(WowFunction.Sticker);
		builder.setGoDownloadListener(listener);
		WowHttpDownloader.enqueue(builder.build());
	}
	
	/**
	 * Id 0 always counts as clicked. Other ids are looked up as substrings of the stored
	 * '#'-joined string.
	 */
	public boolean isStickerClicked(long stickerId) {
		if (stickerId == 0) {
			return true;
		}
		String str = AppManager.getInstance().getPrefStore().getString("new_clicked_sticker", "");
		if (str.contains(String.valueOf(stickerId))) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否存在尚未记录过的新贴图
	 */
	public boolean hasNewStickers() {
		// True as soon as any shown id is not found in the stored string; an empty list gives
		// false.
		String str = AppManager.getInstance().getPrefStore().getString("ever_sticker_ids", "");
		for (StickerMaterialBean materialBean : abMaterialList) {
			if (!str.contains(String.valueOf(materialBean.getId()))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Appends "id#" only when the id is not already found, so repeated calls leave the string
	 * unchanged.
	 */
	public void markStickerClicked(long stickerId) {
		String str = AppManager.getInstance().getPrefStore().getString("new_clicked_sticker", "");
		if (str.contains(String.valueOf(stickerId))) {
			return;
		}
		
		str += String.valueOf(stickerId) + "#";
		AppManager.getInstance().getPrefStore().putString("new_clicked_sticker", str);
	}
	
	/**
	 * 记录已存在列表的素材id
	 */
	public void saveEverStickerIds() {
		// Each new id is checked against the string as it was read, then appended with a trailing
		// '#'.
		String str = AppManager.getInstance().getPrefStore().getString("ever_sticker_ids", "");
		StringBuilder builder = new StringBuilder(str);
		for (StickerMaterialBean materialBean : abMaterialList) {
			if (!str.contains(String.valueOf(materialBean.getId()))) {
				builder.append(String.valueOf(materialBean.getId())).append("#");
			}
		}
		AppManager.getInstance().getPrefStore().putString("ever_sticker_ids", builder.toString());
	}
	
	/**
	 * 判断列表数据是否超时（已经过器八个小时以上就认为时超时）
	 */
	public boolean isListExpired() {
		// With no stored time the default is now, so a list that was never fetched counts as
		// fresh. The limit is 8 × 3,600,000 ms = 28,800,000 ms.
		long time = AppManager.getInstance().getPrefStore().getLong("sticker_material_list_last_update_time", System.currentTimeMillis());
		return System.currentTimeMillis() - time > 8 * 60 * 60 * 1000;
	}
	
	/**
	 * 判断图片是否缓存成功。本图片和zip包的解压图片
	 */
	public boolean isFileCached(String filePath) {
		// filePath is taken as relative to the sticker material directory.
		if (FileUtils.isFileNonEmpty(StorageUtils.getStickerMaterialDir() + filePath)) {
			//zip包解压出来的图片
			return true;
		}
		return false;
	}
	
	/**
	 * The config is a '#'-separated id list, and the result follows the config order. With
	 * materialList [3,4,5], "5#3" gives [5,3], while "5#9" falls back to the full list because 9
	 * is missing. An empty config or "{}" also gives the full list.
	 */
	public void applyAbConfig() {
		
		String config = AppManager.getInstance().getPrefStore().getString("material_sticker_cfg", "");
		if (TextUtils.isEmpty(config) || "{}".equals(config)) {
			this.abMaterialList = materialList;
			DebugLog.verbose("material_store_AB", "未获取到贴图ab配置，则采用下发配置");
			return;
		}
		String[] ids = config.split("#");
		int idLength = ids.length;
		List<StickerMaterialBean> abList = new ArrayList<>();
		int size = materialList.size();
		for (int i = 0; i < idLength; i++) {
			int j = 0;
			for (; j < size; j++) {
				StickerMaterialBean bean = materialList.get(j);
				if (String.valueOf(bean.getId()).equals(ids[i])) {
					abList.add(bean);
					break;
				}
			}
			if (j >= size) {//abList中，这一个的配置在下发列表中没有
				DebugLog.verbose("material_store_AB", "贴图AB配置存在下发配置中没有的资源，则采用下发配置");
				abList = materialList;
				break;
			}
		}
		this.abMaterialList = abList;
		DebugLog.verbose("material_store_AB", "贴图：采用服务AB配置");
	}
	
	/**
	 * 设置数据源
	 */
	public void setMaterialList(List<StickerMaterialBean> list) {
		// Stores the given reference itself, so later changes to the caller's list show up here.
		this.materialList = list;
	}
}
