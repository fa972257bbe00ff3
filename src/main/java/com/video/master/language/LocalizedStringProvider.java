/*
 * Decides where each localized string or array comes from: when the current language is not built
 * in, the value loaded from the language pack is tried first, and the system Resources answer when
 * the pack has no entry or the language is internal.
 */
package com.video.master.language;

import android.content.res.Resources;

/**
 * 辅助 LanguageManager 类提供本地化的字符串或是数组
 */
public class LocalizedStringProvider {
    private Resources systemResources;
    private LanguageManager languageManager;
    
    public LocalizedStringProvider(Resources systemResources, LanguageManager languageManager) {
        this.systemResources = systemResources;
        this.languageManager = languageManager;
    }
    
    public String[] getLocalizedStringArray(int id) throws Resources.NotFoundException {
        // 当前语言不是内置语言时，优先从语言包中取值
        if (!languageManager.isCurrentInternal()) {
            String[] array = languageManager.getStringArrayById(id);
            if (array != null) {
                return array;
            }
        }
        return systemResources.getStringArray(id);
    }

    public CharSequence getLocalizedText(int id) throws Resources.NotFoundException {
        // 当前语言不是内置语言时，优先从语言包中取值
        if (!languageManager.isCurrentInternal()) {
            String text = languageManager.getStringById(id);
            if (text != null) {
                return text;
            }
        }
        return systemResources.getText(id);
    }

    public CharSequence[] getLocalizedTextArray(int id) throws Resources.NotFoundException {
        // 当前语言不是内置语言时，优先从语言包中取值
        if (!languageManager.isCurrentInternal()) {
            String[] array = languageManager.getStringArrayById(id);
            if (array != null) {
                return array;
            }
        }
        return systemResources.getTextArray(id);
    }

}
