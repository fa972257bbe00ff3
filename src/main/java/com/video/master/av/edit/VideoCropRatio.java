package com.video.master.av.edit;

/**
 * Output frame ratios of the editor, width to height. The order is the order of the ratio buttons
 * in VideoEditRatioFragment; CUSTOM, last, takes the size of the first clip through setRatio.
 */
public enum VideoCropRatio {
    YOU_TUBE(16, 9),
    MUSICALLY(9, 16),
    INS_A(4, 5),
    INS_RECT(1, 1),
    CUSTOM(1, 1);

    private int width;
    private int height;

    VideoCropRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Changes the shared enum constant, so every later getRatio on it uses the new size.
     */
    public void setRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Width divided by height.
     */
    public float getRatio() {
        // Float division, e.g. INS_A gives 0.8.
        return (float) width / height;
    }
}
