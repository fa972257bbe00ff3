/*
 * Holds the app-wide art filter catalogue and the current selection. init registers an observer,
 * on the main thread, on the fetcher's LiveData. Each emission replaces the category list, drops
 * the "Bling" category and flattens the remaining categories' filters into one list, which
 * findFilterByUrl, reset and the adapters read. The nested fetcher converts server module beans
 * into category and filter configs. The nested downloader reports each finished download by
 * looking its filter up by URL. refresh asks the fetcher for remote data, and that data only
 * reaches the lists once init has registered the observer.
 */
package com.video.master.function.edit.artfilter;

import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import app.stats.StatReporter;

import com.video.master.application.WowApplication;
import com.video.master.application.WorkerThreads;
import com.video.master.function.WowFunction;
import com.video.master.function.template.repo.BaseResourceDownloader;
import com.video.master.function.template.repo.BaseServerConfigFetcher;
import com.video.master.function.template.repo.ServerConfigs;
import com.video.master.utils.ListUtils;
import com.video.master.utils.StorageUtils;
import com.video.master.wowhttp.bean.WowHttpModuleResBean;
import com.video.master.wowhttp.bean.WowHttpResourceBean;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class ArtFilterManager {

  private static final ArtFilterManager INSTANCE = new ArtFilterManager();
  private final ArtCategoryFetcher categoryFetcher = new ArtCategoryFetcher();
  private final ArtFilterDownloader downloader = new ArtFilterDownloader();
  /**
   * Copy-on-write lists let the observer replace contents while other code iterates over them. The
   * getters hand out these live lists, not copies.
   */
  private final List<ArtFilterConfig> filterConfigs = new CopyOnWriteArrayList<>();
  private final List<ArtCategoryConfig> categoryConfigs = new CopyOnWriteArrayList<>();

  private final ArtFilterConfig originalFilter = createOriginalFilter();
  /**
   * Null until setCurrentFilter or reset is called; reset sets it to originalFilter.
   */
  private ArtFilterConfig currentFilter;

  private ArtFilterConfig createOriginalFilter() {
    ArtFilterConfig config = new ArtFilterConfig();
    config.setFilterId("none");
    config.setFilterName(WowApplication.getApp().getString(R.string.filter_original));
    config.setNeedPay(false);

    return config;
  }

  private void removeBlingCategory() {
    // Removing inside the loop works because a CopyOnWriteArrayList iterator walks a snapshot. The
    // break means only the first category named "Bling" is removed.
    for (ArtCategoryConfig config : categoryConfigs) {
      if ("Bling".equals(config.getCategoryName())) {
        categoryConfigs.remove(config);
        break;
      }
    }
  }

  public static ArtFilterManager getInstance() {
    return INSTANCE;
  }

  private void observeCategories() {
    // The observer is not tied to any lifecycle, so it keeps receiving emissions until it is
    // removed.
    getCategoriesLiveData()
        .observeForever(
            r -> {
              // Both lists are cleared and refilled on each emission, so filters from an earlier
              // fetch don't linger.
              categoryConfigs.clear();
              filterConfigs.clear();
              categoryConfigs.addAll(r);
              removeBlingCategory();

              for (ArtCategoryConfig config : categoryConfigs) {
                filterConfigs.addAll(config.getFilterConfigs());
              }
            });
  }

  /**
   * 根据url找到滤镜
   *
   * @param url 滤镜下载url
   * @return 滤镜
   */
  @Nullable
  public ArtFilterConfig findFilterByUrl(String url) {
    // Iterates over a copy. Only class type 3 filters can match. TextUtils.equals treats two nulls
    // as equal, so a null url matches a type 3 filter whose resUrl is null.
    List<ArtFilterConfig> configs = new ArrayList<>(filterConfigs);
    for (ArtFilterConfig config : configs) {
      if (config.getArtClassType() == 3 && TextUtils.equals(config.getResUrl(), url)) {
        //匹配url的滤镜
        return config;
      }
    }

    return null;
  }

  /** 获取当前选择的滤镜 */
  @Nullable
  public ArtFilterConfig getCurrentFilter() {
    return currentFilter;
  }

  public ArtFilterDownloader getDownloader() {
    return downloader;
  }

  public List<ArtFilterConfig> getFilterConfigs() {
    return filterConfigs;
  }

  public List<ArtCategoryConfig> getCategoryConfigs() {
    return categoryConfigs;
  }

  public LiveData<List<ArtCategoryConfig>> getCategoriesLiveData() {
    return categoryFetcher.getData();
  }

  public ArtFilterConfig getOriginalFilter() {
    return originalFilter;
  }

  public void init() {
    // 放到主线程执行
    if (Looper.myLooper() != Looper.getMainLooper()) {
      WorkerThreads.runOnMain(() -> observeCategories());
    } else {
      observeCategories();
    }
  }

  public boolean hasCategories() {
    return !categoryConfigs.isEmpty();
  }

  public void refresh() {
    categoryFetcher.fetchRemote();
  }

  /** 解除滤镜所有的交互 */
  public void reset() {
    // Restores every filter to full intensity 1.0 and clears its loading flag, deselects every
    // category, and makes the original filter current again.
    for (ArtFilterConfig config : filterConfigs) {
      config.setIntensity(1.0F);
      config.getViewStatus().setLoading(false);
    }

    for (ArtCategoryConfig config : categoryConfigs) {
      config.setSelected(false);
    }

    currentFilter = originalFilter;
  }

  public void setCurrentFilter(ArtFilterConfig filter) {
    this.currentFilter = filter;
  }

  private static class ArtCategoryFetcher extends BaseServerConfigFetcher<ArtCategoryConfig> {

    @Override
    public ServerConfigs.Module getModule() {
      return ServerConfigs.Module.ArtFilter;
    }

    @Override
    public String getAssetPath() {
      return "31247_97_en_request_data";
    }

    @Override
    public String getLogTag() {
      return "艺术滤镜";
    }

    @Override
    public Class<ArtCategoryConfig> itemClass() {
      return ArtCategoryConfig.class;
    }

    @Nullable
    private String findZipUrl(@Nullable List<String> urls) {
      // Returns the first url ending in "zip", or null when the list is null or holds none; for
      // example, [a.png, b.zip] gives b.zip.
      if (urls == null) {
        return null;
      }

      for (String url : urls) {
        if (url != null && url.endsWith("zip")) {
          return url;
        }
      }

      return null;
    }

    @Override
    public List<ArtCategoryConfig> convertResponse(
        @NonNull List<? extends WowHttpModuleResBean<?>> response) {
      List<ArtCategoryConfig> result = new ArrayList<>();
      // A bean with no resources is skipped entirely, so its category never appears in the result.
      for (WowHttpModuleResBean<?> bean : response) {
        ArtCategoryConfig config = new ArtCategoryConfig();
        config.setCategoryName(bean.getName());

        List<?> res = bean.getResources();
        if (ListUtils.isEmpty(res)) {
          continue;
        }

        config.setFilterConfigs(new ArrayList<>());
        // The cast is unchecked, so the element type is only checked as each element is read in
        // the loop.
        for (WowHttpResourceBean r : (List<WowHttpResourceBean>) res) {
          ArtFilterConfig fc = new ArtFilterConfig();
          fc.setFilterId(String.valueOf(r.getId()));

          // Both JSON objects are built before any field is set. If either fails to parse, class
          // type, price flag and name all keep their defaults, while cover and url are still
          // filled in. A price of 1 marks the filter as paid; any other or missing value leaves it
          // free.
          try {
            JSONObject jo = new JSONObject(r.getExtra());
            JSONObject jo2 = new JSONObject(r.getDescription());
            fc.setArtClassType(jo.optInt("artclass"));
            fc.setNeedPay(jo.optInt("price") == 1);
            fc.setFilterName(jo2.optString("intro"));
          } catch (Exception e) {
            e.printStackTrace();
          }

          fc.setCoverUrl(r.getIcon());
          fc.setResUrl(findZipUrl(r.getUrls()));
          config.getFilterConfigs().add(fc);
        }

        result.add(config);
      }

      return result;
    }
  }

  /** 艺术类资源下载器 */
  public static class ArtFilterDownloader extends BaseResourceDownloader {

    @Override
    public WowFunction getFunction() {
      return WowFunction.ArtFilter;
    }

    @Override
    public String getResourceDir() {
      return StorageUtils.getArtFilterDir();
    }

    @Override
    public boolean shouldClearCache(String path) {
      return false;
    }

    @Override
    public void onDownloadFinished(boolean success, String url) {
      // A download whose url maps to no class type 3 filter reports nothing.
      ArtFilterConfig config = getInstance().findFilterByUrl(url);
      if (config == null) {
        return;
      }

      String filterName = config.getFilterName();
      if (success) {
        StatReporter.reportEvent("a000_edit_art_suc", filterName);
      } else {
        StatReporter.reportEvent("u000_edit_art_fail", filterName);
      }
    }
  }
}
