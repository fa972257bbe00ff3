/*
 * Holds one material banner's remote URL, local save path, name and finished flag; this class has
 * no setters, so the fields are only read, through the getters and toString.
 */
package com.video.master.function.materialstore.materialmodel.bean;

public class LoadMaterialBannerBean {
    // 每个素材上面的banner
    private String bannerUrl;
    // banner下载后的path
    private String bannerSavePath;
    // bannerName
    private String bannerName;
    // 下载完成了
    private boolean downloadFinish;

    public String getBannerName() {
        return bannerName;
    }

    public String getBannerSavePath() {
        return bannerSavePath;
    }

    public boolean isDownloadFinish() {
        return downloadFinish;
    }

    @Override
    public String toString() {
        // The printed labels carry an m prefix that the field names lack, so log searches must use
        // these labels.
        return "LoadMaterialBannerBean{" +
                "mBannerUrl='" + bannerUrl + '\'' +
                ", mBannerSavePath='" + bannerSavePath + '\'' +
                ", mBannerName='" + bannerName + '\'' +
                ", mIsDownloadFinish=" + downloadFinish +
                '}';
    }
}
