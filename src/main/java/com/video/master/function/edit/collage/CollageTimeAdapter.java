/*
 * Lists the collage stickers in the time panel, each row showing the sticker image, a selection
 * background, a preview strip and a range seek bar for its time span. Rows come from
 * CollageManager.getItems in reverse, so the newest sticker is row 0, and reverseIndex converts
 * between rows and manager indices. Dragging a seek bar first selects its row; once the row is
 * selected, a drag moves the start or end of the span and writes it to CollageManager, to the item
 * and to the TimeChangeListener. selectPosition keeps the selection in step between the items and
 * the manager.
 */
package com.video.master.function.edit.collage;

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

/**
 * 拼贴贴图的Adapter
 */
public class CollageTimeAdapter extends BaseAdapter<CollageManager.CollageItem, BaseViewHolder> {
    /**
     * The default span, read once at construction; it bounds every row's seek bar.
     */
    private CollageManager.CollageSpan range;                     //当前range
    private TimeChangeListener listener;                        //当前监听事件

    public CollageTimeAdapter(Context context) {
        super(context, R.layout.i4, CollageManager.getInstance().getItems());
        range = CollageManager.getInstance().getDefaultRange();
        // Puts the most recently added sticker first: manager order a, b, c becomes rows c, b, a.
        Collections.reverse(data);
    }

    @Override
    public void removeItem(int position) {
        super.removeItem(position);
        notifyItemChanged(position);
    }

