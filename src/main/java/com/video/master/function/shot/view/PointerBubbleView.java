/*
 * Draws a filled speech-bubble outline with a pointer triangle behind a centered hint TextView.
 * The constructors choose the type, the gradient shader and the arrow height in dp, and then
 * setupHintView adds the text with a margin on the side where the arrow sits. onDraw rebuilds the
 * outline from the measured size and bubbleType on every draw. Types 1, 2, 5, 6 and 7 put the
 * arrow on the bottom edge and types 3 and 4 put it on top. Only the multi-argument constructors
 * add the hint view. The setters only store values, so a redraw must be requested separately.
 */
package com.video.master.function.shot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.bd.commerce.util.DrawUtils;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

public class PointerBubbleView extends RelativeLayout {

    private Path outlinePath;
    private Paint fillPaint;
    private LinearGradient gradient;
    /**
     * Selects the outline built in onDraw. Any value outside 1 to 7 leaves the path empty, so
     * nothing is filled.
     */
    private int bubbleType = 2;
    /**
     * Read only by type 6, where it is compared with the screen width to place the arrow tip.
     */
    private int anchorOffset;
    /**
     * Stored in dp and converted with dpToPx on each use; the bubble body spans the measured
     * height minus this amount.
     */
    private int arrowHeight;
    /**
     * X of the arrow tip in view pixels for type 5 only; onDraw does not clamp it to the view
     * width.
     */
    private int pointerX;
    private TextView hintView;
    private Context context;

    public PointerBubbleView(Context context) {
        super(context);
        this.context = context;
        outlinePath = new Path();
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        // The gradient runs diagonally from the origin to the two dimension values; REPEAT tiles
        // it again beyond that box. The other constructors replace it.
        gradient = new LinearGradient(0, 0, getResources().getDimensionPixelOffset(R.dimen.gb), getResources().getDimensionPixelOffset(R.dimen.ga), getResources().getColor(R.color.f0), getResources().getColor(R.color.ez), Shader.TileMode.REPEAT);
        arrowHeight = 14;
    }

    public PointerBubbleView(Context context, int size, int bubbleType) {
        this(context);
        this.bubbleType = bubbleType;
        // Uses the caller's width for the gradient's x extent while keeping the same height and
        // colors as the default.
        gradient = new LinearGradient(0, 0, size, getResources().getDimensionPixelOffset(R.dimen.ga), getResources().getColor(R.color.f0), getResources().getColor(R.color.ez), Shader.TileMode.REPEAT);
        arrowHeight = 14;
        setupHintView(context);
    }

    public PointerBubbleView(Context context, int size, int height, int bubbleType) {
        this(context);
        this.bubbleType = bubbleType;
        // Both ends use the same color, so the shader yields a solid fill sized to the given box.
        gradient = new LinearGradient(0, 0, size, height, getResources().getColor(R.color.ex), getResources().getColor(R.color.ex), Shader.TileMode.REPEAT);
        // These variants use a shorter arrow than the 14 dp of the one-argument path.
        arrowHeight = 6;
        setupHintView(context);
    }

    public PointerBubbleView(Context context, int size, int height, int anchorOffset, int bubbleType) {
        this(context);
        this.bubbleType = bubbleType;
        // Set before setupHintView, like bubbleType, because the margin switch there reads the
        // type.
        this.anchorOffset = anchorOffset;
        gradient = new LinearGradient(0, 0, size, height, getResources().getColor(R.color.ex), getResources().getColor(R.color.ex), Shader.TileMode.REPEAT);
        arrowHeight = 6;
        setupHintView(context);
    }

