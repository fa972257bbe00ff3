/*
 * Adapts the emoji sticker editing fragment to collages. Time spans are read from CollageManager,
 * and selections and removals are forwarded both to CollageManager and to the collage time panel.
 * On release, the collage function stays enabled only while stickers remain. collectTextBeans
 * renders each widget to TextStyle entries for its span, bakes the widget's rotation into each
 * bitmap and records the placement together with the target and surface sizes.
 */
package com.video.master.function.edit.collage;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.sticker.fragment.VideoEmojiEditFragment;
import com.video.master.function.edit.text.bean.TextStyle;
import com.video.master.function.edit.text.view.TextStickerWidget;
import com.video.master.function.edit.sticker.TextTimeManager;

import java.util.ArrayList;
import java.util.List;

public class VideoCollageEditFragment extends VideoEmojiEditFragment {
    @Override
    protected TextTimeManager.TimeRange getFrameInfo(int position) {
        // Widget index and manager index are used as the same value, so widget order has to follow
        // the manager's list order.
        return CollageManager.getInstance().getRange(position);
    }

    @Override
    protected <T extends TextTimeManager.TimeRange> List<T> getFrameList() {
        // Unchecked cast of the manager's live list; changes through it change the manager.
        return (List<T>) (List) CollageManager.getInstance().getRanges();
    }

    @Override
    protected void registerWithActivity() {
        ((VideoEditActivity) getActivity()).setMainTouchListener(this);
    }

    @Override
    protected void notifyEditReset() {
        // An edit reset clears the selection in the panel's rows.
        getEditController().getCollageTimePanelFragment().deselectAllClips();
    }

    @Override
    protected void updateFrameSelection(int position, boolean remove) {
        // Removal drops both bean and span from the manager; otherwise only the manager's selected
        // index changes.
        if (remove) {
            CollageManager.getInstance().removeAt(position);
        } else {
            CollageManager.getInstance().setSelectedIndex(position);
        }
    }

    @Override
    protected void updateTimelineSelection(int position, boolean isRemove) {
        // Positions arrive in manager order; the panel converts them to its reversed row order.
        if (isRemove) {
            getEditController().getCollageTimePanelFragment().removeItem(position);
        } else {
            getEditController().getCollageTimePanelFragment().selectItem(position);
        }
    }

    /**
     * Exposes the superclass count publicly; the panel's save report and onReleaseState both read
     * it.
     */
    public int getStickerCount2() {
        return super.getStickerCount();
    }

    @Override
    public List<TextStyle> collectTextBeans(int width, int height) {
        List<TextStickerWidget> widgets = this.widgets;
        if (widgets == null || widgets.size() == 0) {
            return new ArrayList<>();
        }
        List<TextStyle> collectTextBeans = new ArrayList<>(this.widgets.size());
        // Widget index i takes its span from manager index i through getFrameInfo.
        for (int index = 0; index < this.widgets.size(); ++index) {
            TextStickerWidget widget = this.widgets.get(index);
            float rotation = widget.getRotation();
            TextTimeManager.TimeRange range = getFrameInfo(index);
            List<TextStyle> textBeans = widget.buildTextStyles(range.getStartTime(), range.getEndTime());
            for (TextStyle bean : textBeans) {
                Bitmap bitmap = bean.getBitmap();
                // Entries whose bitmap is null or has a zero side are left out of the result.
                if (bitmap != null && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
                    Matrix matrix = new Matrix();
                    // Rotation is about the bitmap centre, and createBitmap with that matrix
                    // returns a bitmap sized to the rotated bounds, so it can be larger than the
                    // original.
                    matrix.postRotate(rotation, ((float) bitmap.getWidth()) / 2f, ((float) bitmap.getHeight()) / 2f);
                    Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    // Unrotated widgets are placed by window position minus half the margin around
                    // the surface: with screenWidth 1080, surfaceWidth 1000 and window x 140, x
                    // becomes 140 - 40 = 100. The x value goes into setRotation and the y value
                    // into setAlpha.
                    if (rotation == 0f) {
                        int[] location = new int[2];
                        widget.getContentView().getLocationInWindow(location);
                        // 未旋转时，由控件在窗口中的位置换算出在画面中的坐标
                        bean.setRotation(location[0] - (screenWidth - surfaceWidth) / 2f);
                        bean.setAlpha(location[1] - (screenHeight - surfaceHeight) / 2f);
                    } else {
                        // 主要用于记录 rotate 后的控件的中心点坐标
                        float xPos = widget.getX() + widget.getWidth() / 2f;
                        float yPos = widget.getY() + widget.getHeight() / 2f;
                        // 得到最终rotation后图片的 x,y 坐标
                        float x = xPos - ((float) rotateBitmap.getWidth()) / 2f;
                        float y = yPos - ((float) rotateBitmap.getHeight()) / 2f;
                        // The rotated bitmap is centred on the widget's centre: a widget at x 100
                        // with width 200 has centre 200, and a rotated bitmap 260 wide gives x 70.
                        bean.setRotation(x);
                        bean.setAlpha(y);
                    }
                    // Every kept entry also carries the target width and height and the surface
                    // width and height in these four setter slots.
                    bean.setScaleX(width);
                    bean.setPosY(height);
                    bean.setPosX(surfaceWidth);
                    bean.setLetterSpacing(surfaceHeight);
                    bean.setBitmap(rotateBitmap);
                    collectTextBeans.add(bean);
                }
            }
        }
        return collectTextBeans;
    }

    @Override
    public void onReleaseState() {
        // The collage function entry stays registered only while at least one collage sticker
        // remains.
        CollageHelper.setCollageEnabled(getStickerCount2() > 0);
    }
}
