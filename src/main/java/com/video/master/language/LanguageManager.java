/*
 * Keeps the list of selectable languages, tracks which one is current and serves strings from
 * downloaded language packs. onModuleLoad fills the list from a resource array of built-in
 * languages, then restores the saved or system language. Switching goes through loadLanguage: a
 * built-in language only changes the Locale of LanguageResources, while any other language has its
 * pack file parsed into resourceMap, which getStringById and getStringArrayById read by resource
 * entry name. applyLanguage then moves the IN_USE flag and stores the code, and events announce
 * the change.
 */
package com.video.master.language;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import app.module.BaseModule;

import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.language.event.LanguageChangedEvent;
import com.video.master.language.event.LanguageInitEvent;
import com.video.master.language.event.LanguageRefreshEvent;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LanguageManager extends BaseModule {
    
    /**
     * Fallback held in currentLanguage until a language is applied, and used by
     * initCurrentLanguage when neither the saved nor the system language is installed.
     */
    public static final String LOCALE_DEFAULT = "en_US";
    
    public static final int IS_DOWNLOADING = 2;
    public static final int IN_USE = 1;
    public static final int NONE_FLAG = 0;
    
    public static final String LOCALE_CODE_SEPARATOR = "_";
    
    public static final String RESPACK_SUBDIR_NAME = "lngres";
    
    /**
     * loadLanguage swaps the in_ID list key for id_ID before handing it to the Locale region.
     */
    private static final String LANGUAGE_COUNTRY_ISO_CODE_ID = "id_ID";
    private static final String LANGUAGE_COUNTRY_NIS_INDONESIA = "in_ID";


    /**
     * 取得以languageCode和countryCode构建的完整语言编码
     */
    public static String joinLanguageCode(String languageCode, String countryCode) {
        // Language is lower-cased and country upper-cased with Locale.US so the result does not
        // depend on the device locale, e.g. ("EN", "us") gives "en_US" and ("de", null) gives
        // "de".
        if (TextUtils.isEmpty(languageCode)) {
            throw new IllegalArgumentException("languageCode can't not be EMPTY!");
        }
        
        StringBuffer codeBuf = new StringBuffer();
        codeBuf.append(languageCode.toLowerCase(Locale.US));
        if (!TextUtils.isEmpty(countryCode)) {
            codeBuf.append(LOCALE_CODE_SEPARATOR);
            codeBuf.append(countryCode.toUpperCase(Locale.US));
        }
        return codeBuf.toString();
    }
    
    
    /**
     * 从系统获取操作系统语言环境（小写）
     */
    public static String getSystemLanguageCode() {
        Locale locale = WowApplication.getCurrentLocale();
        return locale.getLanguage().toLowerCase();
    }
    
    /**
     * Pack entries keyed by resource entry name; loadLanguage replaces them only when a parsed
     * pack is non-empty and never clears them when switching to a built-in language.
     */
    private final HashMap<String, LanguageResParam> resourceMap;
    
    /**
     * Known languages keyed by the full code from the resource array, kept in array order, which
     * getLanguageList returns.
     */
    private final LinkedHashMap<String, LanguageBean> languages;
    private final Context appContext;
    
    private LanguageResources resources;
    
    /**
     * Code of the applied language; after construction it changes only in applyLanguage, and only
     * when a bean exists for the new code.
     */
    private String currentLanguage;
    
    public LanguageManager(Context context) {
        this.resourceMap = new HashMap<String, LanguageResParam>();
        this.languages = new LinkedHashMap<String, LanguageBean>();
        this.currentLanguage = LOCALE_DEFAULT;
        this.appContext = context.getApplicationContext();
        this.resources = new LanguageResources(appContext.getResources(), this);
    }
    
    /**
     * 读取string-array节点下的内容到map中
     */
    private static void parseStringArrays(
            Map<String, LanguageResParam> map, XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // Expects the parser to sit on a string-array START_TAG: that first event sets the key,
        // each nested item adds its text, and the matching END_TAG stores the entry and returns,
        // leaving the caller's loop to step past it. An array without a name attribute is dropped.
        int type = parser.getEventType();
        String key = null;
        LanguageResParam item = null;
        while (type != XmlPullParser.END_DOCUMENT) {
            switch (type) {
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    if ("string-array".equals(tagName)) {
                        key = parser.getAttributeValue(null, "name");
                        item = new LanguageResParam();
                        item.type = LanguageResParam.LanguageResType.STRING_ARRAY;
                    } else if ("item".equals(tagName)) {
                        if (item != null) {
                            // nextText reads the item's text and leaves the parser on the item's
                            // END_TAG, which the loop then passes over.
                            item.addItem(parser.nextText());
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("string-array".equals(parser.getName())) {
                        if (key != null && item != null) {
                            map.put(key, item);
                        }
                        return;
                    }
                    break;
            }
            type = parser.next();
        }
    }
    
    private void applyLanguage(String currentLanguage, boolean saveLocale) {
        { // 重置之前使用的语言项
            // this.currentLanguage still names the previous language here, because the parameter
            // shadows it; the old bean is reset before the new one is flagged.
            LanguageBean usingBean = getLanguageBean(this.currentLanguage);
            if (usingBean != null) {
                usingBean.setUsageState(NONE_FLAG);
            }
        } 
        {
            // 设置现在正在使用
            LanguageBean newUsingBean = getLanguageBean(currentLanguage);
            // An unknown code leaves currentLanguage and all flags unchanged, yet it is still
            // saved below when saveLocale is set.
            if (newUsingBean != null) {
                this.currentLanguage = currentLanguage;
                newUsingBean.setUsageState(IN_USE);
            }
        }
        if (saveLocale) {
            saveCurrentLanguage(currentLanguage);
        }
    }
    
    /**
     * 动态读取语言包，使应用切换成其他语言环境
     * @param currentLanguage = languageCode_countryCode
     * @param force 为 true 时不发送全局刷新通知
     */
    private void loadLanguage(String currentLanguage, boolean sendEvent,
            boolean saveLocale, boolean force) {
        if (TextUtils.isEmpty(currentLanguage)) {
            return ;
        }
        // getLanguageBean falls back to the language part, so "fr_CA" can load through a "fr"
        // entry; with no bean at all nothing happens and no event is posted.
        LanguageBean bean = getLanguageBean(currentLanguage);
        if(bean != null) {
            Map<String, LanguageResParam> localMap = null;
            if(bean.isInternal()) {
                // 如果是内置语言，直接修改Locale区域
                String regionCode = currentLanguage;
                if (currentLanguage.equals(LANGUAGE_COUNTRY_NIS_INDONESIA)) {
                    // 语言缩写 印度尼西亚
                    regionCode = LANGUAGE_COUNTRY_ISO_CODE_ID;
                }
                // The region parts come from the code, e.g. "pt_BR" sets language "pt" and country
                // "BR".
                String[] codeParts = LanguageCodes.splitLocaleCode(regionCode);
                resources.setRegion(codeParts[0], codeParts[1]);
            }
            else {
                // 如果不是内置语言，则读取并解析语言包文件，并将内容暂存在map中
                String filepath = LanguageFiles.getLanguageFilePath(appContext, currentLanguage);
                // parseLanguageFile never returns null; a missing or unreadable file gives an
                // empty map.
                localMap = LanguageManager.parseLanguageFile(appContext, filepath);
                if(DebugLog.enabled) {
                    DebugLog.verbose("LanguageManager", "======= 语言解析完毕 ======");
                    Set<String> keys = localMap.keySet();
                    for (String key : keys) {
                        DebugLog.verbose("LanguageManager", key + " - " + localMap.get(key));
                    }
                    DebugLog.verbose("LanguageManager", "=========================");
                }
                // An empty pack leaves the previous resourceMap and region in place, though the
                // language is still applied below; a non-empty pack sets the region to en_US, so
                // lookups the pack cannot answer come from en_US system resources.
                if (localMap != null && !localMap.isEmpty()) {
                    // 使用读取到的本地资源替换
                    this.resourceMap.clear();
                    this.resourceMap.putAll(localMap);
                    resources.setRegion("en", "US");
                }
            }
            applyLanguage( currentLanguage, saveLocale);
            
            if (sendEvent) {
                EventBusHelper.post(new LanguageChangedEvent(currentLanguage));
            }
            
            // 发送语言包资源已经发生变更的通知
            if(!force) {
                EventBusHelper.post(new LanguageRefreshEvent());
            }
        }
    }
    
    /**
     * 刷新当前语言的使用状态
     */
    private void refreshUsageFlags() {
        if(TextUtils.isEmpty(currentLanguage)) {
            return;
        }
        
        // If the current code has no bean, currentItem is null and every non-downloading bean is
        // cleared; a downloading bean keeps that state unless it is the current one.
        LanguageBean currentItem = getLanguageBean(currentLanguage);
        
        Collection<LanguageBean> values = languages.values();
        for (LanguageBean bean : values) {
            if (bean == currentItem) {
                bean.setUsageState(IN_USE);
            } else {
                if (!bean.isDownloading()) {
                    bean.setUsageState(NONE_FLAG);
                }
            }
        }
    }
    
    /**
     * 通过资源名称获取其字符串值
     */
    private String findString(final String resName) {
        LanguageResParam result = resourceMap.get(resName);
        if (result != null
                && result.type == LanguageResParam.LanguageResType.STRING) {
            if(DebugLog.enabled) {
                DebugLog.verbose("LanguageManager", "||" + currentLanguage + "||" + "资源[" + resName + "] - 命中.");
            }
            // Trims, then turns each literal backslash-n into a newline: " Hi\n " with a literal
            // backslash becomes "Hi" followed by a newline. A null return makes
            // LocalizedStringProvider use the system resources.
            return result.value.trim().replace("\\n", "\n");
        }
        if(DebugLog.enabled) {
            DebugLog.verbose("LanguageManager",  "||" + currentLanguage + "||" + "资源[" + resName + "] - 未命中.");
        }
        return null;
    }
    
    /**
     * 通过资源名称获取其字符串数组值
     */
    private String[] findStringArray(final String resName) {
        LanguageResParam result = resourceMap.get(resName);
        if (result != null
                && result.type == LanguageResParam.LanguageResType.STRING_ARRAY) {
            return result.getItems();
        }
        return null;
    }
    
    /**
     * 从资源数组中加载支持的语言列表
     */
    private void loadLanguageList() {
        // Each entry must split on '#' into exactly two parts, display name and full code, e.g.
        // "Français#fr_FR" gives key "fr_FR", language "fr" and country "FR"; other entries are
        // skipped. Every listed language is internal and therefore installed, and a repeated code
        // replaces the earlier bean while keeping its first position.
        String[] languageData = appContext.getResources()
                .getStringArray(R.array.a);
        for (String data : languageData) {
            String[] entryParts = data.split("#");
            if (entryParts.length != 2) {
                continue; 
            }
            if(entryParts[1] != null) {
                LanguageBean bean = new LanguageBean();
                bean.setDisplayName(entryParts[0]);
                String[] codeParts = LanguageCodes.splitLocaleCode(entryParts[1]);
                bean.setLanguageCode(codeParts[0]);
                bean.setCountryCode(codeParts[1]);
                bean.setInternal(true);
                languages.put(entryParts[1], bean);
            }
        }
    }
    
    public static Map<String, LanguageResParam> parseLanguageFile(Context context, String filePath) {
        // Always returns a map, possibly empty; only string and string-array elements are read,
        // strings with empty text are dropped and a later entry with the same name replaces an
        // earlier one.
        Map<String, LanguageResParam> resultMap = new HashMap<String, LanguageResParam>();
        if (!TextUtils.isEmpty(filePath) && FileUtils.fileExists(filePath)) {

            try {
                FileInputStream inputStream = new FileInputStream(filePath);
                
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                int eventType = parser.getEventType();
                parser.setInput(inputStream, "utf-8");
                
                String resName = null;
                LanguageResParam resParam = null;
                
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            String tagName = parser.getName();
                            if ("string-array".equals(tagName)) {
                                // 读取资源包中数组元素
                                parseStringArrays(resultMap, parser);
                            } else if ("string".equals(tagName)) {
                                resName = parser.getAttributeValue(null, "name");
                                resParam = new LanguageResParam();
                                resParam.type = LanguageResParam.LanguageResType.STRING;
                                resParam.value = parser.nextText();

                                if(DebugLog.enabled) {
                                    DebugLog.verbose("LanguageManager", "解析" + resName + "-" + resParam.value);
                                }
                                
                                if (!TextUtils.isEmpty(resParam.value)) {
                                    resultMap.put(resName, resParam);
                                }
                            }
                            break;
                    }
                    eventType = parser.next();
                }

            } catch (Exception e) {
                // A parse or I/O error ends reading but keeps the entries gathered so far, so a
                // broken pack can still load in part.
                if (DebugLog.enabled) {
                    DebugLog.verbose("LanguageManager", "解析出错: " + e.toString());
                    StackTraceElement[] stackTrace = e.getStackTrace();
                    for (StackTraceElement element : stackTrace) {
                        DebugLog.verbose("LanguageManager", element.toString());
                    }
                }
            }
        }
        return resultMap;
    }
    
    
    /**
     * 重新加载当前语言
     */
    public void reloadCurrentLanguage() {
        // force is true, so this reload saves the code and posts LanguageChangedEvent but skips
        // LanguageRefreshEvent.
        switchLanguage(currentLanguage, true);
    }
    
    /**
     * 初始化当前语言及其内容
     */
    public void initCurrentLanguage() {
        String savedLanguageCode = getSavedLanguageCode();
        boolean changed = false;
        // Example: with nothing saved and a system locale of de_DE the code becomes "de_DE", which
        // getLanguageBean can also match through a "de" entry.
        if(TextUtils.isEmpty(savedLanguageCode)) {
            // 未保存过语言时使用系统语言
            savedLanguageCode = getSystemLocaleCode();
            changed = true;
        }
        
        DebugLog.warn("LanguageManager", "keycode = " + savedLanguageCode);
        { 
            // Without an installed bean the current code, "en_US" at start, is used instead;
            // changed then makes loadLanguage save whichever code was chosen.
            LanguageBean item = getLanguageBean(savedLanguageCode);
            if (item == null || !item.isInstalled()) {
                savedLanguageCode = currentLanguage;
                changed = true;
            }
        }
        // sendEvent and force are both false, so only LanguageRefreshEvent is posted.
        loadLanguage(savedLanguageCode, false, changed, false);
    }
    
    /**
     * 保存当前使用语言至存储
     */
    public void saveCurrentLanguage(String lang) {
        LanguageFiles.saveUsingLanguage(appContext, lang);
    }

    public void prepare() {
    }

    @Override
    public void onModuleCreate() {
    }

    @Override
    public void onModuleReady() {
        EventBusHelper.post(new LanguageInitEvent());
    }

    @Override
    public void onModuleLoad() {
        // The list must be filled first; otherwise every getLanguageBean lookup in
        // initCurrentLanguage misses and no language is loaded.
        loadLanguageList();
        initCurrentLanguage();
    }
    
    /**
     * 根据语言编码切换当前语言
     */
    public void switchLanguage(String localeCode, boolean force) {
        // Saves the code and posts LanguageChangedEvent; LanguageRefreshEvent follows only when
        // force is false.
        loadLanguage(localeCode, true, true, force);
    }
    
    public String getCurrentLanguage() {
        return this.currentLanguage;
    }
    
    public LanguageBean getLanguageBean(String localeCode) {
        // An exact match wins; otherwise the part before the first "_" is tried, so "zh_TW" finds
        // a "zh" entry when no "zh_TW" entry exists.
        LanguageBean bean = languages.get(localeCode);
        if(bean == null && localeCode.contains("_")) {
            String key = localeCode.split("_")[0];
            bean = languages.get(key);
        }
        return bean;
    }
    
    public String getCurrentDisplayName() {
        
        if(TextUtils.isEmpty(currentLanguage)) {
            return "";
        }
        
        // Returns a name only when the bean found for the current code is one of the listed beans,
        // else an empty string.
        final LanguageBean currentItem = getLanguageBean(currentLanguage);
        Collection<LanguageBean> languageBeans = languages.values();
        if(languageBeans != null && languageBeans.size() > 0) {
            for(LanguageBean item: languageBeans) {
                if(item == currentItem) {
                    return item.getDisplayName();
                }
            }       
        } 
        return "";
    }
    
    public ArrayList<LanguageBean> getLanguageList() {
        // Flags are refreshed first so the copy shows the current IN_USE state; the new list holds
        // the same bean objects.
        refreshUsageFlags();
        return new ArrayList<LanguageBean>(languages.values());
    }
    
    /**
     * 获取动态加载资源的语言资源访问类
     */
    public LanguageResources getLanguageResources() {
        return resources;
    }

    /**
     * 通过资源id取得其名称
     */
    private String getResourceName(int id) {
        Resources resources = appContext.getResources();
        // The entry name is the key language packs use in their name attribute, e.g. the id of
        // R.string.title gives "title".
        return resources.getResourceEntryName(id);
    }
    
    public String getStringById(int id) {
        String resourceName = getResourceName(id);
        return findString(resourceName);
    }
    
    public String[] getStringArrayById(int id) {
        String resourceName = getResourceName(id);
        return findStringArray(resourceName);
    }
    
    public String getSystemLocaleCode() {
        Locale locale = WowApplication.getSystemLocale();
        // Unlike getSystemLanguageCode, which reads getCurrentLocale and returns only the
        // language, this reads getSystemLocale and adds the country, e.g. "pt_BR".
        return locale.getLanguage().toLowerCase(Locale.US) + LOCALE_CODE_SEPARATOR
                + locale.getCountry().toUpperCase(Locale.US);
    }
    
    public String getSavedLanguageCode() {
        return LanguageFiles.readUsingLanguage(appContext);// 读取保存过的语言编码
    }
    
    public boolean isInternalLanguage(String localeCode) {
        LanguageBean bean = getLanguageBean(localeCode);
        return (bean != null && bean.isInternal()); 
    }
    
    public boolean isCurrentInternal() {
        return isInternalLanguage(currentLanguage);
    }
}
