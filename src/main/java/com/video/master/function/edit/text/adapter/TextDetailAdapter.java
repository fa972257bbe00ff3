/*
 * Binds the text items in TextTimelineManager to rows, each with a TextDetailBg bar, a
 * RangeSeekBar for dragging the item's start or end inside the base range, and an icon. The
 * constructor reverses both data and widgets, so row i corresponds to index getItemCount()-1-i via
 * reverseIndex, and that index is stored with setSelectedIndex. Selection lives in each item's
 * selected flag, and selectItem leaves exactly one flag set. A drag on an unselected row only
 * selects it; on a selected row it writes the moved edge to the manager and the item, then
 * notifies the listener.
 */
package com.video.master.function.edit.text.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.video.master.base.adapter.BaseAdapter;
import com.video.master.base.adapter.BaseViewHolder;
import com.video.master.function.edit.sticker.TextIconLoader;
import com.video.master.function.edit.sticker.TextTimelineManager;
import com.video.master.function.edit.text.view.TextDetailBg;
import com.video.master.function.edit.text.view.TextEditStickerWidget;
import com.video.master.function.edit.trim.RangeSeekBar;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TextDetailAdapter extends BaseAdapter<TextTimelineManager.TimelineItem, BaseViewHolder> {

    private List<TextEditStickerWidget> widgets = new ArrayList<>();
    private TextTimelineManager.TimeRange range;
    private TextIconLoader iconLoader;
    private long playTime = -1;

    private TextDetailAdapter.TextSelectListener listener;

    public TextDetailAdapter(Context context, List<TextEditStickerWidget> list) {
        super(context, R.layout.jl, TextTimelineManager.getInstance().getItems());

        // widgets is reversed together with data so that one position indexes both lists.
        widgets.addAll(list);
        range = TextTimelineManager.getInstance().getBaseRange();
        iconLoader = new TextIconLoader();
        Collections.reverse(data);
        Collections.reverse(widgets);
    }

    @Override
    public void removeItem(int position) {
        // The widget at the same position is removed as well, keeping both lists aligned.
        super.removeItem(position);
        widgets.remove(position);
        notifyItemChanged(position);
    }

    public void releaseWidgets() {
        if (widgets == null || widgets.size() == 0) {
            widgets.clear();
        }
        System.gc();
    }

    /**
     * Only rows whose flag actually changes are rebound.
     */
    public void clearSelection() {
        for (int i = 0; i < getItemCount(); i++) {
            TextTimelineManager.TimelineItem item = data.get(i);
            if (item.isSelected()) {
                item.setSelected(false);
                notifyItemChanged(i);
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, TextTimelineManager.TimelineItem item, int position) {
        long start, end;
        TextDetailBg detailView = (TextDetailBg) helper.findView(R.id.ao_);
        detailView.setDetailAndRange(item, range);
        detailView.setPlayTime(playTime);
        RangeSeekBar seekBar = (RangeSeekBar) helper.findView(R.id.aoc);
        // The same clamping as the row background: an item outside the base range collapses to the
        // nearer base edge, otherwise its edges are clipped into the range.
        if (item.getTimeRange().getEndTime() < range.getStartTime()) {
            start = range.getStartTime();
            end = range.getStartTime();
        } else if (item.getTimeRange().getStartTime() > range.getEndTime()) {
            start = range.getEndTime();
            end = range.getEndTime();
        } else {
            start = item.getTimeRange().getStartTime() < range.getStartTime() ? range.getStartTime() : item.getTimeRange().getStartTime();
            end = item.getTimeRange().getEndTime() > range.getEndTime() ? range.getEndTime() : item.getTimeRange().getEndTime();
        }

        // The bound values are captured so the listener can tell which thumb moved since this
        // bind.
        final long initialMin = start;
        final long initialMax = end;
        seekBar.setRangeValues(range.getStartTime(), range.getEndTime());
        seekBar.setSelectedMinValue(initialMin);
        seekBar.setSelectedMaxValue(initialMax);
        seekBar.setNotifyWhileDragging(true);

        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Long minValue, Long maxValue) {
                // The position is read when the event arrives, because rows may have shifted since
                // binding; it is -1 for a detached row, which the range check below rejects.
                int position = helper.getAdapterPosition();
                // Long unboxes against long here, so the values are compared, not references. On
                // an unselected row, any thumb movement selects the row.
                if (!item.isSelected() && (minValue != initialMin || maxValue != initialMax)) {
                    detailView.setDetail(item);
                    seekBar.setSelectedMinValue(minValue);
                    seekBar.setSelectedMaxValue(maxValue);
                    selectItem(position);
                    if (listener != null && (position >= 0 && position < getItemCount())) {
                        listener.onItemSelected(position);
                    }

                } else if (item.isSelected()) {
                    if (listener != null) {
                        // Only one edge is applied per event, the start first. For example,
                        // initialMin 1000 and minValue 1500 call updateRange(1500, end) and
                        // onRangeChanged(true, 1500, text). If neither thumb moved, it returns
                        // without redrawing. With no listener, neither edge is written.
                        if (minValue != initialMin) {
                            TextTimelineManager.getInstance().updateRange(
                                    minValue,
                                    item.getTimeRange().getEndTime());
                            listener.onRangeChanged(true, minValue, item.getTextBean().getText());
                            item.setTimeRange(minValue, item.getTimeRange().getEndTime());
                        } else if (maxValue != initialMax) {
                            TextTimelineManager.getInstance().updateRange(
                                    item.getTimeRange().getStartTime(),
                                    maxValue);
                            listener.onRangeChanged(false, maxValue, item.getTextBean().getText());
                            item.setTimeRange(item.getTimeRange().getStartTime(), maxValue);
                        } else {
                            return;
                        }
                    }

                    detailView.setDetail(item);
                    seekBar.setSelectedMinValue(minValue);
                    seekBar.setSelectedMaxValue(maxValue);
                    selectItem(position);
                }
            }
        });

        // A tap selects an unselected row; tapping the selected row does nothing.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = helper.getAdapterPosition();
                if (!item.isSelected()) {
                    selectItem(position);
                    TextTimelineManager.getInstance().setSelectedIndex(reverseIndex(position));
                    if (listener != null && (position >= 0 && position < getItemCount())) {
                        listener.onItemSelected(position);
                    }
                }
            }
        });

        ImageView iconView = (ImageView) helper.findView(R.id.aob);
        //这里的顺序需要反序
        iconLoader.loadIcon(iconView, widgets.get(helper.getLayoutPosition()));
    }

    /**
     * For example, with 5 items, row 0 maps to index 4 and row 4 to index 0.
     */
    public int reverseIndex(int position) {
        return getItemCount() - position - 1;
    }

    /**
     * Returns -1 when no row is selected.
     */
    private int findSelectedPosition() {
        for (int i = 0; i < getItemCount(); i++) {
            if (data.get(i).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    public void updateSelectedText(String text) {
        int position = findSelectedPosition();
        // Does nothing when no row is selected.
        if (position >= 0 && position < getItemCount()) {
            data.get(position).getTextBean().setText(text);
            notifyItemChanged(position);
        }
    }

    public void selectItem(int position) {
        // An out-of-range position is ignored; otherwise the reversed index is stored before the
        // flags change.
        if (position >= 0 && position < data.size()) {
            TextTimelineManager.getInstance().setSelectedIndex(reverseIndex(position));
            for (int i = 0; i < getItemCount(); i++) {
                TextTimelineManager.TimelineItem item = data.get(i);
                if (position == i) {
                    item.setSelected(true);
                    notifyItemChanged(position);
                } else if (item.isSelected()) {
                    item.setSelected(false);
                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Play position shown on every row.
     */
    public void setPlayTime(long playTime) {
        // Every row is rebound, which also resets each seek bar to its item's clamped range.
        this.playTime = playTime;
        notifyDataSetChanged();
    }

    public void setListener(TextDetailAdapter.TextSelectListener listener) {
        this.listener = listener;
    }

    public interface TextSelectListener {
        void onItemSelected(int position);

        /**
         * isPositive is true when the start edge moved and false when the end edge moved.
         */
        void onRangeChanged(boolean isPositive, long newValue, String text);
    }
}
