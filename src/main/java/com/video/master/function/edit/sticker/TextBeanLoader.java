package com.video.master.function.edit.sticker;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.core.content.ContextCompat;

import com.video.master.function.edit.text.bean.StickerFontBean;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.utils.DensityUtils;
import com.video.master.wowhttp.DownloadState;
import com.zalmevik.video.master.R;

import java.util.ArrayList;

/**
 * 加载文字样式（内置字体 + 服务器字体）与内置贴纸
 */
public class TextBeanLoader {
    private final Context context;

    public TextBeanLoader(Context context) {
        this.context = context;
    }

    /**
     * Built-in styles first (fonts in the assets), then the fonts the server lists. A server font
     * whose file is already on disk comes back downloaded, with its path set. Every bean carries
     * the sample text and a preview size of one cell of the three-column grid.
     */
    public ArrayList<TextBean> loadTextBeans() {
        ArrayList<TextBean> beans = new ArrayList<>();
        // Each entry has the form "styleName#fontFileName". An entry without '#' throws at
        // parts[1].
        for (String entry : context.getResources().getStringArray(R.array.text_styles)) {
            String[] parts = entry.split("#");
            TextBean bean = new TextBean();
            bean.setStyleName(parts[0]);
            bean.setFontFileName(parts[1]);
            beans.add(bean);
        }
        StickerFontManager fontManager = StickerFontManager.getInstance();
        // Server fonts are appended after the built-in styles, so the built-ins keep the first
        // indexes in the list.
        for (StickerFontBean font : fontManager.getFonts()) {
            TextBean bean = new TextBean();
            bean.setId(font.getId());
            bean.setStyleName(font.getName());
            bean.setFontFileName(font.getFontFileName());
            bean.setDownloadUrl(font.getDownloadUrl());
            // Only fonts whose file is present get a path and the success state. The others keep
            // the bean's default state and no path.
            if (fontManager.fontFileExists(font.getId(), font.getFontFileName())) {
                bean.setFontPath(fontManager.fontFilePath(font.getId(), font.getFontFileName()));
                bean.setDownloadState(DownloadState.STATE_SUCCESS);
            }
            beans.add(bean);
        }
        int cellWidth = DensityUtils.calculateItemSize(context, 3, 3);
        String sample = context.getString(R.string.guide_tap_add_text);
        for (TextBean bean : beans) {
            bean.setWidth(cellWidth);
            // Previews are half as tall as they are wide. A 300 px cell gives 150 px, and an odd
            // width loses its last pixel to integer division.
            bean.setHeight(cellWidth / 2);
            applyTextStyle(bean, sample, R.color.lk);
        }
        return beans;
    }

    /**
     * Sets the text and a flat colour (both gradient stops the same).
     */
    public void applyTextStyle(TextBean bean, String text, int colorRes) {
        int color = ContextCompat.getColor(context, colorRes);
        bean.setText(text);
        bean.setColors(new int[]{color, color});
    }

    /**
     * The built-in stickers in tab order, each a 90dp square drawable named by its index.
     */
    public ArrayList<TextBean> loadBuiltinTexts() {
        ArrayList<TextBean> beans = new ArrayList<>();
        int size = DensityUtils.dpToPx(context, 90.0F);
        TypedArray images = context.getResources().obtainTypedArray(R.array.builtin_stickers);
        for (int i = 0; i < images.length(); i++) {
            TextBean bean = new TextBean();
            // A non-resource entry yields 0, which TextStickerWidget treats as having no drawable.
            bean.setResId(images.getResourceId(i, 0));
            bean.setWidth(size);
            bean.setHeight(size);
            // Ids follow array order ("builtin_0", "builtin_1", ...), so reordering the array
            // changes every later sticker's id.
            bean.setStickerId("builtin_" + i);
            bean.setText("builtin_" + i);
            beans.add(bean);
        }
        images.recycle();
        return beans;
    }
}
