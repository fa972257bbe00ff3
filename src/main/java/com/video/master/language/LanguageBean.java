/*
 * Holds one selectable language: its display name, language and country codes, whether it is built
 * in or installed, and a usage state that LanguageManager sets through setUsageState and reads
 * back through isInUse and isDownloading.
 */
package com.video.master.language;

/**
 * 描述一种语言的属性
 */
public class LanguageBean {
    /** 显示名称 */
    private String displayName;
    
    /** 语言缩写 如：en, ja */
    private String languageCode;
    /** 国家编码缩写 如：US,CN */
    private String countryCode;
    
    /** 是否已安装 */
    private boolean installed;
    /** 是否为内置语言 */
    private boolean internal;
    /** 使用状态 */
    private int usageState;
    /** 当前语言下载地址 */
    private String downloadUrl;
    /** 当前语言md5 */
    private String md5;
    
    public String getDisplayName() {
        return this.displayName;
    }
    
    /**
     * Builds the code through LanguageManager.joinLanguageCode, e.g. language "EN" and country
     * "us" give "en_US"; an empty country gives just the language, and an empty languageCode
     * throws IllegalArgumentException.
     */
    public String getFullCode() {
        return LanguageManager.joinLanguageCode(languageCode, countryCode);
    }
    
    public String getLanguageCode() {
        return this.languageCode;
    }
    
    /**
     * Both state checks read the single usageState int, so a bean is never downloading and in use
     * at once; NONE_FLAG (0), the default, makes both false.
     */
    public boolean isDownloading() {
        return (this.usageState == LanguageManager.IS_DOWNLOADING);
    }
    
    public boolean isInUse() {
        return (this.usageState == LanguageManager.IN_USE);
    }
    
    public boolean isInstalled() {
        return this.installed;
    }
    
    public boolean isInternal() {
        return this.internal;
    }
    
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
    
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    
    /**
     * Marking a language internal also marks it installed; clearing the flag leaves installed as
     * it was.
     */
    public void setInternal(boolean internal) {
        this.internal = internal;
        if (internal) {
            this.installed = true;
        }
    }
    
    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
    
    public void setUsageState(int state) {
        this.usageState = state;
    }
    
    @Override
    public String toString() {
        return "LanguageBean [mDisplayName=" + displayName + ", mLanguageCode=" + languageCode
                + ", mCountryCode=" + countryCode + ", mIsInstalled=" + installed
                + ", mIsInternal=" + internal + ", mIsInUsed=" + isInUse()
                + ", mIsDownloading=" + isDownloading() + ", mDownloadUrl=" + downloadUrl
                + ", mMd5=" + md5 + "]";
    }
}
