/*
 * Acts as a central cache for short themes, built once as a static singleton. The constructor
 * takes the theme infos from ThemeLoader and stores each theme's text configs in a SparseArray
 * keyed by its one-key theme id. Lookups by theme id scan the infos in load order and fall back to
 * -1, {0, 0} or null for unknown ids. loadTypeface resolves a font for theme texts,
 * checkVideoDuration warns when the clips are too short, and releaseTexts releases the cached
 * configs without removing them.
 */
package com.video.master.function.edit.keytheme.shorttheme.base;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import com.video.master.application.AppManager;
import com.video.master.application.WowApplication;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.keytheme.onekey.OneKeyThemeDataManager;
import com.video.master.function.edit.keytheme.theme.text.TextEditConfig;
import com.video.master.function.edit.sticker.StickerFontManager;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.utils.file.FileUtils;
import com.zalmevik.video.master.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 短视频主题帮助类
 * 负责主题文字创建、引用字体Typeface创建、主题所需视频时长校验
 */
public class ShortThemeManager {
    public static ShortThemeManager getInstance() {
        return instance;
    }

    /**
     * Compares the summed trimmed duration with the theme's minimum, both in the units that
     * getRequireMinVideoDuration uses. The tip shows duration / 1000, so 15000 becomes 15. An
     * unknown theme returns -1 and skips the check.
     */
    public void checkVideoDuration(Context context, int themeId) {
        int duration = getRequiredDuration(themeId);
        if (duration < 0) {
            return;
        }
        // 时间不足
        if (VideoEditDataManager.getInstance().sumTrimmedDurations() - duration < 0) {
            String addVideoTips = context.getString(R.string.short_theme_add_video_tips, duration / 1000);
            Toast.makeText(context, addVideoTips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The lookup order is a file at the root of the app's assets, then, for a positive id other
     * than 31873, the theme's zip directory joined with fontPath, then fontPath as a plain file,
     * then the bean's own font when StickerFontManager finds it, and otherwise Typeface.DEFAULT.
     * The asset root listing is cached, but it is read again on any call while it is still empty.
     */
    public Typeface loadTypeface(int id, String fontPath, TextBean bean) {
        if (assetFonts.isEmpty()) {
            try {
                String[] files = WowApplication.getApp().getAssets().list("");
                if (files != null) {
                    Collections.addAll(assetFonts, files);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (assetFonts.contains(fontPath)) {
            return Typeface.createFromAsset(WowApplication.getApp().getAssets(), fontPath);
        } else if (id > 0 && id != 31873) {
            String name = OneKeyThemeDataManager.getInstance().getZipDirectoryByKey(id);
            String path = name + File.separator + fontPath;
            if (FileUtils.isFileNonEmpty(path)) {
                return Typeface.createFromFile(path);
            } else if (FileUtils.isFileNonEmpty(fontPath)) {
                return Typeface.createFromFile(fontPath);
            }
        }
        if (bean != null && null != bean.getFontPath() && StickerFontManager.getInstance().fontFileExists(bean.getId(), bean.getFontFileName())) {
            return Typeface.createFromFile(bean.getFontPath());
        } else {
            return Typeface.DEFAULT;
        }
    }

    // 根据唯一id查找
    public TextEditConfig findTextById(int id) {
        int size = themeTextsById.size();
        for (int i = 0; i < size; i++) {
            List<TextEditConfig> list = themeTextsById.valueAt(i);
            if (list != null) {
                for (TextEditConfig config : list) {
                    if (config.getId() == id) {
                        return config;
                    }
                }
            }
        }
        return null;
    }

    public MutableLiveData<TextEditConfig> getTextLiveData() {
        return textLiveData;
    }

    public int getRequiredDuration(int themeId) {
        for (IShortThemeInfo info : themeInfos) {
            if (info.getOneKeyThemeId() == themeId) {
                return info.getRequireMinVideoDuration();
            }
        }
        return -1;
    }

    /**
     * SparseArray.get returns null for a theme id that has no entry.
     */
    public List<TextEditConfig> getTexts(int themeId) {
        return themeTextsById.get(themeId);
    }

    public int[] getTextShowTimeRange(int themeId) {
        for (IShortThemeInfo info : themeInfos) {
            if (info.getOneKeyThemeId() == themeId) {
                return info.getTextCompleteShowTimeRange();
            }
        }
        return new int[]{0, 0};
    }

    /**
     * True when the theme is in today's unlock record (ids joined by '#').
     */
    public boolean isThemeUnlocked(int themeId) {
        String ids = AppManager.getInstance().getPrefStore().getString("key_unlock_premium_theme_today", "");
        // Matches whole tokens only: with "12#7", theme 7 matches but theme 1 does not.
        return Arrays.asList(ids.split("#")).contains(String.valueOf(themeId));
    }

    public boolean hasTheme(int themeId) {
        for (IShortThemeInfo info : themeInfos) {
            if (info.getOneKeyThemeId() == themeId) {
                return true;
            }
        }
        return false;
    }

    /**
     * The configs stay cached after release, so getTexts and findTextById still return them.
     */
    public void releaseTexts() {
        int size = themeTextsById.size();
        for (int i = 0; i < size; i++) {
            List<TextEditConfig> list = themeTextsById.valueAt(i);
            if (list != null) {
                for (TextEditConfig config : list) {
                    config.release();
                }
            }
        }
    }

    /**
     * Field initializers run before this body, so themeInfos is already loaded and the SparseArray
     * exists here. If two infos share a theme id, only the later one's texts are kept.
     */
    private ShortThemeManager() {
        for (IShortThemeInfo info : themeInfos) {
            int themeId = info.getOneKeyThemeId();
            List<TextEditConfig> texts = new ArrayList<>();
            info.prepareThemeTextData(texts);
            themeTextsById.put(themeId, texts);
        }
    }

    public static ShortThemeManager instance = new ShortThemeManager();

    private List<String> assetFonts = new ArrayList<>();
    private final List<IShortThemeInfo> themeInfos = IShortThemeInfo.ThemeLoader.loadAll();

    // 缓存主题的文字
    private SparseArray<List<TextEditConfig>> themeTextsById = new SparseArray<>();

    private MutableLiveData<TextEditConfig> textLiveData = new MutableLiveData<>();
}
