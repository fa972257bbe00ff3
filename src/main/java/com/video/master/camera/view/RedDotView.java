/*
 * Shows a text label next to a dot image that blinks while the view is active. A task on the
 * handler reposts itself every 500 ms and flips the dot's alpha on each tick. The active and
 * blinkEnabled flags decide what each tick does; activate, deactivate, setBlinkEnabled and
 * setVisibility set them. onResume starts the loop and stopBlinking cancels it, so no blinking
 * happens until onResume has been called.
 */
package com.video.master.camera.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalmevik.video.master.R;

public class RedDotView extends ConstraintLayout {
    private TextView label;
    private ImageView dotImage;

    private boolean active;
    private boolean blinkEnabled;
    private Handler handler;
    private Runnable blinkTask;
    private boolean dotVisible;

    
    public RedDotView(Context context, @Nullable AttributeSet attrs) 
    {
        this(context, attrs, 0);
    }

    public RedDotView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) 
    {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.kd, this, true);

        dotImage = findViewById(R.id.a5k);
        label = findViewById(R.id.a5a);
        label.setTextColor(0xffffffff);

        active = false;
        blinkEnabled = true;

        // A Handler built without a Looper binds to the thread that constructs the view, so every
        // tick runs on that thread.
        handler = new Handler();
        blinkTask = new Runnable() {
            @Override
            public void run() {
                // While inactive a tick changes nothing but still reposts, so the dot keeps its
                // last alpha until the view is active again.
                if (active) {
                    if (blinkEnabled) {
                        // Alternating between 0 and 255 on 500 ms ticks gives one full off-on
                        // cycle per second.
                        if (dotVisible) {
                            dotVisible = false;
                            dotImage.setImageAlpha(0);
                        } else {
                            dotVisible = true;
                            dotImage.setImageAlpha(255);
                        }
                    } else {
                        dotVisible = true;
                        dotImage.setImageAlpha(255);
                    }
                }

                // Reposting here keeps the loop going until stopBlinking removes the pending
                // callback.
                handler.postDelayed(this, 500);
            }
        };
    }

    public void setText(String text) 
    {
        label.setText(text);
    }

    public void setTextColor(int color) 
    {
        label.setTextColor(color);
    }

    public void activate() 
    {
        active = true;
    }

    public void deactivate() 
    {
        active = false;
    }

    public void onResume() 
    {
        active = true;
        // Removing first means a repeated onResume still leaves a single loop; two queued copies
        // would each toggle, and the dot would flip twice per interval.
        handler.removeCallbacks(blinkTask);
        handler.postDelayed(blinkTask, 500);
    }

    public void setBlinkEnabled(boolean enabled) 
    {
        blinkEnabled = enabled;
    }

    public void stopBlinking() 
    {
        active = false;
        handler.removeCallbacks(blinkTask);
    }

    @Override
    public void setVisibility(int visibility) 
    {
        // Visibility only sets the active flag; the tick loop keeps running while the view is
        // hidden.
        if (visibility == VISIBLE) 
        {
            activate();
        } 
        else if (visibility == INVISIBLE || visibility == GONE) 
        {
            deactivate();
        }
        super.setVisibility(visibility);
    }
}
