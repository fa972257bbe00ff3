package com.video.master.function.edit.keytheme.theme.wedding;

import android.graphics.Bitmap;

import com.video.master.function.edit.keytheme.frame.ClipTimings;
import com.video.master.function.edit.keytheme.frame.TextBitmapRenderer;
import com.video.master.function.edit.keytheme.theme.HeadComponent;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.function.edit.keytheme.theme.easter.LayoutUtils;
import com.video.master.gpuimage.animation.FloatAnimation;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.filter.AnimatedRectFilter;
import com.video.master.gpuimage.filter.BaseFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Title head: renders the text to a bitmap that fades in from 1500 ms and stays until the total
 * video length.
 */
public class WeddingTitleTheme extends HeadComponent {
    private List<BaseFilter> filters = new ArrayList<>();

    public WeddingTitleTheme(int index, ThemeModel themeConfig) {
        super(index, themeConfig);
    }

    private BaseFilter buildTitleNode() {
        // Sum of clip durations from index 0, so the title lasts the whole video.
        long duration = ClipTimings.sumVideoDuration(getThemeModel().getVideoInfoList(), 0);
        // Font size by canvas shape: 50 for portrait 9:16, 60 for wide, 95 otherwise.
        int fontSize = LayoutUtils.isPortrait916Ratio() ? 50 : (LayoutUtils.isWideRatio() ? 60 : 95);
        Bitmap bitmap = TextBitmapRenderer.createTextBitmap(getText(),
                (int) (getCanvasWidth() * 0.6666667F), (int) (getCanvasHeight() * 0.6666667F), fontSize,
                25, -1, -1, "takashi_minta.ttf", null);
        GLImageView title = new GLImageView();
        title.setBitmap(bitmap);
        title.setWidth(getCanvasWidth());
        title.setHeight(getCanvasHeight());
        title.setStartTime(1500L);
        title.setEndTime(duration);
        title.setAlpha(1.0F);
        FloatAnimation alpha = new FloatAnimation();
        alpha.setStartValue(0.0f);
        alpha.setEndValue(1.0f);
        alpha.setStartTime(title.getStartTime());
        // Fade runs 1500-3000 ms, then holds fully opaque.
        alpha.setEndTime(title.getStartTime() + 1500L);
        alpha.setFillAfter(true);
        title.addAnimation(alpha);
        AnimatedRectFilter filter = new AnimatedRectFilter();
        filter.addItem(title);
        filter.addTimeRange(title.getStartTime(), title.getEndTime());
        return filter;
    }

    @Override
    protected List<BaseFilter> buildFilters() {
        List<BaseFilter> nodes = new ArrayList<>();
        // Cleared first so rebuilding does not stack duplicate title nodes.
        filters.clear();
        filters.add(buildTitleNode());
        nodes.addAll(filters);
        return nodes;
    }

    @Override
    public HeadFilters createFilters() {
        List<BaseFilter> sticker = new ArrayList<>();
        // A separate title node for the sticker list; the first list holds whatever the last
        // buildFilters call produced, and is empty if it was never called.
        sticker.add(buildTitleNode());
        return new HeadFilters(filters, sticker);
    }
}
