/*
 * Holds a display time range for each text layer in two parallel lists, ranges and texts. add,
 * removeAt and clear keep the two lists the same length, and selectedIndex points at the selected
 * layer. setDefaultRange must be called before add, because add takes its start floor and its end
 * time from the default range. getItems pairs the two lists into TextTimeItem objects and marks
 * the selected one. TimeRange keeps totalTime equal to end minus start; the constructor and
 * setStartTime store a zero span as 1.
 */
package com.video.master.function.edit.sticker;

import com.video.master.function.edit.text.bean.TextBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 用于管理每个子特效的展示时长
 *
 */

public class TextTimeManager {
    private static TextTimeManager instance;
    private LinkedList<TimeRange> ranges;
    private LinkedList<TextBean> texts;
    /**
     * -1 means no layer is selected; clear and removeAt reset it to -1.
     */
    private int selectedIndex = -1;
    private TimeRange defaultRange;

    public static TextTimeManager getInstance() {
        if (instance == null) {
            synchronized (TextTimeManager.class) {
                if (instance == null) {
                    instance = new TextTimeManager();
                }
            }
        }
        return instance;
    }

    private TextTimeManager() {
        ranges = new LinkedList<>();
        texts = new LinkedList<>();
    }

    public void clear() {
        ranges.clear();
        texts.clear();
        selectedIndex = -1;
        defaultRange = null;
    }

    public void removeAt(int index) {
        ranges.remove(index);
        texts.remove(index);
        // Indices after the removed one shift down by one, so the selection is dropped instead of
        // pointing at another layer.
        selectedIndex = -1;
    }

    public TimeRange getDefaultRange() {
        return defaultRange;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public List<TextTimeItem> getItems() {
        // Empty lists give a fresh empty list rather than an error.
        if (texts == null || texts.size() == 0) {
            return new ArrayList<>();
        }
        if (ranges == null || ranges.size() == 0) {
            return new ArrayList<>();
        }
        // Lists of different lengths cannot be paired, so this throws instead of returning a
        // partial list.
        if (texts.size() != ranges.size()) {
            throw new IllegalStateException("textbean size must be equal with time size");
        }
        List<TextTimeItem> items = new ArrayList<>();
        for (int index = 0; index < ranges.size(); index++) {
            TextBean bean = texts.get(index);
            TimeRange time = ranges.get(index);
            if (index == selectedIndex) {
                items.add(new TextTimeItem(bean, time, true));
            } else {
                items.add(new TextTimeItem(bean, time, false));
            }

        }

        return items;
    }

    /**
     *  获取该图层展示的时间
     * @param index 该图层在列表中索引
     * @return 返回该图层开始、结束、共用时间
     */
    public TimeRange getRange(int index) {
        // An index past the end returns a new 0..0 range (totalTime 1) that is not stored in
        // ranges.
        if (ranges == null || ranges.size() < index + 1) {
            return new TimeRange(0, 0);
        }
        return ranges.get(index);
    }

    public List<TimeRange> getRanges() {
        // Returns the live list; TimeRange objects changed through it change the manager's state.
        return ranges;
    }

    /**
     * 增加水印
     * @param time  传入当前的时间
     * @param bean  文字bean
     */
    public void add(long time, TextBean bean) {
        // 开始时间不早于默认时间段的开始时间，结束时间取默认时间段的结束时间
        time = time <= defaultRange.getStartTime() ? defaultRange.getStartTime() : time;
        // With a default range of 1000..5000, time 500 gives 1000..5000 and time 2000 gives
        // 2000..5000; the new layer then becomes the selected one.
        ranges.add(new TimeRange(time, defaultRange.getEndTime()));
        texts.add(bean);
        selectedIndex = ranges.size() - 1;
    }

    /**
     * 更新当前选中的图层的时间
     * @param startTime 水印开始时间
     * @param endTime   水印结束时间
     */
    public void updateSelectedRange(long startTime, long endTime) {
        // Does nothing when no layer is selected or the selected index is past the end of the
        // list.
        if (ranges == null || selectedIndex < 0) {
            return;
        }
        if (ranges.size() <= selectedIndex || ranges.get(selectedIndex) == null) {
            return;
        }
        TimeRange selectedRange = ranges.get(selectedIndex);
        // The start is set before the end. Each setter recomputes totalTime, so the final total
        // comes from the two new values.
        selectedRange.setStartTime(startTime);
        selectedRange.setEndTime(endTime);
    }

    /**
     * 设置当前选中的图层在列表中顺序索引
     * @param index
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * 设置默认的时间段
     * @param startTime
     * @param endTime
     */
    public void setDefaultRange(int startTime, int endTime) {
        // 开始结束时间
        defaultRange = new TimeRange(startTime, endTime);
    }

    /**
     * 具体时间模型
     */
    public static class TimeRange {

        private long startTime;
        private long endTime;
        private long totalTime;

        public TimeRange(long startTime, long endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.totalTime = (endTime - startTime);
            // A zero span is stored as 1: 3000..3000 gives totalTime 1.
            this.totalTime = this.totalTime == 0 ? 1 : this.totalTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getTotalTime() {
            return totalTime;
        }

        public TimeRange setEndTime(long endTime) {
            this.endTime = endTime;
            this.totalTime = endTime - startTime;
            return this;
        }

        public TimeRange setStartTime(long startTime) {
            this.startTime = startTime;
            this.totalTime = endTime - startTime;
            this.totalTime = this.totalTime == 0 ? 1 : this.totalTime;
            return this;
        }

        @Override
        public String toString() {
            return "Time{" +
                    "mStartTime=" + startTime +
                    ", mEndTime=" + endTime +
                    ", mTotalTime=" + totalTime +
                    '}';
        }
    }

    public static class TextTimeItem {
        private TextBean text;
        private TimeRange range;
        private boolean selected;

        /**
         * Items are built by getItems, which passes the manager's own TimeRange objects.
         */
        protected TextTimeItem(TextBean text, TimeRange range, boolean selected) {
            this.text = text;
            this.range = range;
            this.selected = selected;
        }

        public TextBean getText() {
            return text;
        }

        public TimeRange getRange() {
            return range;
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * Changes only this item; the manager's selectedIndex is not updated.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void replaceRange(long startTime, long endTime) {
            // Replaces the reference with a new TimeRange, so the range held in the manager's
            // ranges list is left unchanged.
            this.range = new TimeRange(startTime, endTime);
        }
    }

}
