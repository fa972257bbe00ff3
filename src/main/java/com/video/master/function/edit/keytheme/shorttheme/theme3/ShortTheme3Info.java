/*
 * Holds this short theme's fixed settings: theme id 31871, a minimum video duration of 5000, a
 * full-text display range of 1800 to 4000, and two default white Palatino text entries for a title
 * and a subtitle.
 */
package com.video.master.function.edit.keytheme.shorttheme.theme3;

import android.graphics.Color;

import androidx.annotation.Keep;

import com.video.master.function.edit.keytheme.shorttheme.base.IShortThemeInfo;
import com.video.master.function.edit.keytheme.theme.text.TextEditConfig;

import java.util.List;

@Keep
public class ShortTheme3Info implements IShortThemeInfo {

    /**
     * Assigned once when the class loads, title before subtitle, and used as the ids of the two
     * entries that prepareThemeTextData adds.
     */
    public static final int TITLE_ID = TextIdGenerator.nextId();
    public static final int SUBTITLE_ID = TextIdGenerator.nextId();

    private static final String TYPEFACE = "Palatino.ttc";

    @Override
    public int getRequireMinVideoDuration() {
        return 5000;
    }

    @Override
    public int[] getTextCompleteShowTimeRange() {
        return new int[] { 1800, 4000 };
    }

    @Override
    public int getOneKeyThemeId() {
        // Same id that ShortTheme3Effect passes to its EffectProvider superclass.
        return 31871;
    }

    @Override
    public void prepareThemeTextData(List<TextEditConfig> textList) {
        // Appends the title and then the subtitle to textList, in that order; the title allows one
        // line with max length 30 at size 27, and the subtitle two lines with max length 70 at
        // size 18.
        TextEditConfig.ThemeTextItemBuilder builder = TextEditConfig.builder();
        builder.setId(TITLE_ID);
        builder.setText("Fashion Daily");
        builder.setTextColor(Color.WHITE);
        builder.setTextSize(27);
        builder.setFontName(TYPEFACE);
        builder.setMaxLength(30);
        builder.setMaxLines(1);
        builder.addTo(textList);

        builder = TextEditConfig.builder();
        builder.setId(SUBTITLE_ID);
        builder.setText("Enjoy everything in my life");
        builder.setTextColor(Color.WHITE);
        builder.setTextSize(18);
        builder.setFontName(TYPEFACE);
        builder.setMaxLength(70);
        builder.setMaxLines(2);
        builder.addTo(textList);
    }
}
