/*
 * Inflates base_common_title into itself and keeps its title text and right icon. Clicks on the
 * back button go to whichever OnBackListener is set at the time of the click, and do nothing when
 * none is set.
 */
package com.video.master.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalmevik.video.master.R;

/**
 * Title bar of a screen: a back button that calls the OnBackListener, a centred title and a right
 * icon (R.id.gz) that stays hidden until showRightIcon.
 */
public class CommonTitle extends FrameLayout {

    public interface OnBackListener {
        void onBackClick();
    }

    private final TextView titleView;
    private final View rightIcon;
    private OnBackListener onBackListener;

    public CommonTitle(Context context) {
        this(context, null);
    }

    public CommonTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this frame makes the findViewById calls below search the inflated children.
        LayoutInflater.from(context).inflate(R.layout.base_common_title, this, true);
        titleView = findViewById(R.id.common_title_name);
        rightIcon = findViewById(R.id.gz);
        findViewById(R.id.common_title_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackListener != null) {
                    onBackListener.onBackClick();
                }
            }
        });
    }

    public void setOnBackListener(OnBackListener listener) {
        this.onBackListener = listener;
    }

    public void setTitleName(String name) {
        titleView.setText(name);
    }

    /**
     * @param colorResId a colour resource
     */
    public void setBackGroundColor(int colorResId) {
        // Takes a resource id, not a colour value; the id is resolved through
        // ContextCompat.getColor against this view's context and theme.
        setBackgroundColor(ContextCompat.getColor(getContext(), colorResId));
    }

    public void showRightIcon() {
        // No method hides the icon again, so once shown it stays visible.
        rightIcon.setVisibility(VISIBLE);
    }
}