    //改变所有已选状态，并修改item选中背景
    public void deselectAll() {
        // Only rows that were selected are refreshed; the manager's selected index is left
        // unchanged.
        for (int i = 0; i < getItemCount(); i++) {
            CollageManager.CollageItem item = data.get(i);
            if (item.isSelected()) {
                item.setSelected(false);
                notifyItemChanged(i);
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, final CollageManager.CollageItem item, final int position) {
        ImageView image = (ImageView) helper.findView(R.id.ao6);

        // A non-zero resource id takes precedence; otherwise the image loads from its file path,
        // which is what collage beans carry.
        if (item.getText().getResId() != 0) {
            Glide.with(context).load(item.getText().getResId()).into(image);
        } else {
            Glide.with(context).load(item.getText().getImagePath()).into(image);
        }

        if (item.isSelected()) {
            helper.setBackgroundRes(R.id.ao7, R.color.kt);
        } else {
            helper.setBackgroundRes(R.id.ao7, R.color.kq);
        }

        final StickerDetailBg stickerDetailBg = (StickerDetailBg) helper.findView(R.id.ao5);
        stickerDetailBg.setStickerAndRange(item, range);

        final RangeSeekBar seekBar = (RangeSeekBar) helper.findView(R.id.ao8);
        long startValue;
        long endValue;
        // Clamps the thumbs to the default span. A span ending before it puts both thumbs at its
        // start, and one starting after it puts both at its end. Otherwise the overlap is shown:
        // with a default of 0..10000, a span of 2000..15000 shows 2000..10000.
        if (item.getRange().getEndTime() < range.getStartTime()) {
            startValue = range.getStartTime();
            endValue = range.getStartTime();
        } else if (item.getRange().getStartTime() > range.getEndTime()) {
            startValue = range.getEndTime();
            endValue = range.getEndTime();
        } else {
            TextTimeManager.TimeRange startRange = (item.getRange().getStartTime() < range.getStartTime()) ? range : item.getRange();
            TextTimeManager.TimeRange endRange = (item.getRange().getEndTime() > range.getEndTime()) ? range : item.getRange();
            startValue = startRange.getStartTime();
            endValue = endRange.getEndTime();
        }
        // Later drag events compare against these bind-time values to tell which thumb moved;
        // selectPosition refreshes this row, so convert runs again and captures new values after
        // each handled change.
        final long initialStart = startValue;
        final long initialMaxValue = endValue;

        seekBar.setRangeValues(range.getStartTime(), range.getEndTime());
        seekBar.setSelectedMinValue(startValue);
        seekBar.setSelectedMaxValue(endValue);
        // Values are delivered while dragging, not only on release.
        seekBar.setNotifyWhileDragging(true);
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {
            // A drag on an unselected row only selects it and reports a click, leaving its span
            // unchanged. A selected row changes at most one edge per event, and the start wins
            // when both thumbs differ.
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Long minValue, Long maxValue) {

                // 未选中的项被拖动时，先选中该项
                if (!item.isSelected() && (minValue != initialStart || maxValue != initialMaxValue)) {
                    // 设置选中style
                    stickerDetailBg.setSticker(item);
                    // 同步滑块的数值
                    seekBar.setSelectedMinValue(minValue);
                    seekBar.setSelectedMaxValue(maxValue);
                    // 当前布局设置选中
                    selectPosition(position);

                    // The click is reported only for a position still inside the list.
                    if (listener != null && position >= 0 && position < getItemCount()) {
                        listener.onItemClick(position);
                    }
                    return;
                }

                // 未选中返回
                if (!item.isSelected()) {
                    return;
                }

                // With no listener the span is never written back; only the selection style and
                // thumbs are refreshed below.
                if (listener != null) {
                    if (minValue != initialStart) {
                        // The manager, the listener and the item are updated in that order,
                        // keeping the end from the item's current span.
                        CollageManager.getInstance().updateSelectedRange(minValue, item.getRange().getEndTime());
                        listener.onRangeChanged(true, minValue, item.getText());
                        item.replaceRange(minValue, item.getRange().getEndTime());
                    } else if (maxValue != initialMaxValue) {
                        CollageManager.getInstance().updateSelectedRange(item.getRange().getStartTime(), maxValue);
                        listener.onRangeChanged(false, maxValue, item.getText());
                        item.replaceRange(item.getRange().getStartTime(), maxValue);
                    } else {
                        // Neither thumb differs from its bind-time value, so nothing is refreshed.
                        return;
                    }
                }

                // 设置选中style
                stickerDetailBg.setSticker(item);
                // 同步滑块的数值
                seekBar.setSelectedMinValue(minValue);
                seekBar.setSelectedMaxValue(maxValue);
                // 当前布局设置选中
                selectPosition(position);
            }
        });

        // 设置点击
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            // Clicking an already selected row does nothing; otherwise the row is selected here
            // and in CollageManager, then reported to the listener.
            @Override
            public void onClick(View v) {
                // 若已选中直接返回
                if (item.isSelected()) {
                    return;
                }
                // 否则点击选中
                selectPosition(position);
                CollageManager.getInstance().setSelectedIndex(reverseIndex(position));
                if (listener != null && position >= 0 && position < getItemCount()) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    /**
     * 颠倒列表和原有的pos,因为列表是从后插入的,pos也是
     */
    public int reverseIndex(int pos) {
        // With four items, row 0 is manager index 3 and row 3 is index 0; applying it twice gives
        // back the input.
        return getItemCount() - pos - 1;
    }

    /**
     * @param pos 选中对应的pos
     */
    public void selectPosition(int pos) {
        // Out-of-range positions leave every selection unchanged.
        if (pos < 0 || pos >= data.size()) { //point选择结果异常
            return;
        }
        // The manager gets the converted index first; then only the chosen row and any previously
        // selected rows are refreshed.
        CollageManager.getInstance().setSelectedIndex(reverseIndex(pos));
        for (int i = 0; i < getItemCount(); i++) {
            CollageManager.CollageItem item = data.get(i);
            if (pos == i) {
                item.setSelected(true);
                notifyItemChanged(pos);
            } else if (item.isSelected()) {
                item.setSelected(false);
                notifyItemChanged(i);
            }
        }
    }

    public void setListener(TimeChangeListener listener) {
        this.listener = listener;
    }

    public interface TimeChangeListener {
        /**
         * 范围改变时调用改变正在播放的进度去显示
         *
         * @param left   是否是start改变
         * @param time   改变后的时间
         * @param bean   返回的数据模型
         */
        void onRangeChanged(boolean left, long time, TextBean bean);

        /**
         * 点击后调用改变正在播放的进度并显示
         *
         * @param position 返回的点击选中的position
         */
        void onItemClick(int position);
    }
}
