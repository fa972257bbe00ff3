/*
 * Describes theme 31873 to the short-theme framework: its id, the minimum video length it needs,
 * the single title text it seeds, and the window in which that text is fully shown.
 */
package com.video.master.function.edit.keytheme.shorttheme.theme2;

import androidx.annotation.Keep;

import com.video.master.function.edit.keytheme.shorttheme.base.IShortThemeInfo;
import com.video.master.function.edit.keytheme.theme.text.TextEditConfig;

import java.util.List;

@Keep
public class ShortTheme2Info implements IShortThemeInfo {
    private static final String TYPEFACE = "Painting_With_Chocolate.ttf";
    /**
     * Assigned once when the class is initialised, so all instances share the same title id.
     */
    public static final int TITLE_ID = TextIdGenerator.nextId();

    @Override
    public int getOneKeyThemeId() {
        return 31873;
    }

    @Override
    public int getRequireMinVideoDuration() {
        return 7 * 1000;
    }

    @Override
    public void prepareThemeTextData(List<TextEditConfig> textEditConfigList) {
        TextEditConfig.ThemeTextItemBuilder title = TextEditConfig.builder();
        title.setId(TITLE_ID);
        title.setText("Bon voyage");
        title.setTextColor(0xFF212121);
        title.setTextSize(23);
        title.setFontName(TYPEFACE);
        title.setSpacing(14);
        title.setAlignment(1);

        // Appends the one title entry to the caller's list.
        title.addTo(textEditConfigList);
    }

    @Override
    public int[] getTextCompleteShowTimeRange() {
        // A new array is built on each call. Its end, 6600, equals the 200 * 33 title background
        // length in ShortTheme2Renderer.
        return new int[]{1680 ,6600 };
    }
}
