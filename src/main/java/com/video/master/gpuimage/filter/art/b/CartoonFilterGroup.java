/*
 * Chains seven shader passes plus one final pass into a cartoon effect inside the framebuffer
 * filter pipeline. The constructor picks the final pass by colorMode: 1 for colorful, 2 for gray,
 * anything else for single. onInit compiles every pass, onOutputSizeChanged gives each pass its
 * own framebuffer at the output size, and onDrawArrays hands textures from pass to pass. Passes 5
 * to 7 also read earlier results, and the final texture is then drawn. onDestroy releases every
 * pass.
 */
package com.video.master.gpuimage.filter.art.b;

import com.video.master.gpuimage.filter.FramebufferFilter;
import com.video.master.utils.logging.DebugLog;

import java.nio.FloatBuffer;

public class CartoonFilterGroup extends FramebufferFilter {

    private Step1Filter step1Filter = new Step1Filter();
    private Step2Filter step2Filter = new Step2Filter();
    private Step3Filter step3Filter = new Step3Filter();
    private Step4Filter step4Filter = new Step4Filter();
    private Step5Filter step5Filter = new Step5Filter();
    private Step6Filter step6Filter = new Step6Filter();
    private Step7Filter step7Filter = new Step7Filter();
    private SingleFilter singleFilter;
    private GrayFilter grayFilter;
    private ColorfulFilter colorfulFilter;

    /**
     * Only one of the three final passes is created. The others stay null, and the same null-check
     * order elsewhere always selects that one.
     */
    public CartoonFilterGroup(int colorMode) {
        if (colorMode == 1) {
            colorfulFilter = new ColorfulFilter();
        } else if (colorMode == 2) {
            grayFilter = new GrayFilter();
        } else {
            singleFilter = new SingleFilter();
        }
    }

    /**
     * The else-if order matches the constructor, so only the one final pass that exists is
     * released.
     */
    public void releaseFilters() {
        step1Filter.release();
        step2Filter.release();
        step3Filter.release();
        step4Filter.release();
        step5Filter.release();
        step6Filter.release();
        step7Filter.release();
        if (colorfulFilter != null) {
            colorfulFilter.release();
        } else if (grayFilter != null) {
            grayFilter.release();
        } else if (singleFilter != null) {
            singleFilter.release();
        }
        DebugLog.verbose("CartoonFilter", "destroy cartoon filter....");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        releaseFilters();
    }

    @Override
    public void onDrawArrays(int vertexTextureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // Keeps the input texture only if no final pass exists. The constructor always creates
        // one, so this value is replaced.
        int outputTextureId = vertexTextureId;

        // 依次执行七步处理, 再由最终滤镜合成
        int resultTextureId1 = step1Filter.render(vertexTextureId, getWidth(), getHeight());
        int resultTextureId2 = step2Filter.render(resultTextureId1, getWidth(), getHeight());
        int resultTextureId3 = step3Filter.render(resultTextureId2, getWidth(), getHeight());
        int resultTextureId4 = step4Filter.render(resultTextureId3, getWidth(), getHeight());
        // Pass 5 combines the outputs of passes 4 and 1. Because each pass owns a separate
        // framebuffer texture, pass 1's result is still intact here.
        int resultTextureId5 = step5Filter.render(resultTextureId4, resultTextureId1, getWidth(), getHeight());
        // Passes 6 and 7 each read pass 4's output together with the output of the pass just
        // before.
        int resultTextureId6 = step6Filter.render(resultTextureId4, resultTextureId5, getWidth(), getHeight());
        int resultTextureId7 = step7Filter.render(resultTextureId4, resultTextureId6, getWidth(), getHeight());

        if (colorfulFilter != null) {
            // The colorful pass mixes the original frame with the pass 7 result.
            outputTextureId = colorfulFilter.render(vertexTextureId, resultTextureId7, getWidth(), getHeight());
        } else if (grayFilter != null) {
            // The gray pass receives the outputs of passes 4, 5 and 7 and runs one more pass
            // internally.
            outputTextureId = grayFilter.render(resultTextureId4, resultTextureId5, resultTextureId7, getWidth(), getHeight());
        } else if (singleFilter != null) {
            outputTextureId = singleFilter.render(resultTextureId7, getWidth(), getHeight());
        }

        // The chosen texture is drawn to whatever target this group itself renders into.
        drawTexture(vertexBuffer, textureBuffer, outputTextureId);
    }

    @Override
    public void onInit() {
        super.onInit();

        // Every pass needs its program and locations before its render is called, so this must run
        // first.
        step1Filter.init();
        step2Filter.init();
        step3Filter.init();
        step4Filter.init();
        step5Filter.init();
        step6Filter.init();
        step7Filter.init();
        if (colorfulFilter != null) {
            colorfulFilter.init();
        } else if (grayFilter != null) {
            grayFilter.init();
        } else if (singleFilter != null) {
            singleFilter.init();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);

        // Each createFramebuffer call replaces that pass's old framebuffer and texture, so a
        // resize reallocates all of them at the new size.
        step1Filter.createFramebuffer(width, height);
        step2Filter.createFramebuffer(width, height);
        step3Filter.createFramebuffer(width, height);
        step4Filter.createFramebuffer(width, height);
        step5Filter.createFramebuffer(width, height);
        step6Filter.createFramebuffer(width, height);
        step7Filter.createFramebuffer(width, height);
        if (colorfulFilter != null) {
            colorfulFilter.createFramebuffer(width, height);
        } else if (grayFilter != null) {
            grayFilter.createFramebuffer(width, height);
        } else if (singleFilter != null) {
            singleFilter.createFramebuffer(width, height);
        }
    }
}
