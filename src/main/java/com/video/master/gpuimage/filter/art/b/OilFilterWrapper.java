/*
 * Adapts OilFilter to the BaseFilter pipeline. onInit builds the inner pass after the base setup,
 * onDrawArrays draws the input into the current target at the wrapper's size, and setOpacity is
 * redirected to the oil strength.
 */
package com.video.master.gpuimage.filter.art.b;

import com.video.master.gpuimage.filter.BaseFilter;

import java.nio.FloatBuffer;

public class OilFilterWrapper extends BaseFilter {

    private OilFilter oilFilter;

    public OilFilterWrapper(float strength) {
        super();

        oilFilter = new OilFilter(strength);
    }

    @Override
    public void setOpacity(float opacity) {
        // No blending is applied; opacity only changes the oil radius on the next render.
        oilFilter.setStrength(opacity);
    }

    public void releaseOilFilter() {
        oilFilter.release();
    }

    @Override
    public void onDrawArrays(int vertexTextureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        oilFilter.render(vertexTextureId, getWidth(), getHeight());
    }

    @Override
    public void onInit() {
        super.onInit();

        oilFilter.init();
    }
}
