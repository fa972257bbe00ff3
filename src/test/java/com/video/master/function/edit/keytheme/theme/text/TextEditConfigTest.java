/*
 * Checks how a theme's text config keeps its theme values. A cancelled preview restores the saved
 * font, colour and style, and a reset puts back the theme's text once, reporting whether anything
 * changed.
 */
package com.video.master.function.edit.keytheme.theme.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.video.master.function.edit.text.bean.TextBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextEditConfigTest {

    /**
     * Builds one config through the builder, which appends it to the given list, and returns that
     * entry; its saved values are the ones set here.
     */
    private static TextEditConfig themeText() {
        List<TextEditConfig> texts = new ArrayList<>();
        TextEditConfig.builder().setId(7).setText("Title").setTextColor(0xffffffff)
                .setFontName("Montserrat-Bold.ttf").addTo(texts);
        return texts.get(0);
    }

    @Test
    public void cancelledPreviewFallsBackToTheThemesOwnUntilAStyleIsConfirmed() {
        TextEditConfig config = themeText();
        // What the entry fragment does when the panel is cancelled before any confirm.
        config.setFontName("Homer.ttf");
        config.setFontName(config.getSavedFontName());
        config.setTextColor(config.getSavedTextColor());
        config.setTextBean(config.getSavedTextBean());
        assertEquals("Montserrat-Bold.ttf", config.getFontName());
        assertEquals(0xffffffff, config.getTextColor());
        // No style was set at build time, so the saved text style is null.
        assertNull(config.getTextBean());
    }

    @Test
    public void resetRestoresTheThemesTextOnceAndTellsWhetherItChanged() {
        TextEditConfig config = themeText();
        config.setText("Mine");
        config.setTextColor(0xff000000);
        config.setTextBean(new TextBean());
        assertTrue(config.needRefreshOnReset());
        assertEquals("Title", config.getText());
        assertEquals(0xffffffff, config.getTextColor());
        assertNull(config.getTextBean());
        // The first reset found changes and returned true; the values now equal the theme's, so a
        // second reset reports false.
        assertFalse(config.needRefreshOnReset());
    }
}
