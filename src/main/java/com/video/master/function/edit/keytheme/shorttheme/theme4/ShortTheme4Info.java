/*
 * Holds this theme's fixed settings: its id, a minimum video duration, three default text entries
 * and the time range in which the complete text is shown. The three text ids are static and taken
 * from the shared TextIdGenerator in the order title, subtitle, description. prepareThemeTextData
 * fills the caller's list with one config per id. Each config uses the same bundled font and black
 * colour, with its own size, length limit and line limit.
 */
package com.video.master.function.edit.keytheme.shorttheme.theme4;

import android.graphics.Color;

import androidx.annotation.Keep;

import com.video.master.function.edit.keytheme.shorttheme.base.IShortThemeInfo;
import com.video.master.function.edit.keytheme.theme.text.TextEditConfig;

import java.util.List;

@Keep
public class ShortTheme4Info implements IShortThemeInfo {

    public static final int TITLE_ID = IShortThemeInfo.TextIdGenerator.nextId();
    public static final int SUBTITLE_ID = IShortThemeInfo.TextIdGenerator.nextId();
    public static final int DESCRIPTION_ID = IShortThemeInfo.TextIdGenerator.nextId();

    @Override
    public int getOneKeyThemeId() {
        // ShortTheme4Pipeline passes this same value to its EffectProvider, so the two must be
        // changed together.
        return 31872;
    }

    @Override
    public int getRequireMinVideoDuration() {
        return 6000;
    }

    private static final String TYPEFACE = "SourceCodePro-Regular-12.ttf";

    /**
     * Appends in the order title, subtitle, description. ShortTheme4Renderer reads its text
     * entries by index 0, 1 and 2 in that same order.
     */
    @Override
    public void prepareThemeTextData(List<TextEditConfig> textList) {
        TextEditConfig.ThemeTextItemBuilder builder = TextEditConfig.builder();
        builder.setId(TITLE_ID);
        builder.setText("Weekend time");
        builder.setTextColor(Color.BLACK);
        builder.setTextSize(18);
        builder.setFontName(TYPEFACE);
        builder.setMaxLength(20);
        builder.setMaxLines(1);
        builder.addTo(textList);

        builder = TextEditConfig.builder();
        builder.setId(SUBTITLE_ID);
        builder.setText("Afternoon tea");
        builder.setTextColor(Color.BLACK);
        builder.setTextSize(11);
        builder.setFontName(TYPEFACE);
        builder.setMaxLength(32);
        builder.setMaxLines(1);
        builder.addTo(textList);

        builder = TextEditConfig.builder();
        builder.setId(DESCRIPTION_ID);
        builder.setText("Black Coffee, Newspaper and Glasses on Desk.");
        builder.setTextColor(Color.BLACK);
        builder.setTextSize(11);
        builder.setFontName(TYPEFACE);
        builder.setMaxLength(100);
        builder.setMaxLines(3);
        builder.addTo(textList);
    }

    @Override
    public int[] getTextCompleteShowTimeRange() {
        // The start, 2820, falls just after 2800, where the latest text animations in
        // ShortTheme4Renderer (subtitle and description) end. The end is left open.
        return new int[]{2820, Integer.MAX_VALUE};
    }

}
