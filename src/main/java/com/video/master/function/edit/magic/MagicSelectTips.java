/*
 * A LinearLayout that builds its content in code. Each setTipText call appends another styled
 * TextView instead of replacing the text, so two calls show two tips.
 */
package com.video.master.function.edit.magic;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.video.master.utils.DensityUtils;
import com.zalmevik.video.master.R;

public class MagicSelectTips extends LinearLayout {
    /**
     * The constructor's context, kept for building each tip's TextView and reading its resources.
     */
    private Context context;

    public MagicSelectTips(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setTipText(String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(context.getResources().getColor(R.color.lk));
        // The style is applied after the size and colour, so any size or colour it sets replaces
        // the 16sp and the colour set just above.
        textView.setTextAppearance(context, R.style.rq);
        LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 14dp top margin is converted to pixels for the screen density and separates each tip
        // from the child before it.
        p.setMargins(0, DensityUtils.dpToPx(context, 14), 0, 0);
        addView(textView, p);
    }
}
