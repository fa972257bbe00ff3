package com.video.master.function.edit.keytheme.theme.text;

import android.graphics.RectF;

import com.video.master.function.edit.text.bean.TextBean;

import java.util.List;

/**
 * 短视频主题中一段可编辑的文字：文字、颜色、大小、字体（主题自带字体名或用户选的文字样式），
 * 以及渲染后在画面中的位置。创建时的值保留为默认值，重置时恢复。
 */
public class TextEditConfig {
    private int id;
    private String text;
    private int textColor;
    private float textSize;
    private String fontName;
    private int maxLength;
    private int maxLines;
    private int spacing;
    private int alignment;
    private TextBean textBean;
    private RectF textRect;

    private String defaultText;
    private int defaultTextColor;
    private String defaultFontName;

    public static ThemeTextItemBuilder builder() {
        return new ThemeTextItemBuilder();
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * Font file of the theme (in the assets or the theme folder).
     */
    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    /**
     * Longest text the input accepts; 0 for no limit.
     */
    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Most lines the input accepts; 0 for no limit.
     */
    public int getMaxLines() {
        return maxLines;
    }

    /**
     * Text style picked in the text panel, whose font is used when the theme font is not found;
     * null until one is picked.
     */
    public TextBean getTextBean() {
        return textBean;
    }

    public void setTextBean(TextBean textBean) {
        this.textBean = textBean;
    }

    /**
     * Where the text was drawn in the output frame, null before it is drawn.
     */
    public RectF getTextRect() {
        return textRect;
    }

    public void setRect(RectF rect) {
        this.textRect = rect;
    }

    public void release() {
        textRect = null;
    }

    /**
     * Puts text, colour and font back to the theme's own; true when one of them had changed, so
     * the text on the player has to be drawn again.
     */
    public boolean needRefreshOnReset() {
        boolean changed = !equal(text, defaultText) || textColor != defaultTextColor
                || !equal(fontName, defaultFontName) || textBean != null;
        text = defaultText;
        textColor = defaultTextColor;
        fontName = defaultFontName;
        textBean = null;
        return changed;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static class ThemeTextItemBuilder {
        private final TextEditConfig config = new TextEditConfig();

        public ThemeTextItemBuilder setId(int id) {
            config.id = id;
            return this;
        }

        public ThemeTextItemBuilder setText(String text) {
            config.text = text;
            return this;
        }

        public ThemeTextItemBuilder setTextColor(int textColor) {
            config.textColor = textColor;
            return this;
        }

        public ThemeTextItemBuilder setTextSize(float textSize) {
            config.textSize = textSize;
            return this;
        }

        public ThemeTextItemBuilder setFontName(String fontName) {
            config.fontName = fontName;
            return this;
        }

        public ThemeTextItemBuilder setMaxLength(int maxLength) {
            config.maxLength = maxLength;
            return this;
        }

        public ThemeTextItemBuilder setMaxLines(int maxLines) {
            config.maxLines = maxLines;
            return this;
        }

        public ThemeTextItemBuilder setSpacing(int spacing) {
            config.spacing = spacing;
            return this;
        }

        public ThemeTextItemBuilder setAlignment(int alignment) {
            config.alignment = alignment;
            return this;
        }

        /**
         * Adds the built text to the list; its values now are its defaults.
         */
        public void addTo(List<TextEditConfig> list) {
            config.defaultText = config.text;
            config.defaultTextColor = config.textColor;
            config.defaultFontName = config.fontName;
            list.add(config);
        }
    }
}
