/*
 * A RelativeLayout that inflates its children from a layout resource into itself and starts
 * invisible.
 */
package com.video.master.function.shot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.zalmevik.video.master.R;

public class ShotConfirmButton extends RelativeLayout {

  public ShotConfirmButton(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ShotConfirmButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    LayoutInflater.from(context).inflate(R.layout.i2, this, true);
    // INVISIBLE rather than GONE keeps its space in the parent's layout while hidden.
    this.setVisibility(View.INVISIBLE);
  }
}