    private void setupHintView(Context cxt) {
        hintView = new TextView(cxt);
        hintView.setText(getResources().getString(R.string.guide_tap_add_text));
        final Typeface typeface = Typeface.createFromAsset(cxt.getAssets(),
                cxt.getResources().getString(R.string.font_current_style));
        hintView.setTypeface(typeface, Typeface.BOLD);
        hintView.setGravity(Gravity.CENTER);
        hintView.setTextColor(getResources().getColor(R.color.av));
        LayoutParams layoutParams = new LayoutParams(-1, -1);
        // The margin reserves the arrow strip, so the text centers in the body rather than in the
        // whole view. Bottom-arrow types get a bottom margin and all other values get a top
        // margin.
        switch (bubbleType) {
            case 1:
            case 2:
            case 5:
            case 6:
            case 7:
                layoutParams.setMargins(0, 0, 0, DensityUtils.dpToPx(context, arrowHeight));
                break;
            default:
                layoutParams.setMargins(0, DensityUtils.dpToPx(context, arrowHeight), 0, 0);
                break;
        }
        addView(hintView, layoutParams);
        // A ViewGroup skips onDraw by default, and without this line the bubble shape would never
        // be painted.
        setWillNotDraw(false);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * outlinePath is a field and is reset here, so every redraw builds one closed contour from
     * scratch.
     */
    protected void onDraw(Canvas canvas) {
        int i;
        int cornerRadius;
        int arrowHalfWidth;
        super.onDraw(canvas);
        // The shader is reapplied on every draw, so a gradient replaced after construction is
        // still picked up.
        fillPaint.setShader(gradient);
        outlinePath.reset();
        switch (bubbleType) {
            // Square corners with an 18 dp arrow base from 12 to 30 dp; its tip touches the bottom
            // edge 21 dp from the left.
            case 1:
                outlinePath.moveTo(0.0f, 0.0f);
                outlinePath.lineTo(0.0f, (float) (getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)));
                outlinePath.lineTo((float) DensityUtils.dpToPx(context, 12.0f), (float) (getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)));
                outlinePath.lineTo((float) DensityUtils.dpToPx(context, 21.0f), (float) getMeasuredHeight());
                outlinePath.lineTo((float) DensityUtils.dpToPx(context, 30.0f), (float) (getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)));
                outlinePath.lineTo((float) getMeasuredWidth(), (float) (getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)));
                outlinePath.lineTo((float) getMeasuredWidth(), 0.0f);
                break;
            case 2:
                // Each corner is rounded by a quadratic curve whose control point is the sharp
                // corner, inset by this radius along both edges.
                cornerRadius = getResources().getDimensionPixelOffset(R.dimen.e6);
                outlinePath.moveTo((float) cornerRadius, 0.0f);
                outlinePath.quadTo(0.0f, 0.0f, 0.0f, (float) cornerRadius);
                outlinePath.lineTo(0.0f, (float) ((getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)) - cornerRadius));
                outlinePath.quadTo(0.0f, (float) (getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)), (float) cornerRadius, (float) (getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)));
                // The tip is centered. With a width of 200 px and a half width of 9 px, the base
                // runs from 91 to 109 and the tip sits at (100, height).
                i = getMeasuredWidth() / 2;
                arrowHalfWidth = DensityUtils.dpToPx(context, 4.65f);
                outlinePath.lineTo((float) (i - arrowHalfWidth), (float) (getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)));
                outlinePath.lineTo((float) i, (float) getMeasuredHeight());
                outlinePath.lineTo((float) (arrowHalfWidth + i), (float) (getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)));
                outlinePath.lineTo((float) (getMeasuredWidth() - cornerRadius), (float) (getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)));
                outlinePath.quadTo((float) getMeasuredWidth(), (float) (getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)), (float) getMeasuredWidth(), (float) ((getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)) - cornerRadius));
                outlinePath.lineTo((float) getMeasuredWidth(), (float) cornerRadius);
                outlinePath.quadTo((float) getMeasuredWidth(), 0.0f, (float) (getMeasuredWidth() - cornerRadius), 0.0f);
                break;
            case 3:
                // Mirrors type 1 onto the top edge, with the tip 21 dp from the right edge at y =
                // 0 and the body below the arrow strip.
                outlinePath.moveTo(0.0f, (float) DensityUtils.dpToPx(context, (float) arrowHeight));
                outlinePath.lineTo((float) (getMeasuredWidth() - DensityUtils.dpToPx(context, 30.0f)), (float) DensityUtils.dpToPx(context, (float) arrowHeight));
                outlinePath.lineTo((float) (getMeasuredWidth() - DensityUtils.dpToPx(context, 21.0f)), 0.0f);
                outlinePath.lineTo((float) (getMeasuredWidth() - DensityUtils.dpToPx(context, 12.0f)), (float) DensityUtils.dpToPx(context, (float) arrowHeight));
                outlinePath.lineTo((float) getMeasuredWidth(), (float) DensityUtils.dpToPx(context, (float) arrowHeight));
                outlinePath.lineTo((float) getMeasuredWidth(), (float) getMeasuredHeight());
                outlinePath.lineTo(0.0f, (float) getMeasuredHeight());
                break;
            case 4:
                // Top arrow centered horizontally with a 9 dp half width on each side of the tip.
                outlinePath.moveTo(0.0f, (float) DensityUtils.dpToPx(context, (float) arrowHeight));
                outlinePath.lineTo((float) ((getMeasuredWidth() / 2) - DensityUtils.dpToPx(context, 9.0f)), (float) DensityUtils.dpToPx(context, (float) arrowHeight));
                outlinePath.lineTo((float) (getMeasuredWidth() / 2), 0.0f);
                outlinePath.lineTo((float) ((getMeasuredWidth() / 2) + DensityUtils.dpToPx(context, 9.0f)), (float) DensityUtils.dpToPx(context, (float) arrowHeight));
                outlinePath.lineTo((float) getMeasuredWidth(), (float) DensityUtils.dpToPx(context, (float) arrowHeight));
                outlinePath.lineTo((float) getMeasuredWidth(), (float) getMeasuredHeight());
                outlinePath.lineTo(0.0f, (float) getMeasuredHeight());
                break;
            case 5:
                outlinePath.moveTo(0.0f, 0.0f);
                outlinePath.lineTo(0.0f, (float) (getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)));
                // The base extends 12 dp on each side of pointerX. Values near either edge can
                // push the base outside the body.
                outlinePath.lineTo((float) (pointerX - DensityUtils.dpToPx(context, 12.0f)), (float) (getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)));
                outlinePath.lineTo((float) pointerX, (float) getMeasuredHeight());
                outlinePath.lineTo((float) (pointerX + DensityUtils.dpToPx(context, 12.0f)), (float) (getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)));
                outlinePath.lineTo((float) getMeasuredWidth(), (float) (getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)));
                outlinePath.lineTo((float) getMeasuredWidth(), 0.0f);
                break;
            case 6:
                cornerRadius = getResources().getDimensionPixelOffset(R.dimen.e6);
                outlinePath.moveTo((float) cornerRadius, 0.0f);
                outlinePath.quadTo(0.0f, 0.0f, 0.0f, (float) cornerRadius);
                outlinePath.lineTo(0.0f, (float) ((getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)) - cornerRadius));
                outlinePath.quadTo(0.0f, (float) (getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)), (float) cornerRadius, (float) (getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)));
                // keep the arrow under the anchor when the bubble is pushed against a screen edge
                int icon_center = (anchorOffset + (getMeasuredWidth() / 2)) - DensityUtils.getScreenWidth(context);
                if (icon_center > 0) {
                    icon_center = (getMeasuredWidth() / 2) + icon_center;
                } else {
                    if ((anchorOffset - (getMeasuredWidth() / 2)) < 0) {
                        icon_center = anchorOffset;
                    } else {
                        icon_center = getMeasuredWidth() / 2;
                    }
                }
                arrowHalfWidth = DensityUtils.dpToPx(context, 4.65f);
                // Clamps the tip so both base corners stay within 0 to the width. With a 9 px half
                // width and a computed tip of 3, the tip becomes 9.
                if (icon_center <= arrowHalfWidth) {
                    icon_center = arrowHalfWidth;
                } else if (arrowHalfWidth + icon_center >= getMeasuredWidth()) {
                    icon_center = getMeasuredWidth() - arrowHalfWidth;
                }
                outlinePath.lineTo((float) (icon_center - arrowHalfWidth), (float) (getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)));
                outlinePath.lineTo((float) icon_center, (float) getMeasuredHeight());
                outlinePath.lineTo((float) (arrowHalfWidth + icon_center), (float) (getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)));
                outlinePath.lineTo((float) (getMeasuredWidth() - cornerRadius), (float) (getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)));
                outlinePath.quadTo((float) getMeasuredWidth(), (float) (getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)), (float) getMeasuredWidth(), (float) ((getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)) - cornerRadius));
                outlinePath.lineTo((float) getMeasuredWidth(), (float) cornerRadius);
                outlinePath.quadTo((float) getMeasuredWidth(), 0.0f, (float) (getMeasuredWidth() - cornerRadius), 0.0f);
                break;
            case 7:
                cornerRadius = getResources().getDimensionPixelOffset(R.dimen.e6);
                outlinePath.moveTo((float) cornerRadius, 0.0f);
                outlinePath.quadTo(0.0f, 0.0f, 0.0f, (float) cornerRadius);
                outlinePath.lineTo(0.0f, (float) ((getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)) - cornerRadius));
                outlinePath.quadTo(0.0f, (float) (getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)), (float) cornerRadius, (float) (getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)));
                // Fixed tip 29 dp from the right edge, converted through DrawUtils rather than
                // DensityUtils.
                int dimen_29_margin_right = getMeasuredWidth() - DrawUtils.dip2px(29.0f);
                arrowHalfWidth = DensityUtils.dpToPx(context, 4.65f);
                outlinePath.lineTo((float) (dimen_29_margin_right - arrowHalfWidth), (float) (getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)));
                outlinePath.lineTo((float) dimen_29_margin_right, (float) getMeasuredHeight());
                outlinePath.lineTo((float) (dimen_29_margin_right + arrowHalfWidth), (float) (getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)));
                outlinePath.lineTo((float) (getMeasuredWidth() - cornerRadius), (float) (getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)));
                outlinePath.quadTo((float) getMeasuredWidth(), (float) (getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)), (float) getMeasuredWidth(), (float) ((getMeasuredHeight() - DensityUtils.dpToPx(context, (float) arrowHeight)) - cornerRadius));
                outlinePath.lineTo((float) getMeasuredWidth(), (float) cornerRadius);
                outlinePath.quadTo((float) getMeasuredWidth(), 0.0f, (float) (getMeasuredWidth() - cornerRadius), 0.0f);
                break;
        }
        // Closing joins the last point back to the start. In the rounded types this draws the
        // straight top edge from width minus radius to the radius.
        outlinePath.close();
        canvas.drawPath(outlinePath, fillPaint);
        // Logs on every draw, which can be frequent during animation.
        DebugLog.info("onDraw", "getMeasuredHeight--->" + getMeasuredHeight());
    }

    /**
     * Only the outline follows this change; the text margin chosen at construction stays as it
     * was.
     */
    public void setType(int bubbleType) {
        this.bubbleType = bubbleType;
    }

    /**
     * Affects only type 5 and takes effect on the next draw.
     */
    public void setPointerX(int pointerX) {
        this.pointerX = pointerX;
    }

    /**
     * These delegate to the hint view, which exists only after a multi-argument constructor has
     * run.
     */
    public void setTypeface(Typeface tf) {
        hintView.setTypeface(tf);
    }

    public void setTextSize(float size) {
        hintView.setTextSize(size);
    }

    public void setText(String text) {
        hintView.setText(text);
    }
}
