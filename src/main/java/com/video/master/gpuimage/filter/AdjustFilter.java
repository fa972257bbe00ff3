/*
 * Base for adjustment filters whose strength changes over time through a list of segments, each
 * with an inclusive start and end time and a value. The subclass picks its adjustment kind, read
 * once in the constructor, and applies values; compareTo sorts filters by that kind's ordinal.
 */
package com.video.master.gpuimage.filter;

import androidx.annotation.NonNull;

import com.video.master.function.edit.data.AdjustType;

import java.util.ArrayList;
import java.util.List;

public abstract class AdjustFilter extends BaseFilter implements Comparable {

    public static class Segment {
        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setValue(float value) {
            this.value = value;
        }

        public long startTime;
        public long endTime;
        public float value;
    }

    private List<Segment> segments = new ArrayList<>();

    /**
     * Null or empty input is ignored, so the earlier segments stay in place and the list can never
     * be emptied through this setter.
     */
    public void setSegments(List<Segment> segments){
        if(segments == null || segments.size() == 0)
            return;
        this.segments = segments;
    }

    public AdjustType adjustType;

    public AdjustFilter(String vertextShader, String fragmentShader) {
        super(vertextShader, fragmentShader);
        adjustType = createAdjustType();
    }

    @Override
    public int compareTo(@NonNull Object o) {
        if(adjustType.ordinal() < ((AdjustFilter)o).adjustType.ordinal())
            return -1;
        if(adjustType.ordinal() > ((AdjustFilter)o).adjustType.ordinal())
            return 1;
        return 0;
    }

    abstract AdjustType createAdjustType();

    abstract void applyValue(float v);

    /**
     * The first segment in list order with startTime <= time <= endTime wins, and its value goes
     * to applyValue. An enabled filter with no segments is active at every time.
     */
    @Override
    protected boolean isInTimeRange(long time) {
        if(!enabled)
            return false;
        for (Segment segment : segments){
            if(time > segment.endTime || time < segment.startTime)
                continue;
            applyValue(segment.value);
            return true;
        }
        return segments.isEmpty();
    }
}
