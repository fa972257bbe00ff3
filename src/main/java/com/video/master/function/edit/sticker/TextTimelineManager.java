package com.video.master.function.edit.sticker;

import com.video.master.function.edit.text.bean.TextBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps timeRanges and textBeans as parallel lists: index i of each describes the same text item.
 * Every add and remove must touch both.
 */
public class TextTimelineManager {

    private LinkedList<TimeRange> timeRanges = new LinkedList<>();
    private LinkedList<TextBean> textBeans = new LinkedList<>();
    private int selectedIndex = -1;
    /**
     * Overall bounds for new items. It must be set through setBaseRange before addItem, or addItem
     * throws NullPointerException.
     */
    private TimeRange baseRange;
    /**
     * Not volatile, so the double-checked locking below does not guarantee that other threads see
     * a fully built instance.
     */
    private static TextTimelineManager instance;

    private TextTimelineManager() {

    }

    public static TextTimelineManager getInstance() {
        if(instance == null){
            synchronized (TextTimelineManager.class){
                if(instance==null){
                    instance = new TextTimelineManager();
                }
            }
        }

        return instance;
    }

    public void clear(){
        timeRanges.clear();
        textBeans.clear();
        selectedIndex = -1;
        baseRange = null;
    }

    /**
     * Negative positions are ignored. An index at or past the size throws from LinkedList. The
     * selection is always cleared.
     */
    public void removeAt(int position){
        if(position<0){
            return;
        }

        timeRanges.remove(position);
        textBeans.remove(position);
        selectedIndex = -1;
    }

    public TimeRange getBaseRange() {
        return baseRange;
    }

    public List<TimelineItem> getItems(){
        if(textBeans==null||textBeans.size()==0){
            return new ArrayList<>();
        }

        if(timeRanges == null || timeRanges.size() == 0){
            return new ArrayList<>();
        }

        // A length mismatch means the parallel lists were edited separately.
        if(textBeans.size()!=timeRanges.size()){
            throw new IllegalStateException("textbean size must be equal with time size");
        }

        List<TimelineItem> items = new ArrayList<>();
        for (int i = 0; i < timeRanges.size(); i++) {
            TextBean textBean = textBeans.get(i);
            TimeRange timeRange = timeRanges.get(i);
            if(i==selectedIndex){
                items.add(new TimelineItem(textBean,timeRange,true));
            }else{
                items.add(new TimelineItem(textBean, timeRange, false));
            }
        }
        return items;
    }

    public TimeRange getTimeRange(int pos){
        // Out of range returns a fresh 0–0 range instead of throwing. A negative pos passes this
        // check and throws in get.
        if(timeRanges==null||timeRanges.size()<(pos+1)){
            return new TimeRange(0,0);
        }
        return timeRanges.get(pos);
    }

    public List<TimeRange> getTimeRanges() {
        return timeRanges;
    }

    /**
     * A start before the base start is clamped up to it. The new range always ends at the base
     * end, and the new item becomes selected. For example, base 1000–5000 and currentTime 200
     * gives 1000–5000.
     */
    public void addItem(long currentTime,TextBean textBean){
        if(currentTime<=baseRange.getStartTime()) {
            currentTime = baseRange.getStartTime();
        }
        timeRanges.add(new TimeRange(currentTime, baseRange.getEndTime()));
        textBeans.add(textBean);
        selectedIndex = timeRanges.size()-1;
    }

    public void updateRange(long startTime,long endTime){
        // Does nothing when no item is selected or the index is stale.
        if(timeRanges==null || selectedIndex<0 || timeRanges.size()<=selectedIndex){
            return;
        }
        TimeRange timeRange = timeRanges.get(selectedIndex);
        if(timeRange==null){
            return;
        }
        // Start is set before end, so the zero-length guard in setStartTime runs against the old
        // end.
        timeRange.setStartTime(startTime).setEndTime(endTime);
    }

    /**
     * The item at position takes another text bean; its time range stays.
     */
    public void replaceTextBean(int position, TextBean textBean) {
        textBeans.set(position, textBean);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setBaseRange(int startTime, int endTime) {
        baseRange = new TimeRange(startTime, endTime);
    }

    static public class TimeRange {
        private long mStartTime;
        private long mEndTime;
        private long mTotalTime;


        /**
         * Total time is forced to 1 when it would be 0, so a divisor never sees 0. For example,
         * 300–300 gives total 1.
         */
        public TimeRange(long startTime, long endTime) {
            this.mStartTime = startTime;
            this.mEndTime = endTime;
            this.mTotalTime = this.mEndTime - this.mStartTime;
            mTotalTime = mTotalTime==0?1:mTotalTime;
        }

        public long getEndTime() {
            return mEndTime;
        }

        public long getStartTime() {
            return mStartTime;
        }

        public long getTotalTime() {
            return mTotalTime;
        }

        /**
         * Unlike the constructor and setStartTime, this allows a total of 0, or a negative total
         * when end is before start.
         */
        public TimeRange setEndTime(long endTime) {
            this.mEndTime = endTime;
            this.mTotalTime = this.mEndTime - this.mStartTime;
            return this;
        }

        public TimeRange setStartTime(long startTime) {
            this.mStartTime = startTime;
            this.mTotalTime = this.mEndTime - this.mStartTime;
            mTotalTime = mTotalTime==0?1:mTotalTime;
            return this;
        }

        @Override
        public String toString() {
            return "Time{" +
                    "mStartTime=" + mStartTime +
                    ", mEndTime=" + mEndTime +
                    ", mTotalTime=" + mTotalTime +
                    '}';
        }
    }

    static public class TimelineItem {
        private TextBean textBean;
        private TimeRange timeRange;
        private boolean isSelected;

        public TextBean getTextBean() {
            return textBean;
        }

        public TimeRange getTimeRange() {
            return timeRange;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        /**
         * Replaces the range object instead of editing it, so the manager's stored range stays
         * unchanged.
         */
        public void setTimeRange(long start,long end){
            timeRange = new TimeRange(start,end);
        }

        private TimelineItem(TextBean textBean, TimeRange timeRange, boolean isSelected) {
            this.textBean = textBean;
            this.timeRange = timeRange;
            this.isSelected = isSelected;
        }
    }
}
