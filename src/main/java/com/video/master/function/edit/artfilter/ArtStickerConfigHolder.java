/*
 * Lazily loads and caches the sticker config from config.json in a filter's download folder,
 * falling back to ArtStickerConfigBean.DEFAULT.
 */
package com.video.master.function.edit.artfilter;

import com.video.master.gpuimage.filter.art.ArtStickerConfigBean;
import com.video.master.utils.file.FileUtils;

public class ArtStickerConfigHolder {

    private ArtFilterConfig filterConfig;
    private ArtStickerConfigBean cachedConfig;

    ArtStickerConfigHolder(ArtFilterConfig filterConfig) {
        this.filterConfig = filterConfig;
    }

    public ArtStickerConfigBean getStickerConfig() {
        if (cachedConfig != null) {
            return cachedConfig;
        }
        String path = filterConfig.getDownloadFolderPath() + "/config.json";
        // A missing or empty file returns DEFAULT without caching it, so a later call reads the
        // file again once the download exists.
        if (!FileUtils.isFileNonEmpty(path)) {
            return ArtStickerConfigBean.DEFAULT;
        }
        return cachedConfig = ArtStickerConfigBean.parse(FileUtils.readFileText(path));
    }
}
