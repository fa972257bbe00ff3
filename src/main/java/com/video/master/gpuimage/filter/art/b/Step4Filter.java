package com.video.master.gpuimage.filter.art.b;

/**
 * The widest blur of the chain (taps three texels apart): the smooth base tone that steps 5 to
 * 7 and the gray final read.
 */
public class Step4Filter extends Step3Filter {

    public Step4Filter() {
        // Three texels, wider than step 3's two.
        super(3.0f);
    }
}
