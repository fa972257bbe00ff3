/*
 * Stands in for the app's Resources so that string lookups go through LocalizedStringProvider,
 * which can answer from a downloaded language pack, while configuration and display metrics come
 * from the wrapped system Resources. LanguageManager creates one instance and changes its locale
 * through setRegion.
 */
package com.video.master.language;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.video.master.language.locale.LocaleContextWrapper;
import com.video.master.utils.logging.DebugLog;

import java.util.Locale;

public class LanguageResources extends Resources {
    private Resources systemResources;
    private LocalizedStringProvider stringProvider;
    
    public LanguageResources(Resources systemResources, LanguageManager languageManager) {
        super(systemResources.getAssets(), systemResources.getDisplayMetrics(),
                systemResources.getConfiguration());
        this.systemResources = systemResources;
        this.stringProvider = new LocalizedStringProvider(systemResources, languageManager);
        Locale.getDefault().getCountry();
        Locale.getDefault().getLanguage();
    }
    
    /**
     * 修改区域信息
     */
    public void setRegion(String language, String country) {
        // Nothing happens for an empty language; otherwise the wrapped Resources object must be a
        // LocaleContextWrapper, since it is cast to one to apply the new Locale.
        if (!TextUtils.isEmpty(language)) {
            Locale newLocale = new Locale(language, country);
            ((LocaleContextWrapper) systemResources).updateLocale(newLocale);
            DebugLog.verbose("Language", "更新区域信息: language:" + language + ", country:" + country);
        }
    }
    
    @Override
    public Configuration getConfiguration() {
        return systemResources.getConfiguration();
    }
    @Override
    public DisplayMetrics getDisplayMetrics() {
        return systemResources.getDisplayMetrics();
    }

    @Override
    @NonNull
    public String getString(int id) throws NotFoundException {
        // Routed through getText so that a pack value also wins for getString.
        return getText(id).toString();
    }

    @Override
    public String[] getStringArray(int id) throws NotFoundException {
        return stringProvider.getLocalizedStringArray(id);
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        return stringProvider.getLocalizedText(id);
    }

    @Override
    public CharSequence[] getTextArray(int id) throws NotFoundException {
        return stringProvider.getLocalizedTextArray(id);
    }

    @Override
    public CharSequence getText(int id, CharSequence def) {
        // Id 0 skips the lookup and returns def; a non-zero id falls back to def only when the
        // lookup returns null.
        CharSequence text = id != 0 ? getText(id) : null;
        return text != null ? text : def;
    }
    
}
