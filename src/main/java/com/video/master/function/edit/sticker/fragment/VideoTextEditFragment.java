package com.video.master.function.edit.sticker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.sticker.TextTimelineManager;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.edit.text.bean.TextStyle;
import com.video.master.function.edit.text.view.InputTextDialog;
import com.video.master.function.edit.text.view.TextEditStickerWidget;
import com.video.master.function.edit.text.view.TextStickerWidget;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 文字贴纸图层：负责文字贴纸的显示、编辑（输入框）、删除、移动、旋转、缩放，
 * 按 TextTimelineManager 的时间段显示，并在导出时生成每个文字贴纸的 TextStyle。
 * Widgets and timeline items are paired by list index.
 */
public class VideoTextEditFragment extends VideoEditBaseFragment implements VideoEditActivity.TouchInterceptor, TextStickerWidget.OnTouchingListener {
    private View contentView;
    private int surfaceWidth;
    private int surfaceHeight;
    private int screenWidth;
    private int screenHeight;

    private final List<TextEditStickerWidget> widgets = new ArrayList<>();
    private TextEditStickerWidget currentSticker;
    /**
     * True while the text list (VideoTextDetailFragment) is the panel shown, false while the font
     * and colour panel edits a sticker.
     */
    private boolean detailVisible;
    private InputTextDialog inputDialog;
    private float lastDistance;
    private boolean scaling;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.dd, container, false);
        Bundle arguments = getArguments();
        if (arguments != null) {
            surfaceWidth = arguments.getInt("SurfaceViewWidth");
            surfaceHeight = arguments.getInt("SurfaceViewHeight");
            screenWidth = arguments.getInt("ScreenWidth");
            screenHeight = arguments.getInt("ScreenHeight");
        }
        contentView.setClickable(false);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((VideoEditActivity) getActivity()).setToolTouchListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            addSticker((TextBean) getArguments().getParcelable("EXTRA_TEXT_BEAN"));
        }
    }

    @Override
    protected void onNewArguments(Bundle arguments) {
        super.onNewArguments(arguments);
        if (arguments != null) {
            addSticker((TextBean) arguments.getParcelable("EXTRA_TEXT_BEAN"));
        }
    }

    /**
     * A new sticker is centred, selected and becomes the one the text panel edits.
     */
    private void addSticker(TextBean textBean) {
        if (textBean == null || contentView == null) {
            return;
        }
        TextEditStickerWidget widget = new TextEditStickerWidget(getContext(), null);
        widget.setSurfaceSize(surfaceWidth, surfaceHeight, screenWidth, screenHeight);
        ((ViewGroup) contentView).addView(widget);
        widget.loadText(textBean);
        widget.setTouchingListener(this);
        for (TextEditStickerWidget other : widgets) {
            other.setSelecting(false);
        }
        widget.setSelecting(true);
        widgets.add(widget);
        currentSticker = widget;
    }

    public TextEditStickerWidget getSticker() {
        return currentSticker;
    }

    public List<TextEditStickerWidget> getStickers() {
        return widgets;
    }

    public int getTextCount() {
        return widgets.size();
    }

    public void setDetailVisible(boolean detailVisible) {
        this.detailVisible = detailVisible;
    }

    /**
     * Sets the sticker's text; the text list shows the new text of its selected row.
     */
    public void applyText(String text, int lineCount, TextEditStickerWidget widget) {
        TextBean bean = widget.getTextBean().clone();
        bean.setText(text);
        widget.updateText(bean);
        if (detailVisible && getEditController() != null) {
            getEditController().getTextDetailFragment().filterItems(text);
        }
    }

    /**
     * The timeline item of the sticker takes the sticker's text and colours.
     */
    public void syncSticker(TextEditStickerWidget widget) {
        int index = widgets.indexOf(widget);
        if (index >= 0 && index < TextTimelineManager.getInstance().getTimeRanges().size()) {
            TextTimelineManager.getInstance().replaceTextBean(index, widget.getTextBean().clone());
        }
    }

    /**
     * Closes the text input if it is open; tells whether it was.
     */
    public boolean finishEditing() {
        if (inputDialog != null && inputDialog.isShowing()) {
            inputDialog.dismiss();
            inputDialog = null;
            return true;
        }
        return false;
    }

    public void exitEditing() {
        for (TextEditStickerWidget widget : widgets) {
            widget.setSelecting(false);
            widget.resetTouchState();
        }
        TextTimelineManager.getInstance().setSelectedIndex(-1);
    }

    public void setEditEnd(boolean editEnd) {
        for (TextEditStickerWidget widget : widgets) {
            widget.setEditEnd(editEnd);
        }
    }

    /**
     * Out-of-range indices are ignored.
     */
    public void setSelectedIndex(int index) {
        if (index < 0 || index >= widgets.size()) {
            return;
        }
        for (int i = 0; i < widgets.size(); i++) {
            widgets.get(i).setSelecting(i == index);
        }
        widgets.get(index).bringToFront();
        currentSticker = widgets.get(index);
        TextTimelineManager.getInstance().setSelectedIndex(index);
    }

    /**
     * Shows each sticker only inside its time range, both ends included.
     */
    public void seekToPosition(int realTimeMs) {
        List<TextTimelineManager.TimeRange> ranges = TextTimelineManager.getInstance().getTimeRanges();
        for (int i = 0; i < widgets.size() && i < ranges.size(); i++) {
            TextTimelineManager.TimeRange range = ranges.get(i);
            widgets.get(i).setVisible(range.getStartTime() <= realTimeMs && range.getEndTime() >= realTimeMs);
        }
    }

    public void setSurfaceSize(int surfaceWidth, int surfaceHeight) {
        if (!isAdded() || contentView == null) {
            return;
        }
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(surfaceWidth, surfaceHeight);
        } else {
            lp.width = surfaceWidth;
            lp.height = surfaceHeight;
        }
        contentView.setLayoutParams(lp);
    }

    /**
     * Keeps each sticker at the same share of the surface after a resize, e.g. x 100 on a 720
     * wide surface becomes 150 on 1080.
     */
    public void rescaleWidgets(int newSurfaceWidth, int newSurfaceHeight, int newScreenWidth, int newScreenHeight) {
        if (surfaceWidth == newSurfaceWidth && surfaceHeight == newSurfaceHeight
                && screenWidth == newScreenWidth && screenHeight == newScreenHeight) {
            return;
        }
        for (TextEditStickerWidget widget : widgets) {
            if (surfaceWidth > 0 && surfaceHeight > 0) {
                widget.setX(widget.getX() * newSurfaceWidth / surfaceWidth);
                widget.setY(widget.getY() * newSurfaceHeight / surfaceHeight);
            }
            widget.setSurfaceSize(newSurfaceWidth, newSurfaceHeight, newScreenWidth, newScreenHeight);
        }
        surfaceWidth = newSurfaceWidth;
        surfaceHeight = newSurfaceHeight;
        screenWidth = newScreenWidth;
        screenHeight = newScreenHeight;
    }

    /**
     * Each text sticker as it goes into the exported video: its image, time range, position on the
     * surface (the top-left corner of the unrotated image), rotation and the sizes it refers to.
     */
    public List<TextStyle> buildTextBeans(int videoWidth, int videoHeight) {
        List<TextStyle> styles = new ArrayList<>();
        for (int i = 0; i < widgets.size(); i++) {
            TextEditStickerWidget widget = widgets.get(i);
            TextTimelineManager.TimeRange range = TextTimelineManager.getInstance().getTimeRange(i);
            for (TextStyle style : widget.buildTextStyles(range.getStartTime(), range.getEndTime())) {
                float centerX = widget.getX() + widget.getLayoutParams().width / 2f;
                float centerY = widget.getY() + widget.getLayoutParams().height / 2f;
                style.setFontName(widget.getTextBean().getFontFileName());
                style.setRotation(widget.getRotation());
                style.setX(centerX - style.getBitmap().getWidth() / 2f);
                style.setY(centerY - style.getBitmap().getHeight() / 2f);
                style.setVideoWidth(videoWidth);
                style.setVideoHeight(videoHeight);
                style.setSurfaceWidth(surfaceWidth);
                style.setSurfaceHeight(surfaceHeight);
                styles.add(style);
            }
        }
        return styles;
    }

    /**
     * "text*count" for each distinct text in sticker order, joined by "_", e.g. A, B, A gives
     * "A*2_B*1"; empty with no stickers.
     */
    public String getTextSummary() {
        List<String> texts = new ArrayList<>();
        for (TextEditStickerWidget widget : widgets) {
            texts.add(widget.getText());
        }
        return summary(texts);
    }

    public String getUsedFonts() {
        List<String> fonts = new ArrayList<>();
        for (TextEditStickerWidget widget : widgets) {
            fonts.add(widget.getTextBean().getFontFileName());
        }
        return summary(fonts);
    }

    public String getUsedStyles() {
        List<String> styles = new ArrayList<>();
        for (TextEditStickerWidget widget : widgets) {
            styles.add(widget.getTextBean().getStyleName());
        }
        return summary(styles);
    }

    private static String summary(List<String> values) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String value : values) {
            Integer count = counts.get(value);
            counts.put(value, count == null ? 1 : count + 1);
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            if (builder.length() > 0) {
                builder.append('_');
            }
            builder.append(entry.getKey()).append('*').append(entry.getValue());
        }
        return builder.toString();
    }

    /**
     * Delete handle: the sticker and its timeline item go. A tap on the selected sticker opens the
     * text input; a tap on another selects it, in the text list or in the font panel.
     */
    @Override
    public void onTouching(TextStickerWidget touched, int touchStatus) {
        if (touchStatus != 0 || !(touched instanceof TextEditStickerWidget)) {
            return;
        }
        TextEditStickerWidget widget = (TextEditStickerWidget) touched;
        int index = widgets.indexOf(widget);
        if (index < 0) {
            return;
        }
        if (widget.isTouching() && widget.isDeleteHit()) {
            ((ViewGroup) contentView).removeView(widget);
            widgets.remove(index);
            TextTimelineManager.getInstance().removeAt(index);
            if (currentSticker == widget) {
                currentSticker = null;
            }
            if (detailVisible && getEditController() != null) {
                getEditController().getTextDetailFragment().removeItem(index);
            }
            return;
        }
        if (widget.isMoving() || widget.isRotating() || widget.isZooming()) {
            return;
        }
        if (widget.getSelecting()) {
            showInputDialog(widget);
            return;
        }
        setSelectedIndex(index);
        if (getPlayerFragment() != null) {
            getPlayerFragment().pausePlayback();
        }
        if (getEditController() != null) {
            if (detailVisible) {
                getEditController().getTextDetailFragment().highlightItem(index);
            } else {
                getEditController().getTextFragment().bindSticker(widget);
            }
        }
    }

    private void showInputDialog(final TextEditStickerWidget widget) {
        inputDialog = new InputTextDialog(getActivity(), R.style.jw, new InputTextDialog.Listener() {
            @Override
            public void onBack() {
            }

            @Override
            public void onConfirm(String text, int lineCount) {
                if (!text.isEmpty()) {
                    applyText(text, lineCount, widget);
                    syncSticker(widget);
                }
            }

            @Override
            public void cancel() {
            }
        }, widget.getText());
        inputDialog.show();
    }

    /**
     * Two-finger pinch scales the sticker being touched, between half and three times its size.
     */
    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    lastDistance = distance(event);
                    scaling = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (scaling && event.getPointerCount() >= 2 && lastDistance > 0) {
                    float dist = distance(event);
                    float ratio = dist / lastDistance;
                    for (TextEditStickerWidget widget : widgets) {
                        if (widget.isTouching() && ratio * widget.getScale() <= 3 && ratio * widget.getScale() >= 0.5f) {
                            widget.setScale(ratio);
                            widget.setHadScale(true);
                            lastDistance = dist;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                scaling = false;
                break;
            default:
                break;
        }
        return false;
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
