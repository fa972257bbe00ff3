package com.video.master.function.edit.text.bean;

import com.video.master.wowhttp.bean.WowHttpModuleResBean;
import com.video.master.wowhttp.bean.WowHttpResourceBean;

/**
 * 服务器下发的字体：字体文件下载地址与文件名在 prepare() 中从资源列表取出
 */
public class StickerFontBean extends WowHttpModuleResBean<WowHttpResourceBean> {
    private String downloadUrl;
    private String fontFileName;

    /**
     * The font file is the first resource whose name starts with "font", else the item's own url;
     * its file name is the last path segment of that url, e.g. ".../fonts/Homer.ttf" gives
     * "Homer.ttf".
     */
    public void prepare() {
        // Falls back to the item's own url when no resource name starts with "font"; a null
        // resource or name is skipped.
        downloadUrl = url;
        if (resources != null) {
            for (WowHttpResourceBean resource : resources) {
                if (resource != null && resource.getName() != null && resource.getName().startsWith("font")) {
                    downloadUrl = resource.getUrl();
                    break;
                }
            }
        }
        // With no '/' in the url the whole url is the file name, since lastIndexOf gives -1; a url
        // ending in '/' gives "".
        fontFileName = downloadUrl == null ? null : downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFontFileName() {
        return fontFileName;
    }
}
