/*
 * Groups several animations under one Animation2 so that a view holds one animation slot.
 * GLView.addAnimation builds these sets and flattens incoming sets into them. On each frame the
 * set runs its own base timing and listener first, then every child at the same time. Duration,
 * fill-after and start-time setters are pushed down to every child.
 */
package com.video.master.gpuimage.animation;

import java.util.ArrayList;
import java.util.List;

public class AnimationSet2 extends Animation2{
    private List<Animation2> animations = new ArrayList<>();
    public void addAnimation(Animation2 animation){
        animations.add(animation);
    }

    public void addAnimations(List<Animation2> animations){
        if(animations!=null&&!animations.isEmpty()){
            this.animations.addAll(animations);
        }
    }

    public List<Animation2> getAnimations(){
        return animations;
    }

    /**
     * Duration comes from the latest child end (start plus duration). For example, with the set's
     * start at 0 and children at (100, 400) and (200, 600), end is max(500, 800) = 800 and
     * duration is 800. endTime is not updated here.
     */
    public void updateBounds(){
        long start = 0;
        long end = 0;
        for (Animation2 a:animations){
            start = Math.min(startTime,a.startTime);
            end = Math.max(a.getStartTime()+a.getDuration(),end);
        }
        startTime = start;
        duration = end-start;
    }

    /**
     * The returned flag reflects only the set's own time range, not the children's results. The
     * set has no transform of its own, so the super call only fires the set's listener.
     */
    @Override public boolean applyAt(long time, GLView view) {
        boolean ret = super.applyAt(time, view);
        for (Animation2 animation : animations) {
            animation.applyAt(time, view);
        }
        return ret;
    }

    /**
     * Each child gets the same duration, and each child's end moves to its own start plus that
     * duration.
     */
    @Override public void setDuration(long duration) {
        super.setDuration(duration);
        for (Animation2 animation : animations) {
            animation.setDuration(duration);
        }
    }

    @Override public void setFillAfter(boolean fillAfter) {
        super.setFillAfter(fillAfter);
        for (Animation2 animation : animations) {
            animation.setFillAfter(fillAfter);
        }
    }

    /**
     * Each child's start is replaced, and its end is recomputed from the child's existing
     * duration.
     */
    @Override public void setStartTime(long startTime) {
        super.setStartTime(startTime);
        for (Animation2 animation : animations) {
            animation.setStartTime(startTime);
        }
    }

    public void insertAnimation(int idx, Animation2 animation) {
        animations.add(idx, animation);
    }
}
