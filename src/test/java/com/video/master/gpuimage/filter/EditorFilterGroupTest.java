/*
 * Assembles FilterGroup chains the way the editor does, with a pass-through frame filter first.
 * The tests check the flattened filter order, that every merged filter is initialized, and which
 * time-segmented adjustments apply at a given draw time. A draw needs init, then
 * onOutputSizeChanged, then onDrawFrame with vertex and texture buffers and a time in
 * milliseconds, and drawnGroup runs that order for single-filter cases. The adjustment time ranges
 * come from AdjustFilter segments.
 */
package com.video.master.gpuimage.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.filter.effect.Crt1Filter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorFilterGroupTest {

    /**
     * Builds a segment covering start to end with one value. The tests pair 0–999 with
     * 1000–Long.MAX_VALUE, so 500 falls in the first clip and 1500 in the second.
     */
    private static AdjustFilter.Segment segment(long start, long end, float value) {
        AdjustFilter.Segment segment = new AdjustFilter.Segment();
        segment.setStartTime(start);
        segment.setEndTime(end);
        segment.setValue(value);
        return segment;
    }

    /**
     * Uses a direct buffer in native byte order at four bytes per float, with position reset to 0
     * so the draw reads from the first vertex.
     */
    private static FloatBuffer buffer(float... values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    @Test
    public void editorGroupRunsTheAdjustmentOfEachClipAtItsTime() {
        // as the editor builds it: the video frame, the adjustments (sorted by type, one segment
        // per clip), the art filter at its intensity, then a glitch
        FilterGroup group = new FilterGroup();
        GPUEmptyFilter video = new GPUEmptyFilter();
        group.addFilter(video);
        List<AdjustFilter> adjustments = new ArrayList<>();
        ContrastFilter contrast = new ContrastFilter();
        contrast.setSegments(Arrays.asList(segment(0, 999, 1.0f), segment(1000, Long.MAX_VALUE, 1.3f)));
        BrightnessFilter brightness = new BrightnessFilter();
        brightness.setSegments(Collections.singletonList(segment(0, 999, 0.2f)));
        adjustments.add(contrast);
        adjustments.add(brightness);
        // Sorting reorders the list: contrast was added first, yet the expected merged order puts
        // brightness before it.
        Collections.sort(adjustments);
        group.addFilters(adjustments);
        KuwaharaFilter art = new KuwaharaFilter();
        art.setOpacity(0.6f);
        group.addFilter(art);
        Crt1Filter glitch = new Crt1Filter();
        group.addFilter(glitch);

        assertEquals(Arrays.<BaseFilter>asList(video, brightness, contrast, art, glitch), group.getMergedFilters());

        group.init();
        group.onOutputSizeChanged(720, 1280);
        // These are the four corners of the full view, and the texture coordinates below run with
        // y flipped against them.
        FloatBuffer cube = buffer(-1, -1, 1, -1, -1, 1, 1, 1);
        FloatBuffer coords = buffer(0, 1, 1, 1, 0, 0, 1, 0);
        for (BaseFilter filter : group.getMergedFilters()) {
            assertTrue(filter.isInitialized());
        }
        group.onDrawFrame(1, cube, coords, 500);
        assertTrue(brightness.isInTimeRange(500));
        assertTrue(contrast.isInTimeRange(500));
        // At 1500 ms brightness has no segment left, since its only one ends at 999, while
        // contrast is inside its second segment.
        group.onDrawFrame(1, cube, coords, 1500);
        assertFalse(brightness.isInTimeRange(1500));
        assertTrue(contrast.isInTimeRange(1500));
    }

    @Test
    public void adjustmentWithoutSegmentsAlwaysDrawsAndADisabledOneNever() {
        SaturationFilter saturation = new SaturationFilter();
        // With no segments set, any time counts as in range.
        assertTrue(saturation.isInTimeRange(123456));
        saturation.setEnabled(false);
        assertFalse(saturation.isInTimeRange(123456));
    }

    /**
     * The GPUEmptyFilter stands in for the video frame ahead of the filter under test, and init,
     * size and one draw at the given time run in that order.
     */
    private static void drawnGroup(BaseFilter filter, long time) {
        FilterGroup group = new FilterGroup();
        group.addFilter(new GPUEmptyFilter());
        group.addFilter(filter);
        group.init();
        group.onOutputSizeChanged(720, 1280);
        group.onDrawFrame(1, buffer(-1, -1, 1, -1, -1, 1, 1, 1), buffer(0, 1, 1, 1, 0, 0, 1, 0), time);
    }

    @Test
    public void highlightsLeaveAClipAtTheNeutralLevelAsItIs() throws Exception {
        // the first clip's highlights stay at the bar's centre (level 0), the second is raised
        HighlightsFilter highlights = new HighlightsFilter();
        highlights.setSegments(Arrays.asList(segment(0, 999, 0f), segment(1000, Long.MAX_VALUE, 100f)));
        drawnGroup(highlights, 500);
        // The private strength field is read by reflection after a draw at 500 ms, which falls
        // inside the segment with value 0.
        Field value = HighlightsFilter.class.getDeclaredField("strength");
        value.setAccessible(true);
        // 1 is the shader's identity curve
        assertEquals(1f, value.getFloat(highlights), 1e-6);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraTimelineWithAMissingFrameFileKeepsDrawing() {
        // The frame's path names a file in the cache directory that is never written, and the test
        // passes as long as init and the draw throw nothing.
        PausableFilter timeline = new PausableFilter();
        GLImageView frame = new GLImageView();
        frame.setPath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "no-such-frame.png").getPath());
        frame.setWidth(360);
        frame.setHeight(640);
        timeline.addItem(frame);
        drawnGroup(timeline, 0);
    }
}
