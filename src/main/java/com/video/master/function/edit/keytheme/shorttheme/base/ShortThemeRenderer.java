package com.video.master.function.edit.keytheme.shorttheme.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.function.edit.keytheme.theme.FrameComponent;
import com.video.master.function.edit.keytheme.theme.text.TextEditConfig;
import com.video.master.gpuimage.GPUImage;
import com.video.master.gpuimage.animation.GLView;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.utils.ListUtils;
import com.video.master.utils.logging.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ShortThemeRenderer extends FrameComponent {
    protected int canvasWidth;
    protected int canvasHeight;

    protected List<TextEditConfig> textList;

    /**
     * The two lists are cleared and refilled on each call. Canvas size and texts are read first
     * because buildFilters relies on them.
     */
    @Override
    protected List<BaseFilter> createFilters() {
        filters2.clear();
        nextFilters.clear();

        canvasWidth = getOutputWidth();
        canvasHeight = getOutputHeight();

        textList = ShortThemeManager.getInstance().getTexts(getThemeId());
        buildFilters(filters2, nextFilters);
        return filters2;
    }

    protected abstract void buildFilters(List<BaseFilter> filters, List<BaseFilter> nextFilters);

    protected List<BaseFilter> filters2 = new ArrayList<>();
    protected List<BaseFilter> nextFilters = new ArrayList<>();

    public ShortThemeRenderer(int layerLevel, ThemeModel model) {
        super(layerLevel, model);
    }

    protected abstract void onFilterListChanged(List<BaseFilter> oldFilters);

    /**
     * Swaps the text filters in place. Each old filter at position i in nextFilters is replaced by
     * the new filter at position i from onFilterListChanged. If there was nothing before, or the
     * new count differs, the new list is kept but the rendering pipeline is left untouched.
     */
    public synchronized void applyThemeUpdate(GPUImage gpuImage, FilterGroup filterGroup) {
        Object[] originalFilterArray = filters2.toArray();
        if (originalFilterArray == null || originalFilterArray.length == 0) {
            return;
        }

        List<BaseFilter> oldFilterList = nextFilters;
        int count = oldFilterList.size();

        List<BaseFilter> newFilterList = new ArrayList<>();
        // The subclass fills the new list; it must add filters in the same order as the previous
        // call for the index pairing to hold.
        onFilterListChanged(nextFilters = newFilterList);

        if (count == 0 || oldFilterList.size() != nextFilters.size()) {
            return;
        }
        BaseFilter[] newFilterArray = new BaseFilter[originalFilterArray.length];
        ListUtils.copy(originalFilterArray, newFilterArray);
        for (int i = 0; i < count; i++) {
            BaseFilter oldFilter = oldFilterList.get(i);
            // Old filters that are no longer in filters2 are skipped here, but they are still
            // swapped in filterGroup below.
            int index = filters2.indexOf(oldFilter);
            if (index != -1) {
                BaseFilter newFilter = nextFilters.get(i);
                newFilterArray[index] = newFilter;
            }
        }
        filters2.clear();
        Collections.addAll(filters2, newFilterArray);
        setFilters(filters2);

        // Filter set-up runs on the GL thread through the gpuImage queue, because it needs the GL
        // context.
        gpuImage.runOnDraw(() -> {
            // 重新初始化字体
            for (BaseFilter filter : nextFilters) {
                filter.init();
                filter.onOutputSizeChanged(getOutputWidth(), getOutputHeight());
            }
        });

        for (int i = 0; i < oldFilterList.size(); i++) {
            BaseFilter oldFilter = oldFilterList.get(i);
            BaseFilter newFilter = nextFilters.get(i);
            filterGroup.replaceFilter(oldFilter, newFilter);
        }
        // Hands the replaced filters to gpuImage after the group has switched over to the new
        // ones.
        gpuImage.destroyFilters(oldFilterList);

        EventBusHelper.post(new ShortThemeUpdateEvent());

        DebugLog.verbose("ShortTheme", "更新短视频主题字体...");
    }

    protected void setTextRect(TextEditConfig config, RectF rectF) {
        config.setRect(rectF);
    }

    protected void setTextRectFromFrame(TextEditConfig config, GLView view) {
        float right = view.getPosX() + view.getWidth();
        float bottom = view.getPosY() + view.getHeight();
        RectF rectF = new RectF(view.getPosX(), view.getPosY(), right, bottom);
        setTextRect(config, rectF);
    }

    protected float scaleToCanvas(float original) {
        // Design values assume a 1080-wide layout. For example, 540 on a 720-wide output gives
        // 360.
        return original / 1080f * getOutputWidth();
    }

    protected Bitmap renderTextBitmap(TextEditConfig config) {
        TextView tv = new TextView(WowApplication.getApp());
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ShortThemeManager manager = ShortThemeManager.getInstance();
        Typeface tf = manager.loadTypeface(getThemeId(), config.getFontName(), config.getTextBean());
        tv.setTypeface(tf);
        // The text size is multiplied by 2.625 to get pixels. For example, size 20 becomes 52.5
        // px.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.getTextSize() * 2.625f);
        tv.setTextColor(config.getTextColor());
        tv.setIncludeFontPadding(false);
        // 如果为空，用什么填充都不会显示
        String text = config.getText();
        if (TextUtils.isEmpty(text)) {
            // A single space keeps the measured height non-zero, so an empty text still produces a
            // bitmap of line height.
            tv.setText(" ");
        } else {
            tv.setText(text);
        }
        tv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
        int width = tv.getMeasuredWidth();
        int height = tv.getMeasuredHeight();
        if (width == 0 || height == 0) {
            // Bitmap.createBitmap rejects zero sizes, so a 2x2 transparent bitmap is used instead.
            width = height = 2;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        tv.draw(canvas);
        return bitmap;
    }

    protected Bitmap renderTextBitmapScaled(int maxWidth, TextEditConfig config, float scale) {
        TextView tv = new TextView(WowApplication.getApp());
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ShortThemeManager manager = ShortThemeManager.getInstance();
        Typeface tf = manager.loadTypeface(getThemeId(), config.getFontName(), config.getTextBean());
        tv.setTypeface(tf);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.getTextSize() * 2.625f * scale);
        tv.setTextColor(config.getTextColor());
        tv.setIncludeFontPadding(false);
        // 如果为空，用什么填充都不会显示
        String text = config.getText();
        if (TextUtils.isEmpty(text)) {
            tv.setText(" ");
        } else {
            tv.setText(text);
        }
        // The width is fixed to maxWidth so long text wraps. Only the height grows with the
        // content.
        tv.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
        int width = tv.getMeasuredWidth();
        int height = tv.getMeasuredHeight();
        if (width == 0 || height == 0) {
            width = height = 2;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        tv.draw(canvas);
        return bitmap;
    }

}
