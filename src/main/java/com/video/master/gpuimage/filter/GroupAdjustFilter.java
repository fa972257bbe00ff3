package com.video.master.gpuimage.filter;

/**
 * Smooth toon: a light Gaussian blur first, so the toon outlines follow shapes rather than
 * noise. The opacity is the toon pass's.
 */
public class GroupAdjustFilter extends FilterGroup {
    private static final float BLUR_PROGRESS = 25f;
    private final ToonFilter toon = new ToonFilter();

    public GroupAdjustFilter() {
        BlurGroupFilter blur = new BlurGroupFilter();
        blur.setProgress(BLUR_PROGRESS);
        // Added before the toon pass, so it runs first.
        addFilter(blur);
        addFilter(toon);
    }

    /**
     * Only the toon pass takes the opacity; the blur keeps its fixed strength.
     */
    @Override
    public void setOpacity(float opacity) {
        toon.setOpacity(opacity);
    }
}
