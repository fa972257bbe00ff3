/*
 * Carries the values parsed from an animation package's JSON config by
 * AnimFrameLoader.parseConfig, which the loader then turns into frames.
 */
package com.video.master.function.edit.animbackground;

import java.util.List;

public class AnimBgConfig {

    /**
     * Image names without the .png extension; durations and introduce are read against this list
     * by index.
     */
    private List<String> items;
    // 对应图片的持续时长
    private List<Integer> durations;
    private String background;
    /**
     * Matched against fit_xy, fit_start and fit_end when applied; any other name falls back to
     * FIT_XY.
     */
    private String scaleType;

    /**
     * Names of images that replace the first items at load time; the list is empty unless
     * introduce loading was requested.
     */
    private List<String> introduce;

    public AnimBgConfig() {
    }

    public List<Integer> getDurations() {
        return durations;
    }

    public String getScaleType() {
        return scaleType;
    }

    public List<String> getItems() {
        return items;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public List<String> getIntroduce() {
        return introduce;
    }

    public void setIntroduce(List<String> introduce) {
        this.introduce = introduce;
    }

    public void setDurations(List<Integer> durations) {
        this.durations = durations;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setScaleType(String scaleType) {
        this.scaleType = scaleType;
    }

    public void setHeight(int height) {
    }

    public void setOneTime(boolean isOneTime) {
    }

    public void setWidth(int width) {
    }

    public void setX(int x) {
    }

    public void setY(int y) {
    }
}
