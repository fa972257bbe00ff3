/*
 * Shrinks a TextView's text size until the text fits the view's width within its line limit,
 * without going below a minimum. While enabled, the helper listens for text and layout changes and
 * runs performAutofit. That calls autofitText, which measures the text at the maximum size; if it
 * overflows, findFittingSize binary-searches between 0 and the maximum. The result is clamped to
 * the minimum and set in pixels, and listeners hear of any change. The base size captured from the
 * view is restored when autofit is turned off.
 */
package com.video.master.common.ui.AutofitTextView;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.video.master.R;

import java.util.ArrayList;

public class AutofitTextHelper {
    /**
     * Given in sp; the constructor multiplies it by scaledDensity, so at scaledDensity 2 the
     * minimum is 12 px.
     */
    private static final float DEFAULT_MIN_TEXT_SIZE_SP = 6;
    private static final float DEFAULT_PRECISION = 0.5f;

    private ArrayList<TextSizeListener> listeners;
    private TextWatcher textWatcher;
    private View.OnLayoutChangeListener layoutListener;

    private TextView textView;
    private TextPaint textPaint;

    private float minTextSize;
    private float maxTextSize;
    private float precision;
    private float baseTextSize;
    private boolean enabled;
    /**
     * True only while performAutofit runs autofitText, so setBaseTextSizeWithUnit can ignore sizes
     * set by the fit itself.
     */
    private boolean resizing;

    private int maxLines;

    private AutofitTextHelper(TextView textView) {
        textWatcher = new TextChangeWatcher();
        layoutListener = new LayoutChangeListener();

        Resources r = textView.getContext().getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        final float minTextSizeSp = DEFAULT_MIN_TEXT_SIZE_SP;

        this.textView = textView;
        this.textPaint = new TextPaint();
        // The base and the maximum both start at the view's current pixel size, so autofit only
        // ever shrinks text from that size.
        this.setBaseTextSize(textView.getTextSize());
        this.maxLines = getLineLimit(textView);
        this.minTextSize = (minTextSizeSp * dm.scaledDensity);
        this.maxTextSize = baseTextSize;
        this.precision = DEFAULT_PRECISION;
    }

    public static AutofitTextHelper createFor(TextView textView) {
        return createFromAttributes(textView, null, 0);
    }

    /**
     * With null attrs the helper keeps its defaults. Otherwise attributes may override the minimum
     * (read as pixels), the precision and the enabled flag. The enabled field starts false, so
     * setEnabled(true) here attaches the listeners and runs the first fit.
     */
    public static AutofitTextHelper createFromAttributes(TextView textView, AttributeSet attrs, int defStyleAttr) {
        AutofitTextHelper helper = new AutofitTextHelper(textView);
        boolean enabled = true;

        if (attrs != null) {
            Context context = textView.getContext();
            // The current values act as defaults for attributes that attrs leaves out.
            int minTextSize = (int) helper.getMinTextSize();
            float precision = helper.getPrecision();
            TypedArray a = context
                    .obtainStyledAttributes(attrs, R.styleable.AutofitTextView, defStyleAttr, 0);

            enabled = a.getBoolean(2, true);
            minTextSize = a.getDimensionPixelSize(0, minTextSize);
            precision = a.getFloat(1, precision);

            a.recycle();

            helper.setMinTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, minTextSize);
            helper.setPrecision(precision);
        }

        helper.setEnabled(enabled);

