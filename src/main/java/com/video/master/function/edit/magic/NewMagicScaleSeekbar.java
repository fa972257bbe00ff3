/*
 * A seek bar paired with a label that shows the seek position as a scale factor to one decimal
 * place. The label and listener forwarding start only after setSeekbarProgressListener installs
 * the change listener. From then on every seek callback updates the label where relevant and is
 * passed on to the given listener.
 */
package com.video.master.function.edit.magic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalmevik.video.master.R;

import java.text.DecimalFormat;

public class NewMagicScaleSeekbar extends ConstraintLayout {

    private Context context;


    private OnScaleProgressListener progressListener;

    private AppCompatSeekBar seekBar;
    private TextView valueText;

    private DecimalFormat formatter = new DecimalFormat("0.0");

    public NewMagicScaleSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Called from the constructor, so valueText and seekBar are bound before any other method uses
     * them.
     */
    public void initView() {
        inflate(context,R.layout.hn,this);
        valueText = findViewById(R.id.a4t);
        seekBar = (AppCompatSeekBar)findViewById(R.id.a4s);
    }

    public int getProgress() {
        return seekBar.getProgress();
    }
    /**
     * When the value changes, SeekBar calls onProgressChanged with fromUser false, so the label
     * also updates if the change listener has been installed.
     */
    public void setProgress(int position) {
        seekBar.setProgress(position);
    }

    /**
     * Replaces any earlier listener. A null listener still leaves the label updating, and only the
     * forwarding is skipped.
     */
    public void setSeekbarProgressListener(OnScaleProgressListener listener) {
        this.progressListener = listener;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress to a scale that starts at 0.2. For example, 0 gives "0.2", and 124
                // gives 124 / 62.2 + 0.2 ≈ 2.19, shown as "2.2".
                float scale = ((float)progress) / 62.2f + 0.2f;
                valueText.setText(formatter.format(scale));
                // The listener gets the raw progress, not the scale, so any conversion has to be
                // repeated on its side.
                if(progressListener != null)
                    progressListener.onProgressChanged(seekBar,progress,fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar1) {
                if(progressListener != null)
                    progressListener.onStartTrackingTouch(seekBar1);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar1) {
                if(progressListener != null)
                    progressListener.onStopTrackingTouch(seekBar1);
            }
        });
    }
    public interface OnScaleProgressListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }
}
