/*
 * Lists the kinds of settings row, each pairing a preference key with a string resource whose
 * localized text is looked up at call time, so titles follow the current language.
 */
package com.video.master.function.setting.bean;

import android.content.Context;

import com.zalmevik.video.master.R;

public enum FunctionSettingItemType {
    
    /**
     * 白色空白
     */
    SETTING_WHITE("", 0),
    
    /**
     * 通用 General
     */
    SETTING_TITLE_GENERAL("setting_general", R.string.setting_general),
    
    /**
     * 切换语言
     */
    SETTING_LANGUAGE("setting_language", R.string.setting_language),
    
    /**
     * 充电加锁保护
     */
    SETTING_CHARGELOCKER("setting_chargelocker", R.string.setting_chargelocker),
    
    /**
     * 水印设置
     */
    SETTING_WATERMARK("setting_waterprint", R.string.setting_watermark);
    
    private String preferenceKey;
    private int titleResId;
    
    private FunctionSettingItemType(String preferenceKey, int titleResId) {
        this.preferenceKey = preferenceKey;
        this.titleResId = titleResId;
    }
    
    /**
     * 设置项对应的类型 key
     */
    public String getPreferenceKey() {
        return preferenceKey;
    }
    
    /**
     * 设置项要显示的标题，动态设置
     */
    public String getTitle(Context context) {
        // SETTING_WHITE stores resource id 0, which names no string, so callers must not ask for
        // its title.
        return context.getResources().getString(titleResId);
    }
    
}
