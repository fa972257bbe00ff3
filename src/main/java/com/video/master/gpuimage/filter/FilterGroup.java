package com.video.master.gpuimage.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs its filters one after another: each draws the previous one's picture into one of two
 * ping-pong framebuffers, and the last draws into the target that was bound when the group was
 * drawn. Filters outside their time range are skipped, so the picture passes through them.
 */
public class FilterGroup extends BaseFilter {
    /**
     * This is a full-screen quad in triangle-strip order, used by every pass after the first.
     */
    private static final float[] CUBE = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    /**
     * Framebuffer content is already in GL orientation, so later passes read it unflipped.
     */
    private static final float[] FRAMEBUFFER_COORDS = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};

    /**
     * Copy-on-write lets drawFilters iterate while filters are added or removed from another
     * thread; each change copies the array.
     */
    protected final List<BaseFilter> filters = new CopyOnWriteArrayList<>();
    /**
     * Held while a frame is drawn; callers hold it while they swap filters, so no frame sees a
     * half-changed chain.
     */
    private final Object lock = new Object();
    /**
     * Each change builds a new list and swaps it in, so a reader never sees a half-built list.
     */
    private List<BaseFilter> mergedFilters = new ArrayList<>();
    private int[] frameBuffers;
    private int[] frameBufferTextures;
    private final FloatBuffer glCubeBuffer;
    private final FloatBuffer glTextureBuffer;

    public FilterGroup() {
        // Four bytes per float; GL reads vertex data from direct buffers in native order.
        glCubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        glCubeBuffer.put(CUBE).position(0);
        glTextureBuffer = ByteBuffer.allocateDirect(FRAMEBUFFER_COORDS.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        glTextureBuffer.put(FRAMEBUFFER_COORDS).position(0);
    }

    public void addFilter(BaseFilter filter) {
        if (filter == null) {
            return;
        }
        filters.add(filter);
        updateMergedFilters();
    }

    public void addFilters(List<? extends BaseFilter> list) {
        for (BaseFilter filter : list) {
            addFilter(filter);
        }
    }

    /**
     * The filter is not destroyed; its owner does that on the GL thread.
     */
    public boolean removeFilter(BaseFilter filter) {
        // Removing an absent filter still rebuilds the merged list and returns false.
        boolean removed = filters.remove(filter);
        updateMergedFilters();
        return removed;
    }

    public boolean removeFilters(List<? extends BaseFilter> list) {
        boolean removed = filters.removeAll(list);
        updateMergedFilters();
        return removed;
    }

    /**
     * Puts newFilter where oldFilter is, in this group or in a group inside it; true when oldFilter
     * was found. The old filter is not destroyed.
     */
    public boolean replaceFilter(BaseFilter oldFilter, BaseFilter newFilter) {
        // indexOf uses equals, so only the first match is replaced.
        int index = filters.indexOf(oldFilter);
        if (index >= 0) {
            filters.set(index, newFilter);
            updateMergedFilters();
            return true;
        }
        for (BaseFilter filter : filters) {
            // The search is depth-first and stops at the first nested match. This group's merged
            // list is rebuilt because the child's list changed.
            if (filter instanceof FilterGroup && ((FilterGroup) filter).replaceFilter(oldFilter, newFilter)) {
                updateMergedFilters();
                return true;
            }
        }
        return false;
    }

    public List<BaseFilter> getFilterList() {
        return filters;
    }

    public Object getLock() {
        return lock;
    }

    /**
     * All filters of this group and of the groups in it, flattened in drawing order.
     */
    public List<BaseFilter> getMergedFilters() {
        return mergedFilters;
    }

    private void updateMergedFilters() {
        List<BaseFilter> merged = new ArrayList<>();
        for (BaseFilter filter : filters) {
            if (filter instanceof FilterGroup) {
                FilterGroup group = (FilterGroup) filter;
                // Nested groups are rebuilt first so the flattened list reflects their current
                // filters.
                group.updateMergedFilters();
                merged.addAll(group.getMergedFilters());
            } else {
                merged.add(filter);
            }
        }
        mergedFilters = merged;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Only filters present now are set up here; later ones are set up lazily in drawFilters.
        for (BaseFilter filter : filters) {
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        // This needs the GL context current on this thread; all GL names are deleted here.
        destroyFramebuffers();
        for (BaseFilter filter : filters) {
            filter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // The old pair is deleted before the new one is made at the new size, since every pass
        // writes the full output.
        destroyFramebuffers();
        for (BaseFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
        // Two buffers are enough, because each pass reads one and writes the other. With three
        // active filters: the first writes 0, the second reads 0 and writes 1, and the third reads
        // 1 and writes the target.
        frameBuffers = new int[2];
        frameBufferTextures = new int[2];
        GLES20.glGenFramebuffers(2, frameBuffers, 0);
        GLES20.glGenTextures(2, frameBufferTextures, 0);
        for (int i = 0; i < 2; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[i]);
            // Null data only allocates storage of width by height RGBA.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameBufferTextures[i], 0);
        }
        // The defaults are rebound so the caller's later drawing does not hit these objects.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void destroyFramebuffers() {
        if (frameBufferTextures != null) {
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            frameBufferTextures = null;
        }
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
        }
    }

    /**
     * A blend-enabled filter draws over the picture so far instead of taking it as input.
     */
    @Override
    public void onDrawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, long time) {
        // The lock is held for the whole frame; a caller swapping filters under getLock waits for
        // the frame to finish.
        synchronized (lock) {
            drawFilters(textureId, cubeBuffer, textureBuffer, time);
        }
    }

    /**
     * A filter reading an external (camera or video) texture can only sample the group's own
     * input, so it gets that input wherever it stands in the chain.
     */
    private void drawFilters(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, long time) {
        runPendingOnDraw();
        // Until onOutputSizeChanged has run there are no framebuffers, and nothing is drawn, not
        // even a pass-through.
        if (!initialized || frameBuffers == null || !isInTimeRange(time)) {
            return;
        }
        List<BaseFilter> active = new ArrayList<>();
        for (BaseFilter filter : filters) {
            if (!filter.isInitialized()) {
                // added after the group was set up
                filter.init();
                // The filter is set up at the group's current size.
                filter.onOutputSizeChanged(width, height);
            }
            if (filter.isInTimeRange(time)) {
                active.add(filter);
            }
        }
        // The caller's binding is read so the last pass writes where the caller expected; it is
        // restored at the end.
        int[] target = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);

        int inputTexture = textureId;
        // -1 while the picture is still the caller's input texture
        int current = -1;
        for (int i = 0; i < active.size(); i++) {
            BaseFilter filter = active.get(i);
            boolean last = i == active.size() - 1;
            boolean blend = filter.isBlendEnabled();
            // out alternates 0, 1, 0, ...; the first pass gives (-1 + 1) % 2 = 0.
            int out = (current + 1) % 2;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, last ? target[0] : frameBuffers[out]);
            // The target is not cleared, so the last pass draws over what the caller already has
            // there.
            if (!last) {
                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            boolean external = filter.getTextureTarget() == GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
            // The first pass uses the caller's geometry and coordinates. Later passes read
            // framebuffers with the full-screen quad and unflipped coordinates.
            FloatBuffer cube = current == -1 ? cubeBuffer : glCubeBuffer;
            FloatBuffer coords = current == -1 ? textureBuffer : glTextureBuffer;
            // When an external filter comes first, the picture so far is its own input, so nothing
            // is drawn under it.
            if (blend && !(external && current == -1)) {
                // the picture so far goes under the overlay first
                super.onDrawArrays(inputTexture, cube, coords);
            }
            if (external) {
                // An external filter gets the group's input and the caller's coordinates, never
                // the previous pass's output.
                filter.onDrawFrame(textureId, cubeBuffer, textureBuffer, time);
            } else {
                filter.onDrawFrame(inputTexture, cube, coords, time);
            }
            current = out;
            // The next filter reads what this one wrote.
            inputTexture = frameBufferTextures[out];
        }
        // When no filter is in range, the input is copied straight to the target, so the picture
        // passes through.
        if (active.isEmpty()) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[0]);
            super.onDrawArrays(textureId, cubeBuffer, textureBuffer);
        }
        // The caller's binding is restored whichever filters bound others.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[0]);
    }
}
