/*
 * Builds and holds the filter list and category list for the art filter editor. The constructor
 * takes categories and filters from the ArtFilterManager singleton when it has categories,
 * otherwise from a built-in set. It then prepends the manager's original filter at index 0 and
 * marks that filter selected if no filter is already visible. The index helpers assume the flat
 * list, after entry 0, follows the categories in order, one category's filters after another.
 * Downloads and the current filter are read from and sent to the manager.
 */
package com.video.master.function.edit.artfilter;

import android.app.Application;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.video.master.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class ArtFilterViewModel extends AndroidViewModel {
    private final List<ArtFilterConfig> filterList = new ArrayList<>();
    private final List<ArtCategoryConfig> categoryList = new ArrayList<>();

    public ArtFilterViewModel(@NonNull Application application) {
        super(application);
        loadConfigs();
    }

    /**
     * Each filter object is shared by reference between its category list and the flat list, so
     * view status and intensity changes show through both lists. Some ids differ from names, for
     * example id "Red Flame" with name "Red", and the name picks the download folder. None of
     * these filters sets a resource URL, so each counts as downloaded.
     */
    private Pair<List<ArtCategoryConfig>, List<ArtFilterConfig>> buildDefaultConfigs() {
        List<ArtCategoryConfig> categoryConfigs = new ArrayList<>();
        List<ArtFilterConfig> cartoons = new ArrayList<>();
        List<ArtFilterConfig> timings = new ArrayList<>();
        ArtCategoryConfig cartoon = new ArtCategoryConfig();
        cartoon.setCategoryName("Cartoon");
        cartoon.setFilterConfigs(cartoons);
        ArtCategoryConfig timingConfig = new ArtCategoryConfig();
        timingConfig.setCategoryName("Timing");
        timingConfig.setFilterConfigs(timings);
        categoryConfigs.add(cartoon);
        categoryConfigs.add(timingConfig);
        cartoons.add(new ArtFilterConfig("Carton", "Carton", "http://resource.cdn.sample-host.example/cddd8-2020-05-15-20/soft/micro/nav/module/icon/o8T4xANR.jpg", 4, false));
        cartoons.add(new ArtFilterConfig("Oil Painting", "Oil Painting", "http://resource.cdn.sample-host.example/90cbd-2020-05-15-20/soft/micro/nav/module/icon/MItgEOzK.jpg", 4, true));
        cartoons.add(new ArtFilterConfig("Blackboard", "Blackboard", "http://resource.cdn.sample-host.example/e812d-2020-05-15-20/soft/micro/nav/module/icon/S0SBJVlw.jpg", 4, false));
        timings.add(new ArtFilterConfig("Red Flame", "Red", "http://resource.cdn.sample-host.example/8fddd-2020-05-15-20/soft/micro/nav/module/icon/qzMx0p7E.gif", 1, true));
        timings.add(new ArtFilterConfig("Color Flame", "Color Flame", "http://resource.cdn.sample-host.example/10d7f-2020-05-15-20/soft/micro/nav/module/icon/txAnvIZG.gif", 1, true));
        timings.add(new ArtFilterConfig("Blue Flame", "Blue", "http://resource.cdn.sample-host.example/3c868-2020-05-15-20/soft/micro/nav/module/icon/NVZfEBhN.gif", 1, false));
        timings.add(new ArtFilterConfig("Purple Flame", "Purple", "http://resource.cdn.sample-host.example/b9c0f-2020-05-15-20/soft/micro/nav/module/icon/RTHhOEdT.gif", 1, true));
        timings.add(new ArtFilterConfig("Yellow Flame", "Yellow", "http://resource.cdn.sample-host.example/c847a-2020-05-15-20/soft/micro/nav/module/icon/JrkARnEl.gif", 1, false));
        List<ArtFilterConfig> filterConfigs = new ArrayList<>();
        filterConfigs.addAll(cartoons);
        filterConfigs.addAll(timings);
        return new Pair<>(categoryConfigs, filterConfigs);
    }

    private void loadConfigs() {
        List<ArtCategoryConfig> categories;
        List<ArtFilterConfig> filters;
        if (ArtFilterManager.getInstance().hasCategories()) {
            categories = ArtFilterManager.getInstance().getCategoryConfigs();
            filters = ArtFilterManager.getInstance().getFilterConfigs();
        } else {
            Pair<List<ArtCategoryConfig>, List<ArtFilterConfig>> configs = buildDefaultConfigs();
            categories = configs.first;
            filters = configs.second;
        }
        categoryList.addAll(categories);
        filterList.addAll(filters);
        // Prepending shifts every category filter by one. In the built-in set the flat list
        // becomes original, 3 cartoon filters, then 5 timing filters, 9 entries in all.
        filterList.add(0, ArtFilterManager.getInstance().getOriginalFilter());
        boolean hasSelected = false;
        for (ArtFilterConfig config : filterList) {
            if (config.getViewStatus().isVisible()) {
                hasSelected = true;
                break;
            }
        }
        // Guarantees at least one visible entry. Because view status lives on the shared config
        // objects, a selection kept by reused manager data survives a new view model.
        if (!hasSelected) {
            filterList.get(0).getViewStatus().setVisible(true);
        }
    }

    // Position 0 of the filter list holds the original filter, so category items start at 1.
    public int getCategoryIndex(int firstPos, int lastPos) {
        if (--firstPos < 0) {
            return 0;
        }
        int size = categoryList.size();
        if (lastPos == filterList.size() - 1) {
            return size - 1;
        }
        int startIndex = 0;
        for (int i = 0; i < size; i++) {
            ArtCategoryConfig categoryConfig = categoryList.get(i);
            int categorySize = ListUtils.size(categoryConfig.getFilterConfigs());
            if (firstPos >= startIndex && firstPos < startIndex + categorySize) {
                return i;
            }
            startIndex += categorySize;
        }
        return size - 1;
    }

    public void downloadResource(ArtFilterConfig config) {
        // Passes the filter name as the folder, the same name getDownloadFolderPath uses, so
        // isResourceDownloaded later checks that folder.
        ArtFilterManager.getInstance().getDownloader().download(config.getResUrl(), config.getDownloadFolderName());
    }

    public List<ArtFilterConfig> getFilterList() {
        // Returns the live list, not a copy. The fragment's adapter and this view model share it.
        return filterList;
    }


    public List<ArtCategoryConfig> getCategoryList() {
        return categoryList;
    }

    public ArtFilterConfig getCurrentFilter() {
        return ArtFilterManager.getInstance().getCurrentFilter();
    }

    /**
     * In the built-in layout, Timing's first filter is at index 4 (original plus 3 cartoon
     * filters). An empty category, or a filter not in the flat list, gives 0, the original filter.
     */
    public int getFirstFilterPosition(ArtCategoryConfig config) {
        List<ArtFilterConfig> filters = config.getFilterConfigs();
        ArtFilterConfig first = ListUtils.getOrNull(filters, 0);
        if (first == null) {
            return 0;
        }
        int pos = filterList.indexOf(first);
        return pos >= 0 ? pos : 0;
    }

    public ArtFilterConfig getFirstFilter() {
        return ListUtils.getOrNull(filterList, 0);
    }

    public boolean isNoneFilter(ArtFilterConfig config) {
        // A null filter also counts as none, so back press closes directly when nothing is
        // current.
        return config == null || "none".equals(config.getFilterId());
    }

    public void selectCategory(ArtCategoryConfig config) {
        // Clears every category in the list first, so only the given one stays selected. A config
        // outside the list is still set.
        for (ArtCategoryConfig categoryConfig : categoryList) {
            categoryConfig.setSelected(false);
        }
        config.setSelected(true);
    }
}
