package com.video.master.gpuimage.filter.art.b;

/**
 * Last step of the ink drawing: softens the ink edges and shades the dark areas of the base
 * tone lightly.
 */
public class Step7Filter extends Step6Filter {

    public Step7Filter() {
        // Same inputs and uniforms as step 6; only the fragment shader differs.
        super("glsl/cartoon_step_7_fragment.glsl");
    }
}
