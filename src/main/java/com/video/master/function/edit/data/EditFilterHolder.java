/*
 * Tracks the main filter and a separate effect filter for one edit item, and swaps them in and out
 * of a media FilterGroup. Each filter is chosen by an index into FilterManager's user filter list.
 * Applying or switching first removes the previous filter from the group, then adds the new one.
 * An index equal to the list size selects the pass-through filter, which is stored but not added
 * to the group. Before the current filter is switched or cleared, its GPU cleanup is queued on the
 * GLSurfaceView's GL thread.
 */
package com.video.master.function.edit.data;

import android.opengl.GLSurfaceView;

import com.video.master.application.WowApplication;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.art.b.CartoonFilterGroup;
import com.video.master.gpuimage.filter.art.b.OilFilterWrapper;
import com.video.master.gpuimage.filter.art.flame.ArtFlameFilter;
import com.video.master.gpuimage.filter.art.resource.ArtResourceFilter;
import app.filter.manager.FilterManager;

public class EditFilterHolder {
    /**
     * Null until the first apply, switch or clear, which is why queueFilterEvent returns early on
     * null.
     */
    private BaseFilter currentFilter;
    private BaseFilter effectFilter;
    private int effectIndex = 0;
    private int artIndex = 0;


    // runs the outgoing filter's cleanup on the GL thread
    private void queueFilterEvent(GLSurfaceView glSurfaceView) {
        if (currentFilter == null) return;

        if (currentFilter instanceof ArtResourceFilter) {
            // The reference has no receiver, so releaseTexture is a static release rather than one
            // tied to currentFilter.
            glSurfaceView.queueEvent(ArtResourceFilter::releaseTexture);
        } else if (currentFilter instanceof CartoonFilterGroup) {
            glSurfaceView.queueEvent(((CartoonFilterGroup) currentFilter)::releaseFilters);
        } else if (currentFilter instanceof ArtFlameFilter) {
            glSurfaceView.queueEvent(((ArtFlameFilter) currentFilter)::destroy);
        } else if (currentFilter instanceof OilFilterWrapper) {
            glSurfaceView.queueEvent(((OilFilterWrapper) currentFilter)::releaseOilFilter);
        }
    }

    public void applyCurrentFilter(FilterGroup mediaFilterGroup) {
        // Removing first keeps the outgoing filter from staying in the group next to the new one.
        mediaFilterGroup.removeFilter(currentFilter);

        // An index one past the last user filter means no filter. For example, with 5 user
        // filters, artIndex 5 stores the pass-through filter and adds nothing.
        if (artIndex == FilterManager.getUserFilters().size()) {
            currentFilter = FilterManager.passThroughFilter;
            return;
        }

        currentFilter = FilterManager.createGpuFilter(WowApplication.getApp(), artIndex);
        mediaFilterGroup.addFilter(currentFilter);
    }

    public void switchFilter(FilterGroup mediaFilterGroup, BaseFilter newFilter, GLSurfaceView glSurfaceView) {
        // This must run before currentFilter is reassigned, because queueFilterEvent reads the
        // outgoing filter from that field.
        queueFilterEvent(glSurfaceView);

        mediaFilterGroup.removeFilter(currentFilter);
        mediaFilterGroup.addFilter(newFilter);
        currentFilter = newFilter;
    }

    public void setArtIndex(int artIndex) {
        this.artIndex = artIndex;
    }

    public int getArtIndex() {
        return artIndex;
    }

    public BaseFilter getCurrentFilter() {
        return currentFilter;
    }

    public void applyEffectFilter(FilterGroup mediaFilterGroup) {
        mediaFilterGroup.removeFilter(effectFilter);

        if (effectIndex == FilterManager.getUserFilters().size()) {
            effectFilter = FilterManager.passThroughFilter;
            return;
        }

        // The effect filter is built with createPreviewFilter, while the main filter uses
        // createGpuFilter.
        effectFilter = FilterManager.createPreviewFilter(WowApplication.getApp(), effectIndex);
        mediaFilterGroup.addFilter(effectFilter);
    }

    public void setEffectIndex(int effectIndex) {
        this.effectIndex = effectIndex;
    }

    public BaseFilter getEffectFilter() {
        return effectFilter;
    }

    public int getEffectIndex() {
        return effectIndex;
    }

    public void clearFilter(FilterGroup group, GLSurfaceView glSurfaceView) {
        queueFilterEvent(glSurfaceView);

        group.removeFilter(currentFilter);
        // The pass-through filter replaces the cleared one in the field only; it is not added to
        // the group.
        currentFilter = FilterManager.passThroughFilter;
    }
}
