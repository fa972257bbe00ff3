/*
 * Lists the shared time manager's timed text items, newest first, with one row per item. Each row
 * shows the item's icon, a background that marks selection, a timeline background and a range seek
 * bar clamped to the overall time range. Selection is a flag on each item and is mirrored into the
 * manager by selectPosition, which maps adapter positions back to manager indices with
 * reversePosition. Dragging a selected row's bar sends the new start or end to the manager, tells
 * the listener, then updates the item, while dragging an unselected row only selects it.
 */
package com.video.master.function.edit.sticker.apater;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.video.master.base.adapter.BaseAdapter;
import com.video.master.base.adapter.BaseViewHolder;
import com.video.master.function.edit.sticker.view.StickerDetailBg;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.edit.sticker.TextTimeManager;
import com.video.master.function.edit.trim.RangeSeekBar;
import com.zalmevik.video.master.R;

import java.util.Collections;

public class StickerDetailAdapter extends BaseAdapter<TextTimeManager.TextTimeItem, BaseViewHolder> {

    /**
     * May stay null, so every callback path checks it first.
     */
    private OnStickerActionListener listener;
    /**
     * Stays -1 until setPlayTime is called, and is passed to each row's timeline background.
     */
    private long playTime = -1;
    /**
     * The overall range every seek bar spans, read once when the adapter is built.
     */
    private TextTimeManager.TimeRange timeRange = TextTimeManager.getInstance().getDefaultRange();

    public StickerDetailAdapter(Context context) {
        // The data is reversed in place right after this, so adapter position 0 holds the
        // manager's last item.
        super(context, R.layout.i4, TextTimeManager.getInstance().getItems());
        // Newest item is shown first
        Collections.reverse(data);
    }

    @Override
    public void removeItem(int position) {
        super.removeItem(position);
        notifyItemChanged(position);
    }

    /**
     * Clears every selected flag and redraws only the rows that changed, without touching the
     * manager's selected index.
     */
    public void clearSelection() {
        for (int i = 0; i < getItemCount(); i++) {
            TextTimeManager.TextTimeItem item = data.get(i);
            if (item.isSelected()) {
                item.setSelected(false);
                notifyItemChanged(i);
            }
        }
    }

