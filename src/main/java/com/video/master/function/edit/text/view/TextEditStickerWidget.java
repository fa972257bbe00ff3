package com.video.master.function.edit.text.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.video.master.function.edit.keytheme.frame.TextBitmapRenderer;
import com.video.master.function.edit.text.bean.TextBean;

/**
 * 视频上的一个文字贴纸：内容为按文字样式（字体、颜色）渲染的文字图片，移动、旋转、缩放同普通贴纸。
 */
public class TextEditStickerWidget extends TextStickerWidget {

    public TextEditStickerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getText() {
        return textBean == null ? null : textBean.getText();
    }

    /**
     * Takes a copy of the style and renders it centred on the surface.
     */
    public void loadText(TextBean bean) {
        render(bean);
        // render has just set the layout params. The surface size must already be set through
        // setSurfaceSize: with a surface 1080 wide and a sticker 424 wide, x is 328.
        setX((surfaceWidth - getLayoutParams().width) / 2f);
        setY((surfaceHeight - getLayoutParams().height) / 2f);
    }

    /**
     * Takes a copy of the style and renders it where the sticker is, keeping its centre.
     */
    public void updateText(TextBean bean) {
        // The centre is read before render changes the size; with no layout params yet, it is the
        // top-left corner.
        float centerX = getX() + (getLayoutParams() == null ? 0 : getLayoutParams().width / 2f);
        float centerY = getY() + (getLayoutParams() == null ? 0 : getLayoutParams().height / 2f);
        render(bean);
        setX(centerX - getLayoutParams().width / 2f);
        setY(centerY - getLayoutParams().height / 2f);
    }

    /**
     * The sticker is sized to the text image plus room for the handles.
     */
    private void render(TextBean bean) {
        // The style is cloned so that later changes to the caller's bean do not alter this
        // sticker. Its size is then reset, so the stored width and height are always those of this
        // render.
        textBean = bean.clone();
        textBean.setWidth(0);
        textBean.setHeight(0);
        TextBitmapRenderer renderer = new TextBitmapRenderer(getContext());
        renderer.setTextBean(textBean);
        Bitmap bitmap = renderer.getBitmap();
        textBean.setWidth(bitmap.getWidth());
        textBean.setHeight(bitmap.getHeight());
        contentView.setImageBitmap(bitmap);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new LayoutParams(0, 0);
        }
        // The margins of half a handle on each side add up to one handleSize, so the content view
        // is exactly the bitmap size. For example, a 400x100 bitmap with 72px handles gives
        // 472x172.
        params.width = bitmap.getWidth() + handleSize;
        params.height = bitmap.getHeight() + handleSize;
        setLayoutParams(params);
    }

    /**
     * INVISIBLE keeps the sticker's place in the layout and its position.
     */
    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }
}