        return helper;
    }

    /**
     * Binary search over pixel sizes. Each call measures the text at the midpoint: too many lines
     * searches the lower half, too few the upper half, and an equal count compares the widest line
     * with the width. Example: low 0, high 40, maxLines 2, precision 0.5; if mid 20 wraps to 3
     * lines, the next call tries 0 to 20 with mid 10, and so on until the range is narrower than
     * 0.5, when low is returned.
     */
    private static float findFittingSize(CharSequence text, TextPaint paint, float width, int maxLines, float low, float high, float precision, DisplayMetrics dm) {
        final float mid = (low + high) / 2.0f;
        int lineCount = 1;
        StaticLayout layout = null;

        // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so mid is applied as
        // pixels.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, dm));

        // Single-line text skips the layout; the count stays 1 and the width is measured directly
        // below.
        if (maxLines != 1) {
            layout = new StaticLayout(text, paint, (int) width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            lineCount = layout.getLineCount();
        }

        if (lineCount > maxLines) {
            // For higher size, stop searching if high - low is less than precision
            if ((high - low) < precision) {
                return low;
            }
            return findFittingSize(text, paint, width, maxLines, low, mid, precision, dm);
        } else if (lineCount < maxLines) {
            return findFittingSize(text, paint, width, maxLines, mid, high, precision, dm);
        } else {
            // Maybe low and high are too close together
            if ((high - low) < precision) {
                return low;
            }
            // The widest wrapped line decides whether this size overflows the available width.
            float maxLineWidth = 0;
            if (maxLines == 1) {
                maxLineWidth = paint.measureText(text, 0, text.length());
            } else {
                for (int i = 0; i < lineCount; i++) {
                    if (layout.getLineWidth(i) > maxLineWidth) {
                        maxLineWidth = layout.getLineWidth(i);
                    }
                }
            }

            if (maxLineWidth > width) {
                return findFittingSize(text, paint, width, maxLines, low, mid, precision, dm);
            } else if (maxLineWidth < width) {
                return findFittingSize(text, paint, width, maxLines, mid, high, precision, dm);
            } else {
                // A widest line exactly equal to the width is taken as the answer at once.
                return mid;
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static int countLines(CharSequence text, TextPaint paint, float size, float width, DisplayMetrics dm) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size, dm));
        StaticLayout layout = new StaticLayout(text, paint, (int) width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        return layout.getLineCount();
    }

    private static void autofitText(TextView textView, TextPaint textPaint, float minTextSize, float maxTextSize, int maxLines, float precision) {
        // Fitting needs a finite positive limit; getLineLimit gives -1 on older platforms, which
        // turns autofit into a no-op there.
        if (maxLines <= 0
                || maxLines == Integer.MAX_VALUE) {
            return;
        }
        // Width left for text once padding is removed; it is 0 before the first layout, and the
        // layout listener refits once a width exists.
        int targetWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (targetWidth <= 0) {
            return;
        }

        CharSequence text = textView.getText();
        TransformationMethod method = textView.getTransformationMethod();

        if (method != null) {
            // Measures the text as displayed, after the view's transformation method, rather than
            // the raw characters.
            text = method.getTransformation(text, textView);
        }

        Context context = textView.getContext();
        Resources r = Resources.getSystem();
        DisplayMetrics displayMetrics;

        if (context != null) {
            r = context.getResources();
        }

        displayMetrics = r.getDisplayMetrics();
        // Copies the view's paint so typeface and style match, then measures on the copy so the
        // view's own paint is left alone.
        textPaint.set(textView.getPaint());
        textPaint.setTextSize(maxTextSize);

        // Single-line text overflows by measured width, other text by wrapped line count; the
        // search runs only when the text overflows at the maximum size, otherwise the maximum is
        // kept.
        if ((maxLines == 1 && textPaint.measureText(text, 0, text.length()) > targetWidth) || countLines(text, textPaint, maxTextSize, targetWidth, displayMetrics) > maxLines) {
            maxTextSize = findFittingSize(text, textPaint, targetWidth, maxLines, 0, maxTextSize, precision, displayMetrics);
        }

        // The clamp comes after the search, so text that cannot fit even at the minimum is still
        // shown at the minimum.
        if (maxTextSize < minTextSize) {
            maxTextSize = minTextSize;
        }

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
    }

    /**
     * A single-line transformation gives 1; otherwise the view's own maximum lines on API 16 and
     * up, and -1 below that.
     */
    private static int getLineLimit(TextView v) {
        TransformationMethod method = v.getTransformationMethod();

        if (method != null && method instanceof SingleLineTransformationMethod) {
            return 1;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return v.getMaxLines();
        } else {
            return -1;
        }
    }

    private void notifyListeners(float newSize, float oldSize) {
        // Skip if we have no listeners
        if (listeners == null) {
            return;
        }

        for (TextSizeListener l : listeners) {
            l.onTextSizeChange(newSize, oldSize);
        }
    }

    private void performAutofit() {
        // Sizes before and after the fit are compared so listeners hear only of real changes.
        float oldSize = textView.getTextSize();

        resizing = true;

        autofitText(textView, textPaint, minTextSize, maxTextSize, maxLines, precision);

        resizing = false;
        float newSize = textView.getTextSize();

        // Notify listeners if size changes.
        if (newSize != oldSize) {
            notifyListeners(newSize, oldSize);
        }
    }

    private void applyMaxTextSize(float maxTextSize) {
        // An unchanged value skips a refit.
        if (maxTextSize == this.maxTextSize) {
            return;
        }
        this.maxTextSize = maxTextSize;
        performAutofit();
    }

    private void applyMinTextSize(float minTextSize) {
        if (minTextSize == this.minTextSize) {
            return;
        }
        this.minTextSize = minTextSize;
        performAutofit();
    }

    private void setBaseTextSize(float baseTextSize) {
        if (this.baseTextSize != baseTextSize) {
            this.baseTextSize = baseTextSize;
        }
    }

    /**
     * Adds a listener that will receive callbacks when the text size changes.
     *
     * @param listener - Listener to receive callbacks.
     * @see TextSizeListener
     */
    public AutofitTextHelper addListener(TextSizeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
        return this;
    }

    /**
     * @return – Current value of max text size.
     */
    public float getMaxTextSize() {
        return maxTextSize;
    }

    /**
     * @return – Current value of mim text size.
     */
    public float getMinTextSize() {
        return minTextSize;
    }

    /**
     * @return – Current value of precision.
     */
    public float getPrecision() {
        return precision;
    }

    /**
     * If set to true, the text will automatically be sized to fit its
     * constraints. If set to false, it will act like a normal TextView.
     *
     * @param enabled Determines whether autofit is enabled.
     */
    public AutofitTextHelper setEnabled(boolean enabled) {
        // Only a real change attaches or removes listeners, so repeated setEnabled(true) calls
        // never register the watchers twice.
        if (this.enabled != enabled) {
            this.enabled = enabled;

            if (enabled) {
                textView.addTextChangedListener(textWatcher);
                textView.addOnLayoutChangeListener(layoutListener);
                performAutofit();
            } else {
                textView.removeTextChangedListener(textWatcher);
                textView.removeOnLayoutChangeListener(layoutListener);
                // Turning autofit off restores the size captured at construction or later given
                // through setBaseTextSizeWithUnit.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
            }
        }
        return this;
    }

    /**
     * @param maxLines This determines the maximum number of lines to autofit.
     */
    public AutofitTextHelper setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            performAutofit();
        }
        return this;
    }

    /**
     * @param size - Value in scaled pixel (sp) units
     */
    public AutofitTextHelper setMaxTextSize(float size) {
        // Converted with the view's display metrics, so 20 sp at scaledDensity 2 becomes a 40 px
        // maximum.
        setMaxTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    public AutofitTextHelper setMaxTextSizeWithUnit(int unit, float size) {
        Context context = textView.getContext();
        // System resources stand in when the view has no context.
        Resources r = Resources.getSystem();

        if (context != null) {
            r = context.getResources();
        }

        applyMaxTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
        return this;
    }

    public AutofitTextHelper setMinTextSizeWithUnit(int unit, float size) {
        Context context = textView.getContext();
        Resources r = Resources.getSystem();

        if (context != null) {
            r = context.getResources();
        }

        applyMinTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
        return this;
    }

    /**
     * @param precision Ultimately, the algorithm to calculate text size is
     *                  binary search. The precision value determines when to stop
     *                  this search. The lower value means more searches (it's more precise).
     *                  A higher value means less (it's less precise).
     */
    public AutofitTextHelper setPrecision(float precision) {
        if (this.precision != precision) {
            this.precision = precision;
            performAutofit();
        }
        return this;
    }

    public void setBaseTextSizeWithUnit(int unit, float size) {
        // Sizes applied while a fit is running are ignored, so the base size reflects only sizes
        // set from outside the fit.
        if (resizing) {
            return;
        }
        Context context = textView.getContext();
        Resources r = Resources.getSystem();

        if (context != null) {
            r = context.getResources();
        }
        setBaseTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
    }

    /**
     * Interface definition for a callback to be invoked when the text size is updated.
     */
    public interface TextSizeListener {
        /**
         * Called when the text size is updated.
         *
         * @param newSize The updated text size in pixels.
         * @param oldSize The old text size in pixels.
         */
        void onTextSizeChange(float newSize, float oldSize);
    }

    private class LayoutChangeListener implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Any layout change, including a new width, triggers a refit against the current
            // bounds.
            performAutofit();
        }
    }

    private class TextChangeWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every edit to the text triggers a refit at the new length.
            performAutofit();
        }
    }
}