    @Override
    protected void convert(final BaseViewHolder holder, final TextTimeManager.TextTimeItem item, final int position) {
        ImageView icon = holder.findView(R.id.ao6);
        // A resource id of 0 means there is no bundled image, so the icon is loaded from the
        // item's path instead.
        if (item.getText().getResId() != 0) {
            Glide.with(context).load(item.getText().getResId()).into(icon);
        } else {
            Glide.with(context).load(item.getText().getIconPath()).into(icon);
        }
        if (item.isSelected()) {
            holder.setBackgroundRes(R.id.ao7, R.color.kt);
        } else {
            holder.setBackgroundRes(R.id.ao7, R.color.kq);
        }
        final StickerDetailBg stickerBg = holder.findView(R.id.ao5);
        stickerBg.setStickerAndRange(item, timeRange);
        stickerBg.setPlayTime(playTime);
        final RangeSeekBar<Long> rangeSeekBar = holder.findView(R.id.ao8);
        final long minSelected;
        final long maxSelected;
        // Clamp the item's range into the overall time range
        if (item.getRange().getEndTime() < timeRange.getStartTime()) {
            minSelected = timeRange.getStartTime();
            maxSelected = timeRange.getStartTime();
        } else if (item.getRange().getStartTime() > timeRange.getEndTime()) {
            minSelected = timeRange.getEndTime();
            maxSelected = timeRange.getEndTime();
        } else {
            minSelected = (item.getRange().getStartTime() < timeRange.getStartTime() ? timeRange : item.getRange()).getStartTime();
            maxSelected = (item.getRange().getEndTime() > timeRange.getEndTime() ? timeRange : item.getRange()).getEndTime();
        }
        rangeSeekBar.setRangeValues(timeRange.getStartTime(), timeRange.getEndTime());
        rangeSeekBar.setSelectedMinValue(minSelected);
        rangeSeekBar.setSelectedMaxValue(maxSelected);
        // Reports values on every move, not only when the thumb is released.
        rangeSeekBar.setNotifyWhileDragging(true);
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Long minValue, Long maxValue) {
                // Dragging an unselected item only selects it
                if (!item.isSelected()
                        && (minValue != minSelected || maxValue != maxSelected)) {
                    stickerBg.setSticker(item);
                    rangeSeekBar.setSelectedMinValue(minValue);
                    rangeSeekBar.setSelectedMaxValue(maxValue);
                    selectPosition(position);
                    // The position was captured at bind time, so it is range-checked before it is
                    // reported.
                    if (listener != null && position >= 0 && position < getItemCount()) {
                        listener.onItemSelected(position);
                    }
                    return;
                }
                if (!item.isSelected()) {
                    return;
                }
                // Without a listener, the new range is not stored, but the thumbs still move and
                // the row is selected.
                if (listener != null) {
                    // Only one thumb is applied per event, and the start wins if both moved. The
                    // manager is updated before the listener runs and the item after it, so the
                    // item still holds its old range inside onRangeChanged.
                    if (minValue != minSelected) {
                        TextTimeManager.getInstance().updateSelectedRange(minValue, item.getRange().getEndTime());
                        listener.onRangeChanged(true, minValue, item.getText());
                        item.replaceRange(minValue, item.getRange().getEndTime());
                    } else if (maxValue != maxSelected) {
                        TextTimeManager.getInstance().updateSelectedRange(item.getRange().getStartTime(), maxValue);
                        listener.onRangeChanged(false, maxValue, item.getText());
                        item.replaceRange(item.getRange().getStartTime(), maxValue);
                    } else {
                        // Neither thumb moved, so nothing is redrawn.
                        return;
                    }
                }
                stickerBg.setSticker(item);
                rangeSeekBar.setSelectedMinValue(minValue);
                rangeSeekBar.setSelectedMaxValue(maxValue);
                selectPosition(position);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking a row that is already selected does nothing.
                if (!item.isSelected()) {
                    selectPosition(position);
                    TextTimeManager.getInstance().setSelectedIndex(reversePosition(position));
                    if (listener != null && position >= 0 && position < getItemCount()) {
                        listener.onItemSelected(position);
                    }
                }
            }
        });
    }

    // Maps an adapter position to the index in the manager's (unreversed) list
    public int reversePosition(int position) {
        // For example, with 5 items, position 0 maps to manager index 4 and position 4 to index 0.
        return getItemCount() - position - 1;
    }

    public void selectPosition(int position) {
        // A position outside the list is ignored, leaving both the selection and the manager
        // unchanged.
        if (position < 0 || position >= data.size()) {
            return;
        }
        TextTimeManager.getInstance().setSelectedIndex(reversePosition(position));
        // Leaves only the item at position selected and redraws just that row and any row that
        // loses selection.
        for (int i = 0; i < getItemCount(); i++) {
            TextTimeManager.TextTimeItem item = data.get(i);
            if (position == i) {
                item.setSelected(true);
                notifyItemChanged(position);
            } else if (item.isSelected()) {
                item.setSelected(false);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Play position shown on every row.
     */
    public void setPlayTime(long playTime) {
        this.playTime = playTime;
        // Every row is rebound, because each one draws the play position.
        notifyDataSetChanged();
    }

    public void setListener(OnStickerActionListener listener) {
        this.listener = listener;
    }

    public interface OnStickerActionListener {
        void onItemSelected(int position);

        /**
         * When isStart is true, time is the new start; otherwise it is the new end.
         */
        void onRangeChanged(boolean isStart, long time, TextBean text);
    }

}
