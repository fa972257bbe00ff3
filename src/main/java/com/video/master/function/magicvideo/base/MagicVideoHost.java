/*
 * Everything the magic-video screen exposes to its child fragments: the container layout, the
 * video fragment's actions, the page selector, the playback bar, the state and theme view models,
 * the current magic id, the list data and the segmented body data. Two setters let children switch
 * the guide and a processing state on the host. BaseMagicFragment binds its module type to this
 * interface.
 */
package com.video.master.function.magicvideo.base;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.video.master.function.base.ModuleContract;
import com.video.master.function.magicvideo.MagicVideoActivity;
import com.video.master.function.magicvideo.entity.MagicVideoListData;
import com.video.master.function.magicvideo.tensorflow.HumanBodyData;
import com.video.master.function.magicvideo.video.MagicVideoPlaybackBar;
import com.video.master.function.magicvideo.viewmodel.MagicVideoStateViewModel;
import com.video.master.function.magicvideo.viewmodel.MagicVideoThemeViewModel;

import java.util.List;

public interface MagicVideoHost extends ModuleContract<MagicVideoActivity> {
    ConstraintLayout getContainerLayout();

    MagicVideoFragmentBase getFragmentActions();

    int getCurrentMagicId();

    HumanBodyData getHumanBodyData();

    List<MagicVideoListData> getListData();

    MagicPage getPageSelector();

    MagicVideoPlaybackBar getVideoController();

    MagicVideoStateViewModel getStateViewModel();

    MagicVideoThemeViewModel getThemeViewModel();

    void setGuideVisible(boolean isVisible);

    void setProcessing(boolean isProcessing);
}
