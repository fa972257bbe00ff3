/*
 * Describes this theme: its id, when the texts are fully shown, its default title and subtitle,
 * and the minimum video length.
 */
package com.video.master.function.edit.keytheme.shorttheme.theme1;

import androidx.annotation.Keep;

import com.video.master.function.edit.keytheme.shorttheme.base.IShortThemeInfo;
import com.video.master.function.edit.keytheme.theme.text.TextEditConfig;

import java.util.List;

/**
 * Keep stops code shrinking from removing or renaming the class.
 */
@Keep
public class ShortTheme1Info implements IShortThemeInfo {

    /**
     * Each id comes from TextIdGenerator once, when the class is initialised.
     */
    public static final int TITLE_ID = TextIdGenerator.nextId();
    public static final int SUBTITLE_ID = TextIdGenerator.nextId();

    @Override
    public int getOneKeyThemeId() {
        return 31870;
    }

    @Override
    public int[] getTextCompleteShowTimeRange() {
        // 2440 is when the subtitle fade-in ends in ShortTheme1Composer, and 5200 is just before
        // both texts start fading out at 5240.
        return new int[]{2440, 5200};
    }

    @Override
    public void prepareThemeTextData(List<TextEditConfig> out) {
        // The title is added before the subtitle; the composer builds the title layer from index 0
        // and the subtitle layer from index 1.
        TextEditConfig.ThemeTextItemBuilder builder = TextEditConfig.builder();
        builder.setId(TITLE_ID);
        builder.setText("A Fine Day");
        builder.setTextColor(0xff5E5E5E);
        builder.setTextSize(26.5f);
        builder.setFontName("Montserrat-Medium.otf");
        builder.setMaxLength(20);
        builder.setMaxLines(1);
        builder.addTo(out);

        builder = TextEditConfig.builder();
        builder.setId(SUBTITLE_ID);
        builder.setText("Author By Atlantis");
        builder.setTextColor(0xff5E5E5E);
        builder.setTextSize(12f);
        builder.setFontName("Montserrat-Light.otf");
        builder.setMaxLength(30);
        builder.setMaxLines(1);
        builder.addTo(out);
    }

    @Override
    public int getRequireMinVideoDuration() {
        return 8000;
    }
}
