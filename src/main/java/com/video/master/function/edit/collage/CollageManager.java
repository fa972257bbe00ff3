/*
 * Holds the collage stickers of the current edit in a process-wide singleton. Two parallel lists
 * pair the sticker bean at index i with its time span at the same index, alongside the selected
 * index (-1 when none) and a default span for the whole timeline. addRange and removeAt change
 * both lists together to keep them aligned, and getItems joins them into items for the time panel.
 * setDefaultRange must be called before addRange, which reads the default span without a null
 * check.
 */
package com.video.master.function.edit.collage;

import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.edit.sticker.TextTimeManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 单例的拼贴管理类
 */
public class CollageManager {
    private static CollageManager instance;                                     //单例引用
    private CollageSpan defaultRange;                                           //default的range

    private int selectedIndex = -1;                                             //当前选中拼贴的index
    private LinkedList<CollageSpan> ranges = new LinkedList<>();                //时间range的队列
    private LinkedList<TextBean> beans = new LinkedList<>();                    //拼贴贴图的队列

    private CollageManager() {
    }

    /**
     * Lazily created with double-checked locking on the class; every caller shares the same lists.
     */
    public static CollageManager getInstance() {
        if (instance == null) {
            synchronized (CollageManager.class) {
                if (instance == null) {
                    instance = new CollageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Clears both lists and drops the selection and default span, so setDefaultRange has to run
     * again before the next addRange.
     */
    public void reset() {
        ranges.clear();
        beans.clear();
        selectedIndex = -1;
        defaultRange = null;
    }

    /**
     * Removes the same index from both lists so the pairing stays aligned, and clears the
     * selection because later indices shift down by one.
     */
    public void removeAt(int index) {
        ranges.remove(index);
        beans.remove(index);
        selectedIndex = -1;
    }

    /**
     * 将贴图和时间range一一对应，组合成item列表
     *
     * @return 拼贴的item列表
     */
    public List<CollageItem> getItems() {
        // Either list being empty gives an empty result rather than an error, even when the other
        // list still has entries.
        if (beans == null || beans.size() == 0) {
            return new ArrayList<>();
        }
        if (ranges == null || ranges.size() == 0) {
            return new ArrayList<>();
        }
        // Unequal non-empty sizes mean the pairing is broken, which is reported by throwing.
        if (beans.size() != ranges.size()) {
            throw new IllegalStateException("textbean size must be equal with time size");
        }
        List<CollageItem> collageItems = new ArrayList<>();

        for (int i = 0; i < ranges.size(); i++) {
            TextBean textBean = beans.get(i);
            CollageSpan collageSpan = ranges.get(i);
            // Only the entry at selectedIndex is marked; with -1 or an index past the end no item
            // is selected.
            if (i == this.selectedIndex) {
                collageItems.add(new CollageItem(textBean, collageSpan, true));
            } else {
                collageItems.add(new CollageItem(textBean, collageSpan, false));
            }
        }
        return collageItems;
    }

    public CollageSpan getDefaultRange() {
        return this.defaultRange;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Positions at or past the end yield a fresh 0..0 span instead of an exception.
     */
    public CollageSpan getRange(int pos) {
        if (ranges != null && ranges.size() >= pos + 1) {
            return ranges.get(pos);
        }
        return new CollageSpan(0, 0);
    }

    /**
     * Returns the live list, so changes made through it change the manager directly.
     */
    public List<CollageSpan> getRanges() {
        return ranges;
    }

    /**
     * The start is clamped to the default start and the end always takes the default end: with a
     * default of 0..30000, addRange(-500, bean) stores 0..30000. The new entry becomes the
     * selection.
     */
    public void addRange(long startTime, TextBean textBean) {
        if (startTime <= defaultRange.getStartTime()) {
            startTime = defaultRange.getStartTime();
        }
        ranges.add(new CollageSpan(startTime, defaultRange.getEndTime()));
        beans.add(textBean);
        selectedIndex = ranges.size() - 1;
    }

    /**
     * 更新当前选中项的范围
     *
     * @param start 新起始时间
     * @param end   新结束时间
     */
    public void updateSelectedRange(long start, long end) {
        // Changes the selected span in place; with no selection or an index past the end nothing
        // happens.
        if (ranges != null && selectedIndex >= 0) {
            if (ranges.size() > selectedIndex && ranges.get(selectedIndex) != null) {
                CollageSpan timeRange = ranges.get(selectedIndex);
                timeRange.setStartTime(start);
                timeRange.setEndTime(end);
            }
        }
    }

    /**
     * @param pos 设置选中位置
     */
    public void setSelectedIndex(int pos) {
        this.selectedIndex = pos;
    }

    /**
     * The time panel calls this with 0 and the total trimmed duration before building the adapter
     * that reads it.
     */
    public void setDefaultRange(int defaultStartTime, int defaultEndTime) {
        this.defaultRange = new CollageSpan(defaultStartTime, defaultEndTime);
    }

    public static class CollageItem extends TextTimeManager.TextTimeItem {

        private CollageItem(TextBean textBean, CollageSpan collageSpan, boolean selected) {
            super(textBean, collageSpan, selected);
        }
    }

    public static class CollageSpan extends TextTimeManager.TimeRange {
        public CollageSpan(long startTime, long endTime) {
            super(startTime, endTime);
        }
    }
}
