/*
 * Carries one result of the theme text font and colour panel: the picked style, its list position,
 * the colour and the text, plus whether the choice is final or still a preview.
 */
package com.video.master.function.edit.keytheme.theme.text;

import com.video.master.function.edit.text.bean.TextBean;

/**
 * 主题文字的字体/颜色选择结果：预览（未确认）或确认。预览时 textBean 为 null 表示取消，恢复到上次确认的值。
 */
public class TextFontConfirmEvent {
    private final TextBean textBean;
    private final int fontPosition;
    private final int textColor;
    private final String text;
    private final boolean confirmed;

    /**
     * The four-argument form always builds a preview, with confirmed false.
     */
    public TextFontConfirmEvent(TextBean textBean, int fontPosition, int textColor, String text) {
        this(textBean, fontPosition, textColor, text, false);
    }

    public TextFontConfirmEvent(TextBean textBean, int fontPosition, int textColor, String text, boolean confirmed) {
        this.textBean = textBean;
        this.fontPosition = fontPosition;
        this.textColor = textColor;
        this.text = text;
        this.confirmed = confirmed;
    }

    public TextBean getTextBean() {
        return textBean;
    }

    public int getFontPosition() {
        return fontPosition;
    }

    public int getTextColor() {
        return textColor;
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
