/*
 * Plain data holder for one loaded magic pen: the frame range, sample count, touch location,
 * scale, label, frame indices and image paths. MagicViewManager caches one per paint id and hands
 * the current one to every view it creates; the lists are stored by reference, not copied.
 */
package com.video.master.function.edit.magic;

import java.util.List;

public class MagicPenConfig {

    /**
     * Stored as given; nothing here checks that the start comes before the end or that either
     * value fits the frame and image lists.
     */
    private int startIndex;
    private int endIndex;
    private int sampleCount;

    private MagicPenTouchLoc touchLoc;
    private float scale;
    private String label;

    private List<Integer> frameIndices;
    private List<String> imagePaths;

    public int getEndIndex() {
        return this.endIndex;
    }

    public int getStartIndex() {
        return this.startIndex;
    }

    public List<Integer> getFrameIndices() {
        return this.frameIndices;
    }

    public List<String> getImagePaths() {
        return this.imagePaths;
    }

    public int getSampleCount() {
        return this.sampleCount;
    }

    public MagicPenTouchLoc getTouchLoc() {
        return this.touchLoc;
    }

    public float getScale() {
        return this.scale;
    }
    public String getLabel() {
        return this.label;
    }


    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setFrameIndices(List<Integer> frameIndices) {
        this.frameIndices = frameIndices;
    }

    public void setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    public void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }

    public void setTouchLoc(MagicPenTouchLoc touchLoc) {
        this.touchLoc = touchLoc;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
    public void setLabel(String label) {
        this.label = label;
    }
}
