/*
 * Plays the magic effect preview: a looping GPU video view whose filter is rebuilt whenever a
 * theme with ready files is selected. A selection flows from themeViewModel through
 * runWhenLayoutReady, which waits for the first layout so the view size is known. It then reaches
 * onMagicDataLoaded, which sets the clip and composes the filter after a delay. When onFrameReady
 * is called, the loading state is cleared and any deferred theme switch runs. Loading, progress,
 * project and play index are published through stateViewModel, and buildEditParams also completes
 * the exporter's builder.
 */
package com.video.master.function.magicvideo.video;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.video.master.av.play.AspectFrameLayout;
import com.video.master.function.base.GpuVideoWrapper;
import com.video.master.function.base.PlaybackListener;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.player.GoExoPlayerWrapper;
import com.video.master.function.magicvideo.base.BaseMagicFragment;
import com.video.master.function.magicvideo.base.MagicVideoFragmentBase;
import com.video.master.function.magicvideo.base.MagicVideoHost;
import com.video.master.function.magicvideo.entity.MagicVideoListData;
import com.video.master.function.magicvideo.manager.MagicVideoListRepository;
import com.video.master.function.magicvideo.video.compose.FilterGroupComposer;
import com.video.master.function.magicvideo.video.compose.VideoComposeSource;
import com.video.master.function.magicvideo.video.compose.VideoComposeSource.VideoComposeSourceBuilder;
import com.video.master.function.magicvideo.viewmodel.MagicVideoStateViewModel;
import com.video.master.function.magicvideo.viewmodel.MagicVideoThemeViewModel;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

public class MagicVideoFragment extends BaseMagicFragment implements MagicVideoFragmentBase, PlaybackListener, ViewTreeObserver.OnGlobalLayoutListener {
    private MagicVideoThemeViewModel themeViewModel;
    private MagicVideoStateViewModel stateViewModel;
    private MagicVideoListData magicData;
    private GpuVideoWrapper gpuWrapper;
    /**
     * Task held until onGlobalLayout supplies the root view's size. Only the latest one is kept.
     */
    private Runnable pendingLayoutTask;
    /**
     * True while a requested theme whose files aren't ready waits behind the default theme, id 0.
     */
    private boolean waitingForMagic;
    private int viewWidth;
    private int viewHeight;
    /**
     * Deferred switch to the requested theme. The next onFrameReady takes it and runs it once.
     */
    private Runnable pendingAfterFilter;
    /**
     * True from the start of a filter load until onFrameReady ends it. isPlaying returns this
     * value.
     */
    private boolean playing;

    /**
     * play true enters loading: it stops an active player, shows the spinner and marks the host as
     * processing. play false leaves loading and restarts the player first when reset is set.
     * Either way the loading LiveData receives play.
     */
    private void applyPlayState(boolean play, boolean reset) {
        if (play) {
            playing = true;
            if (gpuWrapper.getPlayer().isPlayerActive()) {
                pausePlayer();
            }

            gpuWrapper.setLoadingVisible(true);
            getModuleContract().setProcessing(true);
        } else {
            if (reset) {
                resetPlayer();
            }

            gpuWrapper.setLoadingVisible(false);
            getModuleContract().setProcessing(false);
            playing = false;
        }

        stateViewModel.getLoading().setValue(play);
    }

    private void onMagicDataLoaded(MagicVideoListData data) {
        magicData = data;
        applyPlayState(true, true);

        // A null builder makes buildEditParams create a preview source at the current view size,
        // with composition and watermark off.
        FilterGroupComposer composer = buildEditParams(null);
        EditMediaItem edit = composer.getEditData();

        gpuWrapper.setClip(edit);
        // Filter composition waits for getStartDelay, for example 500 ms for a non-default theme.
        // The composed filter is applied to the wrapper when the async compose delivers it.
        runDelayed(new Runnable() {
            @Override
            public void run() {
                composer.composeAsync((BaseFilter input) -> gpuWrapper.setFilter(input));
            }
        }, getStartDelay());

        stateViewModel.getProject().setValue(edit);
        DebugLog.verbose("MagicVideoConst", "视频源更新:" + edit.getTrimInfo());
    }

    // No delay before anything is selected or while a pending theme switch is waiting for the default theme
    private int getStartDelay() {
        // For example, no data gives 0 and theme 5 gives 500. Theme 0 gives 0 while
        // waitingForMagic and 500 otherwise.
        if (null == magicData) {
            return 0;
        }

        if (magicData.getMagicId() != 0) {
            return 500;
        }

        if (waitingForMagic) {
            return 0;
        }

        return 500;
    }

    private void loadMagicFromIntent(@Nullable Bundle args) {
        int magicId;
        // A restored bundle carries key_magic_id from onSaveInstanceState, and getInt yields 0
        // when the key is absent. Without a bundle the host's current id is used.
        if (args != null) {
            magicId = args.getInt("key_magic_id");
        } else {
            magicId = getModuleContract().getCurrentMagicId();
        }

        MagicVideoListData data = MagicVideoListRepository.getInstance().findById(magicId);
        // An unknown id leaves the selection unchanged.
        if (null == data) {
            return;
        }

        if (data.getFilePathData().isFileReady()) {
            themeViewModel.switchTheme(magicId);
        } else {
            // Show the default theme first and switch once the first filter update has finished
            int id = magicId;
            // The captured id switches the theme, scrolls the page selector using the same id, and
            // clears the waiting flag.
            pendingAfterFilter = () -> {
                themeViewModel.switchTheme(id);
                getModuleContract().getPageSelector().scrollToPosition(id);
                waitingForMagic = false;
            };
            waitingForMagic = true;
            // The default theme loads first. Its onFrameReady then runs pendingAfterFilter.
            themeViewModel.switchTheme(0);
        }

        DebugLog.verbose("MagicVideoConst", "点击进入Id:" + magicId);
    }

