/*
 * Builds a strip of tappable level labels in code, with no layout file, and keeps it in step with
 * OldFilterManager. A tap posts the chosen index on the default EventBus. The fragment never sets
 * the level itself, so refreshFilters shows a new highlight only once a subscriber has stored that
 * level in OldFilterManager.
 */
package com.video.master.gpuimage.filter.older;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.base.fragment.BaseFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * A row with one entry per old-look level; picking one posts FilterSelectedEvent with the level,
 * which the camera screen applies.
 */
public class OldFilterChooseFragment extends BaseFragment {
    /**
     * Null until onCreateView runs, which is why refreshFilters checks it.
     */
    private LinearLayout row;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        row = new LinearLayout(inflater.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        // 12 dp converted to pixels for this screen's density.
        int padding = Math.round(12 * inflater.getContext().getResources().getDisplayMetrics().density);
        for (int level = 0; level < OldFilterManager.LEVEL_COUNT; level++) {
            TextView item = new TextView(inflater.getContext());
            item.setPadding(padding, padding, padding, padding);
            final int position = level;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The child index doubles as the level number, because items are added in
                    // level order.
                    EventBus.getDefault().post(new FilterSelectedEvent(position));
                    // Re-reads the level from OldFilterManager instead of using position, so the
                    // highlight shows whatever level has been stored by now.
                    refreshFilters();
                }
            });
            // Zero width with weight 1 gives each item an equal share of the row.
            row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        refreshFilters();
        return row;
    }

    /**
     * Shows every level's name, the current one highlighted.
     */
    public void refreshFilters() {
        if (row == null) {
            return;
        }
        int current = OldFilterManager.instance.getLevel();
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView item = (TextView) row.getChildAt(i);
            // labelRes indexes a fixed table by i, so the row must never hold more children than
            // LEVEL_COUNT.
            item.setText(OldFilterManager.labelRes(i));
            item.setTextColor(i == current ? Color.YELLOW : Color.WHITE);
        }
    }
}
