/*
 * Applies filter, theme and art-filter choices from the edit screen to the first item of the
 * shared clip list, then points the fragment's GPU image back at the root filter group so the
 * preview renders the new chain. Each change writes into the FilterGroup returned by getGroup2
 * before the root group is set again. The tryApply methods check the chosen bean's rate lock first
 * and show the fragment's rate dialog instead of applying. The strength setters only change the
 * opacity of whichever filter the first item currently holds.
 */
package com.video.master.function.edit.fragment.center;

import app.filter.manager.FilterBean;
import app.filter.manager.FilterManager;

import com.video.master.function.edit.EditTracker;
import com.video.master.function.edit.artfilter.ArtFilterConfig;
import com.video.master.function.edit.artfilter.ArtFilterFactory;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.theme.bean.VideoThemeItemBean;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.FilterGroup;

import java.util.List;

public class EditFilterController {

    private final VideoEditPlayerFragment editFragment;
    private final List<EditMediaItem> mergeItems;

    public EditFilterController(VideoEditPlayerFragment fragment, List<EditMediaItem> items) {
        this.editFragment = fragment;
        this.mergeItems = items;
    }

    /**
     * Saves the last-used filter before the index changes, stores the new art index on the first
     * item, rebuilds group2 from it and re-roots the GPU image. Only the first item's filter state
     * is touched, and the list must hold at least one item or get(0) throws.
     */
    private void onFilterSelected(int pos) {
        FilterManager.saveLastUsedFilter();
        this.mergeItems.get(0).getFilters().setArtIndex(pos);
        this.mergeItems.get(0).getFilters().applyCurrentFilter(this.editFragment.getEditResources().getGroup2());
        this.editFragment.getGpuImage().setFilter(this.editFragment.getEditResources().getRootGroup());
        FilterManager.selectFilter(pos);
    }

    /**
     * Same sequence as onFilterSelected but for the effect index and FilterManager's art
     * selection. When the activity's entrance is "1" and it has no theme bean, or one with id 0,
     * the plain selection is reset to the original filter. The renderer is refreshed before the
     * tracker reads the selected art filter's name.
     */
    private void onThemeSelected(int pos) {
        FilterManager.saveLastUsedFilter();
        this.mergeItems.get(0).getFilters().setEffectIndex(pos);
        this.mergeItems.get(0).getFilters().applyEffectFilter(this.editFragment.getEditResources().getGroup2());
        this.editFragment.getGpuImage().setFilter(this.editFragment.getEditResources().getRootGroup());
        FilterManager.selectArtFilter(pos);
        if ("1".equals(this.editFragment.getEditActivity().getEntrance())) {
            VideoThemeItemBean themeBean = this.editFragment.getEditActivity().readThemeBean();
            if (themeBean == null || themeBean.getId() == 0L) {
                FilterManager.selectOriginal();
            }
        }
        this.editFragment.refreshRenderer(false);
        EditTracker.onThemeChanged(pos, FilterManager.getSelectedArtFilter().getName());
    }

    /**
     * A filter id of "none" clears group2; any other id builds a new effect through
     * ArtFilterFactory and swaps it in, with the GL surface view passed along in both cases. The
     * root group is set again and the renderer refreshed, as in the theme path.
     */
    public void applyArtFilter(ArtFilterConfig artFilterConfig) {
        FilterGroup artGroup = editFragment.getEditResources().getGroup2();
        if ("none".equals(artFilterConfig.getFilterId())) {
            mergeItems.get(0).getFilters().clearFilter(artGroup, editFragment.getGlSurfaceView());
        } else {
            final BaseFilter artFilter = ArtFilterFactory.createEffect(artFilterConfig);
            mergeItems.get(0).getFilters().switchFilter(artGroup, artFilter, editFragment.getGlSurfaceView());
        }
        editFragment.getGpuImage().setFilter(editFragment.getEditResources().getRootGroup());
        this.editFragment.refreshRenderer(false);
    }

    /**
     * Returns false and shows the rate dialog when the bean at pos is locked for rating; a null or
     * unlocked bean is applied and returns true. pos must be a valid index into getAllFilters or
     * get throws.
     */
    public boolean tryApplyFilter(int pos) {
        FilterBean bean = FilterManager.getAllFilters().get(pos);
        if (bean != null && bean.isLockForRate()) {
            this.editFragment.showRateDialog();
            return false;
        } else if (bean == null || !bean.isLockForRate()) {
            onFilterSelected(pos);
            return true;
        } else {
            this.editFragment.showRateDialog();
            return false;
        }
    }

    /**
     * Same lock check as tryApplyFilter, but against the art-filter list and leading to
     * onThemeSelected.
     */
    public boolean tryApplyTheme(int pos) {
        FilterBean bean = FilterManager.getArtFilters().get(pos);
        if (bean != null && bean.isLockForRate()) {
            this.editFragment.showRateDialog();
            return false;
        } else if (bean == null || !bean.isLockForRate()) {
            onThemeSelected(pos);
            return true;
        } else {
            this.editFragment.showRateDialog();
            return false;
        }
    }

    public void onItemSelected(int i) {
    }

    /**
     * Does nothing when the first item has no current filter.
     */
    public void setFilterStrength(float value) {
        BaseFilter baseFilter = mergeItems.get(0).getFilters().getCurrentFilter();
        if (baseFilter != null) {
            baseFilter.setOpacity(value);
        }
    }

    /**
     * Works like setFilterStrength but on the effect filter set by the theme path.
     */
    public void setEffectStrength(float value) {
        BaseFilter baseFilter = mergeItems.get(0).getFilters().getEffectFilter();
        if (baseFilter != null) {
            baseFilter.setOpacity(value);
        }
    }
}