    private void setupGpuVideo() {
        GLSurfaceView surface = findView(R.id.v0);
        AspectFrameLayout frame = findView(R.id.db);

        GpuVideoWrapper.Builder builder = GpuVideoWrapper.builder();
        // The player starts paused and loops. This fragment receives the playback callbacks and
        // ties the wrapper to its own lifecycle.
        builder.setPlayWhenReady(false);
        builder.setListener(this);
        builder.setLifecycleOwner(this);
        builder.setLooping(true);
        builder.setSurfaceView(surface);
        builder.setContainer(frame);

        gpuWrapper = builder.build();
        gpuWrapper.initPlayer();
    }

    private void observeViewModels() {
        themeViewModel = getModuleContract().getThemeViewModel();
        stateViewModel = getModuleContract().getStateViewModel();

        themeViewModel.getSelectedData().observe(getViewLifecycleOwner(), new Observer<MagicVideoListData>() {
            @Override
            public void onChanged(MagicVideoListData data) {
                if (null == data) {
                    return;
                }

                // Themes whose files aren't ready are skipped here. loadMagicFromIntent handles
                // them through the default theme.
                if (data.getFilePathData().isFileReady()) {
                    runWhenLayoutReady(() -> onMagicDataLoaded(data));
                }
            }
        });
    }

    // Runs the task once the root view has been measured, otherwise keeps it until onGlobalLayout
    private void runWhenLayoutReady(Runnable runnable) {
        if (runnable == null) {
            return;
        }

        // viewWidth stays 0 until onGlobalLayout, so a positive width means the size is known and
        // the task can be posted now.
        if (viewWidth > 0) {
            getRootView().post(runnable);
        } else {
            pendingLayoutTask = runnable;
        }
    }

    @Override
    public void onFrameReady() {
        runDelayed(() -> {
            applyPlayState(false, true);

            // Cleared before running, so the theme reload it triggers doesn't run it a second
            // time.
            Runnable after = pendingAfterFilter;
            if (after != null) {
                pendingAfterFilter = null;
                after.run();
            }
            DebugLog.verbose("MagicVideoConst", "GpuImageFilter更新完成，开始播放视频");
        }, 300);
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        // Registered before anything else so the first layout pass records the size. The listener
        // removes itself after one call.
        getRootView().getViewTreeObserver().addOnGlobalLayoutListener(this);

        setupGpuVideo();
        observeViewModels();
        // savedInstanceState is read as the argument bundle, so a fresh start uses the host's
        // current magic id.
        loadMagicFromIntent(savedInstanceState);
    }

    @Override
    public FilterGroupComposer buildEditParams(@Nullable VideoComposeSourceBuilder builder) {
        if (null == builder) {
            builder = VideoComposeSource.builder();
            builder.setMagicVideoData(magicData);
            builder.setParentWidth(viewWidth);
            builder.setParentHeight(viewHeight);
            builder.setUseCompose(false);
            builder.setUseWatermark(false);
            builder.setHumanBodyData(getModuleContract().getHumanBodyData());
        } else {
            VideoComposeSource source = builder.build();

            if (null == source.getMagicVideoData()) {
                builder.setMagicVideoData(magicData);
            }

            if (null == source.getHumanBodyData()) {
                builder.setHumanBodyData(getModuleContract().getHumanBodyData());
            }

            if (source.getParentWidth() <= 0) {
                builder.setParentWidth(viewWidth);
            }

            if (source.getParentHeight() <= 0) {
                builder.setParentHeight(viewHeight);
            }
        }

        return new FilterGroupComposer(builder.build());
    }

    @Override
    public void pausePlayer() {
        gpuWrapper.stopPlayback();
    }

    @Override
    public GoExoPlayerWrapper getPlayer() {
        return gpuWrapper.getPlayer();
    }

    @Override
    public void onBufferingUpdate(int progress) {
        stateViewModel.getProgress().setValue(progress);
    }

    @Override
    public void onCompletion() {
        // Completion sets index 0, which the playback bar reads as not playing. onPlayStarted sets
        // 1.
        stateViewModel.getSelectedIndex().setValue(0);
    }

    @Override
    public MagicVideoFragment getLifecycleOwner() {
        asFragment();
        return this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != gpuWrapper) {
            gpuWrapper.release();
        }
    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed only while the observer is alive. The size is then recorded and
        // any held task is posted, and runWhenLayoutReady ignores a null task.
        if (getRootView().getViewTreeObserver().isAlive()) {
            getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

        viewWidth = getRootView().getWidth();
        viewHeight = getRootView().getHeight();

        runWhenLayoutReady(pendingLayoutTask);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves 0 when nothing is loaded, so a restore falls back to the default theme.
        outState.putInt("key_magic_id", magicData == null ? 0 : magicData.getMagicId());
    }

    @Override
    public void startPlayer() {
        gpuWrapper.getPlayer().handleTouchSeekFinish();
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onClipChanged(EditMediaItem item) {

    }

    @Override
    public void onPlayStarted() {
        stateViewModel.getSelectedIndex().setValue(1);
    }

    public void resetPlayer() {
        gpuWrapper.restart();
    }

    @Override
    public int getLayoutId() {
        return 2131493026;
    }

    public MagicVideoFragment asFragment() {
        return this;
    }
}
