/*
 * Drives the video editor's preview: it sizes a GLSurfaceView to the crop ratio, builds a GPUImage
 * render chain from the EditResources filter groups, and, once the GPU's SurfaceTexture is ready,
 * gives it to a PlayerController that plays the edit items into it. Player callbacks arrive at the
 * private playerListener relay, which forwards each one to the listeners registered through
 * addPlayerListener; the fragment's own listener overrides keep GPU time ranges, overlays and play
 * controls in step. setClips must run after onCreateView, because it needs the inflated views.
 * EventBus events switch one-key themes, apply music and rebuild the player after clip changes.
 * The flags interceptTouch, pendingReset, firstSizeChange and initialLoad tie each rebuild to the
 * callback at the end of applyClipTheme, which clears the loading overlay and restores touch and
 * controls.
 */
package com.video.master.function.edit.fragment;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import app.launch.LaunchMarker;

import com.video.master.application.EventBusHelper;
import com.video.master.application.AppManager;
import com.video.master.application.WorkerThreads;
import com.video.master.application.WowApplication;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.adjust.AdjustFilterManager;
import com.video.master.function.edit.bgcolor.VideoBgFilterManager;
import com.video.master.function.edit.bgcolor.VideoBgParams;
import com.video.master.function.edit.clip.ClipFlag;
import com.video.master.function.edit.clip.VideoClipListAdapter;
import com.video.master.function.edit.collage.VideoCollageEditFragment;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.data.ImageInfo;
import com.video.master.function.edit.fragment.center.VideoEditPlayerFragment;
import com.video.master.function.edit.glitch.GlitchManager;
import com.video.master.function.edit.glitch.GlitchStatistics;
import com.video.master.function.edit.keytheme.download.DownloadSource;
import com.video.master.function.edit.keytheme.download.IdHolder;
import com.video.master.function.edit.keytheme.model.OneKeyThemeDataBean;
import com.video.master.function.edit.keytheme.onekey.OneKeyThemeDataManager;
import com.video.master.function.edit.keytheme.session.OneKeyThemeManager;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeManager;
import com.video.master.function.edit.magic.GifFragment;
import com.video.master.function.edit.magic.MagicViewManager;
import com.video.master.function.edit.music.MusicDataManager;
import com.video.master.function.edit.music.bean.MusicItemBean;
import com.video.master.function.edit.music.event.MusicCategoryDeselectedEvent;
import com.video.master.function.edit.music.event.MusicCategorySelectedEvent;
import com.video.master.function.edit.player.IMediaPlayerListener;
import com.video.master.function.edit.player.MediaPlayerException;
import com.video.master.function.edit.player.PlayerController;
import com.video.master.function.edit.player.SurfaceTextureProvider;
import com.video.master.function.edit.preview.EditResources;
import com.video.master.function.edit.preview.EditScaleStore;
import com.video.master.function.edit.preview.PlaybackTimer;
import com.video.master.function.edit.ratio.RatioHelper;
import com.video.master.function.edit.resolution.EditShareFinishEvent;
import com.video.master.function.edit.sticker.fragment.VideoEmojiEditFragment;
import com.video.master.function.edit.sticker.fragment.VideoTextEditFragment;
import com.video.master.function.edit.text.view.LoadingOverlay;
import com.video.master.function.edit.trim.TrimHelper;
import com.video.master.function.home.HomePageManager;
import com.video.master.function.home.home2.HomeFunction2Activity;
import com.video.master.gpuimage.GPUImage;
import com.video.master.gpuimage.GpuRenderListener;
import com.video.master.gpuimage.common.Holder;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.DefaultFilterGroup;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.FrameAnimationFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.ToastUtils;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the edit activity's touch interceptor, so tap-to-play in handleTouchEvent sees raw
 * touches. It also implements the player listener interface that the relay below forwards to.
 */
public class VideoPlayerFragment extends VideoEditBaseFragment implements VideoEditActivity.TouchInterceptor, IMediaPlayerListener {
    private static final String TAG = "VideoPlayerFragment";

    /**
     * Surface that GPUImage renders into; initViews resizes it to the crop ratio with even sides.
     */
    protected GLSurfaceView glSurfaceView;
    /**
     * Its filter is switched back and forth between the chain's active group and the root group of
     * editResources.
     */
    protected GPUImage gpuImage;
    /**
     * Source of the filter groups (group1, group3, group4, root and merged filters) that this
     * class hands to the filter managers and the theme chain.
     */
    protected EditResources editResources;

    /**
     * Restarted when playback pauses, acquired when it resumes, and released in onPause.
     */
    private PlaybackTimer playbackTimer;

    protected View rootView;
    private View controlsView;
    private ProgressBar progressBar;
    private FrameLayout playerContainer;

    /**
     * Touch-down point and platform touch slop, compared on ACTION_UP to tell a tap from a drag.
     */
    private int touchDownX;
    private int touchDownY;
    private int touchSlop;

    /**
     * Hold the theme manager's intro and effect flags while setEditMode(true) turns both off;
     * setEditMode(false) restores them. Both start as true.
     */
    private boolean savedBgFlag = true;
    private boolean savedBlurFlag = true;

    /**
     * Null-checked by most methods; onDestroy stops it and sets it to null, so later calls become
     * no-ops.
     */
    protected PlayerController playerController;
    private VideoBgFilterManager bgColorController;
    private RatioHelper previewController;

    /**
     * Start from the surface's measured size in initViews; onSurfaceSizeChanged then overwrites
     * them. Used for the tap hit test and for theme sizing.
     */
    protected int surfaceWidth;
    protected int surfaceHeight;

    /**
     * Size of the player container's parent, read once in initViews; the tap hit test centres the
     * surface inside it.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * True while the player is being built or rebuilt. While it is set, onLoadingStatusChanged
     * keeps the progress bar hidden and leaves controls and touch blocking alone. The callback at
     * the end of applyClipTheme clears it.
     */
    private boolean interceptTouch;

    /**
     * Chooses the thread for the next applyClipTheme in onSurfaceSizeChanged: the worker thread
     * when true, the main thread otherwise. The flag is reset after one use.
     */
    private boolean firstSizeChange = true;

    /**
     * Fallback for getCurrentClipIndex when no controller exists; onSeekComplete updates it from
     * the player's window index.
     */
    private int currentClipIndex;

    /**
     * Set by a theme switch so that the next applyClipTheme callback resumes playback after a
     * delay instead of showing the controls.
     */
    private boolean pendingReset;
    /**
     * True until the first applyClipTheme callback, which posts LaunchMarker once. While true,
     * theme events are handled at once even if the first frame has not rendered.
     */
    private boolean initialLoad = true;
    /**
     * When set, a tap can still pause playback but can no longer start it.
     */
    private boolean fullScreenLocked = false;

    /**
     * Reload deferred by resumePlayerIfNeeded while the fragment was not resumed. Only the latest
     * one is kept, and onResume runs it once.
     */
    private Runnable pendingResume;

    /**
     * Set in onResume when a controller exists, cleared by any loading status other than START.
     * Its negation is the second argument to every bindTail call that uses it.
     */
    private boolean resumedFlag = false;

    /**
     * Clip list given to setClips; the posted layout code in initViews and getFirstClip index into
     * it.
     */
    private List<EditMediaItem> clipItems;

    /**
     * Copy-on-write, so a listener can add or remove listeners while a callback is being
     * dispatched: each loop iterates a snapshot and never throws ConcurrentModificationException.
     */
    private List<IMediaPlayerListener> playerListeners = new CopyOnWriteArrayList<IMediaPlayerListener>();
    /**
     * Relay given to the controller in onTextureReady. Each callback logs where it does and then
     * forwards the same arguments to every registered listener, in the order they were added.
     */
    private IMediaPlayerListener playerListener = new IMediaPlayerListener() {
        @Override
        public void onSeekComplete(int index) {
            DebugLog.warn(VideoPlayerFragment.TAG, "on first frame render = " + index);
            for (IMediaPlayerListener listener : VideoPlayerFragment.this.playerListeners) {
                listener.onSeekComplete(index);
            }
        }

        @Override
        public void onProgress(int videoWidth, int videoHeight, int sarNum, boolean isFinalized, long currentPosition, long duration) {
            DebugLog.warn(VideoPlayerFragment.TAG, "onVideoSizeChanged : width = " + videoWidth + ", height = " + videoHeight + ",degree = " + sarNum + ", isVideo = " + isFinalized + ", minTimeStamp = " + currentPosition + ", maxTimeStamp = " + duration);
            for (IMediaPlayerListener listener : VideoPlayerFragment.this.playerListeners) {
                listener.onProgress(videoWidth, videoHeight, sarNum, isFinalized, currentPosition, duration);
            }
        }

        @Override
        public void onLoadingStatusChanged(LoadingStatue status) {
            for (IMediaPlayerListener listener : VideoPlayerFragment.this.playerListeners) {
                listener.onLoadingStatusChanged(status);
            }
        }

        @Override
        public void onVideoSizeChanged(int index, boolean isVideo) {
            DebugLog.warn(VideoPlayerFragment.TAG, "play next : " + index + ", isPeriodTransition = " + isVideo);
            for (IMediaPlayerListener listener : VideoPlayerFragment.this.playerListeners) {
                listener.onVideoSizeChanged(index, isVideo);
            }
        }

        @Override
        public void onError(MediaPlayerException e) {
            DebugLog.warn(VideoPlayerFragment.TAG, "play error , e = " + e.toString());
            for (IMediaPlayerListener listener : VideoPlayerFragment.this.playerListeners) {
                listener.onError(e);
            }
        }

        @Override
        public void onBufferingUpdate(int percent) {
            for (IMediaPlayerListener listener : VideoPlayerFragment.this.playerListeners) {
                listener.onBufferingUpdate(percent);
            }
        }

        @Override
        public void onCompletion() {
            DebugLog.warn(VideoPlayerFragment.TAG, "on pausePlayer");
            for (IMediaPlayerListener listener : VideoPlayerFragment.this.playerListeners) {
                listener.onCompletion();
            }
        }

        @Override
        public void onPrepared() {
            DebugLog.warn(VideoPlayerFragment.TAG, "on resume");
            for (IMediaPlayerListener listener : VideoPlayerFragment.this.playerListeners) {
                listener.onPrepared();
            }
        }

        @Override
        public void onPlayStarted() {
            DebugLog.warn(VideoPlayerFragment.TAG, "play complete");
            for (IMediaPlayerListener listener : VideoPlayerFragment.this.playerListeners) {
                listener.onPlayStarted();
            }
        }

        @Override
        public void onStopped() {
            DebugLog.warn(VideoPlayerFragment.TAG, "on seek complete");
            for (IMediaPlayerListener listener : VideoPlayerFragment.this.playerListeners) {
                listener.onStopped();
            }
        }
    };

    /**
     * Sets up touch slop and the ratio and timer helpers, then posts the layout-dependent work.
     * The runnable reads container and surface sizes, so it runs later on the container's queue
     * rather than inside this call.
     */
    private void initViews() {
        currentClipIndex = 0;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        previewController = new RatioHelper(WowApplication.getApp());
        playbackTimer = new PlaybackTimer(getActivity());
        playerContainer.post(new Runnable() {
            @Override
            public void run() {
                // With no clips there is nothing to size or to pass to the overlay fragments, so
                // the posted work stops here.
                if (clipItems.isEmpty()) {
                    return;
                }
                Bundle bundle = new Bundle();
                // A rotated clip swaps its dimensions. For example, media reported as 1920x1080
                // with rotation gives a video width of 1080 and a height of 1920.
                int videoWidth = clipItems.get(currentClipIndex).isRotated()
                        ? clipItems.get(currentClipIndex).getMediaInfo().getHeight()
                        : clipItems.get(currentClipIndex).getMediaInfo().getWidth();
                int videoHeight = clipItems.get(currentClipIndex).isRotated()
                        ? clipItems.get(currentClipIndex).getMediaInfo().getWidth()
                        : clipItems.get(currentClipIndex).getMediaInfo().getHeight();

                ViewGroup.LayoutParams params = glSurfaceView.getLayoutParams();
                screenWidth = ((ViewGroup) playerContainer.getParent()).getWidth();
                screenHeight = ((ViewGroup) playerContainer.getParent()).getHeight();
                // The container's parent defines the area the surface is fitted into, and the
                // scale store gets the same size.
                EditScaleStore.INSTANCE.setSurfaceSize(screenWidth, screenHeight);
                float screenRatio = screenWidth * 1.0F / screenHeight;
                // Read before the new layout params below take effect, so these hold the surface's
                // size at this moment; onSurfaceSizeChanged replaces them later.
                surfaceWidth = glSurfaceView.getWidth();
                surfaceHeight = glSurfaceView.getHeight();
                // The background manager starts on the blur-background type at blur level 1.
                // applyClipTheme needs it to be non-null before it does anything.
                bgColorController = new VideoBgFilterManager(VideoPlayerFragment.this, VideoEditDataManager.getInstance().getEditItems());
                VideoBgFilterManager.VideoBgBuilder bgBuilder = bgColorController.selectNoBlur();
                bgBuilder.setBgType(VideoBgParams.BgType.BlurBg);
                bgBuilder.setBlurLevel(1f);
                bgBuilder.apply();
                float ratio = VideoEditDataManager.getInstance().getMergeParams().cropRatio.getRatio();
                // Fit the surface into the container and keep both sides even
                if (screenRatio > ratio) {
                    params.width = (int) (screenHeight * ratio);
                    params.height = screenHeight;
                    if (params.width % 2 == 1) {
                        params.width -= 1;
                    }
                    glSurfaceView.setLayoutParams(params);
                } else {
                    params.width = screenWidth;
                    params.height = (int) (screenWidth / ratio);
                    if (params.height % 2 == 1) {
                        params.height -= 1;
                    }
                    glSurfaceView.setLayoutParams(params);
                }
                // The overlay fragments get the area height minus the status bar height, but the
                // full width and the surface size read above.
                int statusHeight = DensityUtils.getDimensionPixelSize(WowApplication.getApp(), R.dimen.status_bar_height);
                bundle.putInt("ScreenWidth", screenWidth);
                bundle.putInt("ScreenHeight", screenHeight - statusHeight);
                bundle.putInt("VideoWidth", videoWidth);
                bundle.putInt("VideoHeight", videoHeight);
                bundle.putInt("SurfaceViewWidth", surfaceWidth);
                bundle.putInt("SurfaceViewHeight", surfaceHeight);
                // The four overlay fragments start only while the fragment is attached to an
                // activity, and each gets the same size bundle.
                if (getActivity() != null) {
                    startFragment(GifFragment.class, bundle);
                    startFragment(VideoCollageEditFragment.class, bundle);
                    startFragment(VideoEmojiEditFragment.class, bundle);
                    startFragment(VideoTextEditFragment.class, bundle);
                }
            }
        });
    }

    /**
     * Points the adjust, glitch and scale managers at their filter groups, then creates the
     * renderer. The player is only wired up in onTextureReady, once the GPU has created the
     * SurfaceTexture that the player decodes into.
     */
    private void setupPlayer() {
        editResources = new EditResources();
        AdjustFilterManager.INSTANCE.setFilterGroup(editResources.getGroup4());
        GlitchManager.instance.setFilterGroup(editResources.getGroup4());
        gpuImage = new GPUImage(WowApplication.getApp());
        EditScaleStore.INSTANCE.attach(editResources.getGroup1());
        gpuImage.setRenderListener(new GpuRenderListener() {
            @Override
            public void onFrameTimestamp(long frameCount) {
                // A render is requested for each frame the texture reports, which keeps the GL
                // view redrawing during playback.
                VideoPlayerFragment.this.gpuImage.requestRender();
            }

            @Override
            public void onTextureReady(SurfaceTexture surfaceTexture) {
                // Order matters: the surface, clips and listener must be set on the controller
                // before prepareAsync starts loading. The glitch lock is released once preparation
                // has begun.
                playerController.setSurfaceProvider(new SurfaceTextureProvider(surfaceTexture));
                playerController.setClips(VideoEditDataManager.getInstance().getEditItems());
                playerController.setListener(VideoPlayerFragment.this.playerListener);
                playerController.prepareAsync(true);
                GlitchManager.instance.setLocked(false);
            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {

            }
        });
        // The root group is set before the GL view is attached. Touch is intercepted and the
        // transparent overlay stays up until the applyClipTheme callback calls setBusy(false).
        gpuImage.setFilter(editResources.getRootGroup());
        gpuImage.setGLSurfaceView(glSurfaceView);
        gpuImage.setOutputSize(0, 0);
        gpuImage.setScaleType(GPUImageScaleType.NONE, false);
        interceptTouch = true;
        if (getEditActivity() != null) {
            getEditActivity().getChildClickLayout().setNeedInterceptTouch(true);
        }

        LoadingOverlay.getInstance(WowApplication.getApp()).showTransparent(getPlayerContainer(), null);
        // A SoftReference gives the glitch manager access to the view without a strong reference
        // to it.
        GlitchManager.instance.setGLSurfaceView(new SoftReference<>(glSurfaceView));
    }

    /**
     * Rebinds the theme chain on the GL thread through queueEvent, then asks for a frame. If a
     * theme is available the chain's tail is group3, otherwise group1, and that group becomes the
     * renderer's filter.
     */
    private void applyThemeToRenderer() {
        glSurfaceView.queueEvent(() -> {
            OneKeyThemeManager selection = OneKeyThemeDataManager.getInstance().getSelection();
            selection.refresh(editResources.getGroup3(), gpuImage);
            if (selection.isThemeAvailable()) {
                selection.getChain().bindTail(editResources.getGroup3(), !resumedFlag, gpuImage);
                selection.getChain().setActiveGroup(editResources.getGroup3());
            } else {
                selection.getChain().bindTail(editResources.getGroup1(), !resumedFlag, gpuImage);
                selection.getChain().setActiveGroup(editResources.getGroup1());
            }
            gpuImage.setFilter(selection.getChain().getActiveGroup());
        });
        gpuImage.requestRender();
    }

    /**
     * Marks which theme item starts selected. Index 0 is the fallback used in every branch, and
     * index 1 is the first pick when no theme id has been saved, so the list needs at least two
     * items on that path. With autoDownload false, only index 0 is marked and no other item is
     * cleared.
     */
    private void selectDefaultTheme(boolean autoDownload) {
        int selectedThemeId;
        if (autoDownload) {
            selectedThemeId = AppManager.getInstance().getPrefStore().getInt("KEY_ONE_KEY_THEME_LAST_SELECTED_THEME_ID", -1);
            // A stored value of -1 means no theme id was ever saved.
            if (selectedThemeId == -1) {
                DebugLog.info(TAG, "没有选中过主题，选中第一个主题");
                OneKeyThemeDataBean selectedTheme = OneKeyThemeDataManager.getInstance().getThemeItems().get(1);
                if (selectedTheme.isMusicReady()) {
                    DebugLog.info(TAG, "第一个主题已经下载完成，选中");
                    selectedTheme.setSelected(true);
                    OneKeyThemeDataBean defaultTheme = OneKeyThemeDataManager.getInstance().getThemeItems().get(0);
                    defaultTheme.setSelected(false);
                    selectedTheme.getThemeId();
                } else {
                    DebugLog.info(TAG, "主题未下载，选中空主题");
                    selectedTheme.setSelected(false);
                    OneKeyThemeDataBean defaultTheme = OneKeyThemeDataManager.getInstance().getThemeItems().get(0);
                    defaultTheme.setSelected(true);
                }
            } else {
                // The saved theme id is mapped to its list index. That theme is selected only if
                // its music is ready; otherwise index 0 is selected and the saved one is left as
                // it was.
                int defaultThemeIndex = OneKeyThemeDataManager.getInstance().indexOfThemeKey(selectedThemeId);
                OneKeyThemeDataBean defaultTheme = OneKeyThemeDataManager.getInstance().getThemeItems().get(defaultThemeIndex);
                if (defaultTheme.isMusicReady()) {
                    DebugLog.info(TAG, "选中上次保存时使用的主题");
                    defaultTheme.setSelected(true);
                    OneKeyThemeDataBean emptyTheme = OneKeyThemeDataManager.getInstance().getThemeItems().get(0);
                    emptyTheme.setSelected(false);
                } else {
                    DebugLog.info(TAG, "上次保存时使用的主题未下载成功，选中默认空主题");
                    OneKeyThemeDataBean emptyTheme = OneKeyThemeDataManager.getInstance().getThemeItems().get(0);
                    emptyTheme.setSelected(true);
                }
            }
        } else {
            OneKeyThemeDataBean emptyTheme = OneKeyThemeDataManager.getInstance().getThemeItems().get(0);
            emptyTheme.setSelected(true);
        }
    }

    /**
     * Ratio changes are re-posted to the main thread before onPreviewChanged runs. The body of
     * onPreviewChanged is empty here; a subclass can override it.
     */
    private void setupPreviewCallback() {
        previewController.setRatioChangeListener(new RatioHelper.RatioChangeListener() {
            @Override
            public void onRatioChanged(int previewWidth, int previewHeight) {
                WorkerThreads.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        onPreviewChanged(previewWidth, previewHeight);
                    }
                });
            }
        });
    }

    public void onPreviewChanged(int previewWidth, int previewHeight) {

    }

    /**
     * Reloads the player if any edit item is untrimmed, meaning its trim duration equals its full
     * media duration. For example, a 10 000 ms clip trimmed to 10 000 ms triggers the reload, and
     * one trimmed to 8 000 ms does not. When the fragment is not resumed, the reload is stored in
     * pendingResume for onResume.
     */
    private void resumePlayerIfNeeded() {
        boolean shouldResume = false;
        for (EditMediaItem item : VideoEditDataManager.getInstance().getEditItems()) {
            if (item.getTrimInfo().getDuration() == item.getMediaInfo().getDuration()) {
                shouldResume = true;
                break;
            }
        }
        if (shouldResume) {
            if (isResumed()) {
                if (playerController != null) {
                    playerController.reloadVideoInfos(VideoEditDataManager.getInstance().getEditItems(), true);
                }
            } else {
                pendingResume = () -> {
                    if (playerController != null) {
                        playerController.reloadVideoInfos(VideoEditDataManager.getInstance().getEditItems(), true);
                    }
                };
            }
        }
    }

    /**
     * Resets the theme selection, then picks the default theme by entrance. Only entrance "13"
     * passes the stored beta-shown flag as autoDownload; every other entrance selects the item at
     * index 0.
     */
    private void initKeyThemeState() {
        OneKeyThemeDataManager.getInstance().getSelection().reset(getContext());
        String entrance = getEditActivity().getEntrance();
        switch (entrance) {
            case "13":
                selectDefaultTheme(AppManager.getInstance().getPrefStore().getBoolean("KEY_ONE_KEY_THEME_IS_BETA_SHOWED", false));
                break;
            default:
                selectDefaultTheme(false);
                break;
        }
    }

    /**
     * Synchronized because onSurfaceSizeChanged calls it on the worker thread the first time and
     * on the main thread afterwards. It does nothing until the background manager and resources
     * exist, and does nothing past attaching the background group when no controller exists.
     */
    private synchronized void applyClipTheme(final int clipIndex) {
        if (bgColorController == null || editResources == null) {
            return;
        }
        bgColorController.attachFilterGroup(editResources.getGroup1());
        if (playerController != null) {
            // Normal playback, or trim mode with a theme available, gets the full theme chain;
            // trim mode without a theme takes the else branch and switches filters off.
            if (!playerController.isTrimVideo() || OneKeyThemeDataManager.getInstance().getSelection().isThemeAvailable()) {
                OneKeyThemeManager selection = OneKeyThemeDataManager.getInstance().getSelection();
                selection.setSmoothEnabled(true);
                final FilterGroup activeGroup = selection.isThemeAvailable() ? editResources.getGroup3() : editResources.getGroup1();
                selection.getChain().bindTail(activeGroup, !resumedFlag, gpuImage);
                selection.refresh(editResources.getGroup3(), gpuImage);
                // A theme id other than -1 restores the theme at the surface size over the total
                // original duration. Otherwise only the offset is set, and the frame-animation
                // texture cache is cleared on the GL draw queue.
                if (selection.getThemeId() != -1) {
                    selection.restore(editResources.getGroup3(), true, surfaceWidth, surfaceHeight,
                            playerController.getTotalOriginalDuration());
                    selection.setSize(surfaceWidth, surfaceHeight);
                } else {
                    selection.setOffset(surfaceWidth, surfaceHeight);
                    gpuImage.runOnDraw(FrameAnimationFilter::clearTextureCache);
                }
                selection.getChain().setActiveGroup(activeGroup);
                gpuImage.setFilter(selection.getChain().getActiveGroup());
                previewController.notifyRatioChanged(surfaceWidth, surfaceHeight);
                // Every merged filter is switched back on here. The scale filter is then enabled
                // only when no theme is available.
                for (BaseFilter filter : editResources.getMergedFilters()) {
                    filter.setEnabled(true);
                }
                EditScaleStore.INSTANCE.getBaseFilter().setEnabled(!selection.isThemeAvailable());
            } else {
                // For an image clip, DefaultFilterGroup entries lose only their preview while
                // every other filter is disabled. The index must be valid in the edit items list.
                if (VideoEditDataManager.getInstance().getEditItems().get(clipIndex).getMediaInfo() instanceof ImageInfo) {
                    for (BaseFilter filter : editResources.getMergedFilters()) {
                        if (filter instanceof DefaultFilterGroup) {
                            ((DefaultFilterGroup) filter).setPreviewEnabled(false);
                        } else {
                            filter.setEnabled(false);
                        }
                    }
                } else {
                    // Keep the first filter and the scale filter active
                    int index = 0;
                    for (BaseFilter filter : editResources.getMergedFilters()) {
                        if (index != 0 && filter != EditScaleStore.INSTANCE.getBaseFilter()) {
                            filter.setEnabled(false);
                        }
                        index++;
                    }
                }
            }

            // After the background is applied, the root group is given to the renderer in place of
            // the chain's active group set above, together with the callback that finishes the
            // setup.
            bgColorController.applyBackground(editResources.getGroup1());

            gpuImage.setFilterWithCallback(editResources.getRootGroup(), () -> {
                // After a theme switch: touch is unblocked, and after 500 ms playback resumes if
                // it is not already running and the busy state is cleared.
                if (pendingReset) {
                    pendingReset = false;
                    interceptTouch = false;

                    WorkerThreads.runOnMainDelayed(() -> {
                        if (!isPlayerPlaying()) {
                            resumePlayback();
                        }
                        setBusy(false);
                    }, 500);
                } else {
                    // After the first setup or a rebuild: the busy state is cleared first so the
                    // overlay is reset before setPlayControlsVisible checks it. The controls show
                    // once per interceptTouch period, and LaunchMarker is posted only on the first
                    // run.
                    WorkerThreads.runOnMain(() -> {
                        setBusy(false);
                        if (interceptTouch) {
                            interceptTouch = false;
                            setPlayControlsVisible(true);
                        }
                        if (initialLoad) {
                            initialLoad = false;
                            EventBusHelper.post(new LaunchMarker());
                        }

                    });
                }
            });
            gpuImage.requestRender();
        }
    }

    /**
     * Pushes the player position to the GPU timeline, with the player's active state as the play
     * flag. It does nothing until both the controller and the renderer exist.
     */
    private void syncPlaybackTime() {
        if (playerController == null || gpuImage == null) {
            return;
        }
        int currentPosition = playerController.getCurrentPosition();
        if (playerController.isTrimVideo()) {
            // During playback, the GPU timeline is re-synced to the current position minus the
            // value from getCurrentTrimStartSeconds(). When paused, the position is mapped through the trim
            // helper instead.
            long startTime = convertStartTime(currentPosition - playerController.getCurrentTrimStartSeconds());
            gpuImage.updatePlayState(startTime, playerController.isPlayerActive());
        } else {
            long mappedTime = mapTimeToTrim(currentPosition);
            gpuImage.updatePlayState(mappedTime, playerController.isPlayerActive());
        }
    }

    /**
     * Returns the time unchanged when there is no progress fragment or trim helper. Otherwise it
     * moves the helper to that time and returns the helper's progress value.
     */
    private int mapTimeToTrim(int timeMs) {
        if (getProgressFragment() == null) {
            return timeMs;
        }
        TrimHelper trimHelper = getProgressFragment().getTrimHelper();
        if (trimHelper == null) {
            return timeMs;
        }
        trimHelper.updatePosition(timeMs);
        return trimHelper.getProgress();
    }

    public int sumTrimmedDurations() {
        return VideoEditDataManager.getInstance().sumTrimmedDurations();
    }

    public void pausePlayback() {
        if (this.playerController != null) {
            this.playerController.markPlaying();
        }
    }

    /**
     * Seeks refresh the filters and overlays for the clip now showing. The root group is reapplied
     * after the adjust filters finish refreshing. Each overlay gets seekPosition + 1, so a seek
     * reporting 0 passes 1.
     */
    @Override
    public void onSeekComplete(int seekPosition) {
        if (gpuImage != null) {
            currentClipIndex = playerController.getCurrentWindowIndex();
            AdjustFilterManager.INSTANCE.refreshAllAndNotify(new AdjustFilterManager.Callback() {
                @Override
                public void onFinished() {
                    gpuImage.setFilter(editResources.getRootGroup());
                }
            });
            EditScaleStore.INSTANCE.clear();
            getPlayerFragment().getScaleController().refreshScale();
            MagicViewManager.getInstance().applyAlpha(seekPosition + 1);
            if (getEditStateHolder().getGifFragment() != null) {
                getEditStateHolder().getGifFragment().setDisplayIndex(seekPosition + 1);
            }
            if (getEditStateHolder().getEmojiFragment() != null) {
                getEditStateHolder().getEmojiFragment().updateWidgetVisibility(seekPosition + 1);
            }
            if (getEditStateHolder().getTextFragment() != null) {
                getEditStateHolder().getTextFragment().seekToPosition(seekPosition + 1);
            }
        }
    }

    public void setRewindPending(boolean rewindPending) {
        if (this.playerController != null) {
            this.playerController.setRewindPending(rewindPending);
        }
    }

    /**
     * Returns the controller's isPlaying(), which is a different query from the isPlayerActive()
     * used by isPlayerPlaying; resumePlayback also branches on isPlaying().
     */
    public boolean isPlayerReady() {
        if (this.playerController != null) {
            return this.playerController.isPlaying();
        }
        return false;
    }

    public boolean isPlayerPlaying() {
        if (this.playerController != null) {
            return this.playerController.isPlayerActive();
        }
        return false;
    }

    /**
     * When trimming is not enabled, the reported segment bounds are replaced by the trim range of
     * the current window before the GPU time range is set.
     */
    @Override
    public void onProgress(int currentIndex, int playbackProgress, int preloadProgress, boolean hasSegment, long segmentStart, long segmentEnd) {
        if (!TrimHelper.isTrimEnabled()) {
            Pair<Long, Long> trimRange = TrimHelper.getTrimRange(this.playerController.getCurrentWindowIndex());
            segmentStart = trimRange.first;
            segmentEnd = trimRange.second;
        }
        gpuImage.setTimeRange(segmentStart, segmentEnd);
    }

    /**
     * START hides the controls and blocks touch, and shows the progress bar only outside a
     * rebuild. Any other status hides the bar. During a rebuild it leaves the controls and the
     * touch block for the applyClipTheme callback.
     */
    @Override
    public void onLoadingStatusChanged(LoadingStatue status) {
        super.onLoadingStatusChanged(status);
        if (status == LoadingStatue.START) {
            if (!interceptTouch) {
                progressBar.setVisibility(View.VISIBLE);
            }
            setPlayControlsVisible(false);
            if (getEditActivity() != null) {
                getEditActivity().getChildClickLayout().setNeedInterceptTouch(true);
            }
        } else {
            resumedFlag = false;
            progressBar.setVisibility(View.GONE);
            if (interceptTouch) {
                return;
            }
            setPlayControlsVisible(true);
            if (getEditActivity() != null) {
                getEditActivity().getChildClickLayout().setNeedInterceptTouch(false);
            }
        }
    }

    /**
     * Always returns false, so the event keeps flowing to other handlers. Only ACTION_UP can
     * toggle playback.
     */
    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touchDownX = touchX;
                this.touchDownY = touchY;
                break;
            case MotionEvent.ACTION_UP:
                if (playerController == null) {
                    break;
                }
                // The surface is taken as centred in the area. Example: a 1080x1600 area with a
                // 1080x1080 surface gives left 0 and top 260, so a tap at (500, 800) is inside.
                // The comparisons are strict, so points on the edge are outside. Down and up must
                // both be inside and move less than the slop on each axis.
                int left = (screenWidth - surfaceWidth) / 2;
                int top = (screenHeight - surfaceHeight) / 2;
                // A tap inside the surface toggles playback
                if (this.touchDownX > left && this.touchDownX < left + surfaceWidth
                        && this.touchDownY > top && this.touchDownY < top + surfaceHeight
                        && touchX > left && touchX < left + surfaceWidth
                        && touchY > top && touchY < top + surfaceHeight
                        && Math.abs(this.touchDownX - touchX) < touchSlop
                        && Math.abs(this.touchDownY - touchY) < touchSlop) {
                    // isPlayerActive() is the playing check; isPlayerPlaying() relies on it too.
                    if (playerController.isPlayerActive()) {
                        pausePlayerAndTimer();
                        EditEventReporter.reportPauseClicked();

                        if (getEditController().getGlitchFragment().isVisible()) {
                            GlitchStatistics.reportPause();
                        }
                    } else {
                        if (fullScreenLocked) {
                            return false;
                        }
                        resumePlayback();
                        EditEventReporter.reportPlayClicked();

                        if (getEditController().getGlitchFragment().isVisible()) {
                            GlitchStatistics.reportPlay();
                        }
                    }
                }
                break;
        }
        return false;
    }

    public GPUImage getGpuImage() {
        return gpuImage;
    }

    /**
     * Pauses the player and restarts the playback timer; without a controller neither happens.
     */
    public void pausePlayerAndTimer() {
        if (playerController != null) {
            playerController.pausePlayer();
            playbackTimer.restartTimer();
        }
    }

    public void seekWithinWindow(int position) {
        if (playerController != null) {
            playerController.seekWithinWindow(position);
        }
    }

    /**
     * Returns the preview to a clean state when editing continues after sharing: GPU time 0 and
     * paused, first item selected, mirroring off, glitch unlocked, and the managers re-pointed at
     * their groups. It needs editResources from setupPlayer, and may reload the player afterwards.
     */
    public void resetPlaybackState() {
        if (gpuImage != null) {
            gpuImage.updatePlayState(0L, false);
        }
        VideoEditDataManager.getInstance().setSelectedIndex(0);
        MagicViewManager.getInstance().setMirrored(false);
        GlitchManager.instance.setLocked(false);
        AdjustFilterManager.INSTANCE.setFilterGroup(editResources.getGroup4());
        EditScaleStore.INSTANCE.attach(editResources.getGroup1());
        resumePlayerIfNeeded();
    }

    /**
     * Requests a frame on the main thread, either at once or after 200 ms. The null check runs
     * inside the posted task, so a renderer that does not exist yet is skipped.
     */
    public void refreshRenderer(boolean delayed) {
        if (delayed) {
            WorkerThreads.runOnMainDelayed(new Runnable() {
                @Override
                public void run() {
                    if (gpuImage != null) {
                        gpuImage.requestRender();
                    }
                }
            }, 200L);
        } else {
            WorkerThreads.runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (gpuImage != null) {
                        gpuImage.requestRender();
                    }
                }
            });
        }
    }

    public void removePlayerListener(IMediaPlayerListener listener) {
        if (playerListeners.contains(listener)) {
            playerListeners.remove(listener);
        }
    }

    public void restartPlayback() {
        if (playerController != null) {
            playerController.restartPlayback();
        }
    }

    /**
     * Syncs the GPU time first. Then, only when shouldEnable is set, it sets the time range from
     * the player's played offset and window start position when trimming is enabled, or from the
     * clip's TrimHelper range otherwise.
     */
    @Override
    public void onVideoSizeChanged(int clipIndex, boolean shouldEnable) {
        super.onVideoSizeChanged(clipIndex, shouldEnable);
        syncPlaybackTime();
        if (shouldEnable) {
            long segmentStartMs;
            long segmentEndMs;
            if (TrimHelper.isTrimEnabled()) {
                segmentStartMs = this.playerController.getPlayedOffsetOf(clipIndex);
                segmentEndMs = this.playerController.getWindowStartPosition(clipIndex);
            } else {
                Pair<Long, Long> trimRange = TrimHelper.getTrimRange(clipIndex);
                segmentStartMs = trimRange.first;
                segmentEndMs = trimRange.second;
            }
            gpuImage.setTimeRange(segmentStartMs, segmentEndMs);
        }
    }

    public void replayFromStart() {
        if (this.playerController != null) {
            this.playerController.replayFromStart();
        }
    }

    public void setPlayerLoop(boolean shouldLoop) {
        if (playerController != null) {
            playerController.setLoop(shouldLoop);
        }
    }

    public void selectWindow(int window) {
        if (playerController != null) {
            playerController.selectWindow(window);
        }
    }

    public void setCurrentWindowSilently(int window) {
        if (playerController != null) {
            playerController.setCurrentWindowSilently(window);
        }
    }

    /**
     * Player errors are printed and shown to the user as a toast with the exception text.
     */
    @Override
    public void onError(MediaPlayerException e) {
        e.printStackTrace();
        ToastUtils.showToast(getContext(), e.toString());
    }

    /**
     * Call order matters: clipItems must be set before the posted work in initViews reads it, and
     * initViews creates the ratio helper that setupPreviewCallback registers on.
     */
    public void setClips(List<EditMediaItem> clipItems) {
        this.clipItems = clipItems;
        initViews();
        setupPlayer();
        setupPreviewCallback();
    }

    public boolean isFullScreenLocked() {
        return fullScreenLocked;
    }

    public void setFullScreenLocked(boolean locked) {
        fullScreenLocked = locked;
    }

    public void setNeedReplay(boolean needReplay) {
        playerController.setNeedReplay(needReplay);
    }

    public void setPlayAfterSeek(boolean playAfterSeek) {
        if (this.playerController != null) {
            this.playerController.setPlayAfterSeek(playAfterSeek);
        }
    }

    /**
     * Switches trim mode. Entering it hides the overlays and places the magic view at 0 ms;
     * leaving shows them again at the current position in ms. The state holder's gif, emoji and
     * text fragments must exist when a controller is present.
     */
    public void setEditMode(boolean editing) {
        if (playerController != null) {
            playerController.setTrimVideo(editing);
            getEditStateHolder().getGifFragment().setEditVisible(editing);
            getEditStateHolder().getEmojiFragment().setWidgetsHidden(editing);
            getEditStateHolder().getTextFragment().setWidgetsHidden(editing);
            MagicViewManager.getInstance().applyViewState(
                    editing ? View.GONE : View.VISIBLE,
                    editing ? 0 : (int) TrimHelper.toTimeMs(playerController.getCurrentPosition()),
                    false);
            MagicViewManager.getInstance().setEnabled(!editing);

            OneKeyThemeManager manager = OneKeyThemeDataManager.getInstance().getSelection();
            if (editing) {
                // Intro and effect are saved and turned off while editing, then restored on exit.
                // The theme chain is enabled only during editing, and the scale store's speed
                // index follows the selected item (or -1 on exit).
                savedBgFlag = manager.isIntroEnabled();
                savedBlurFlag = manager.isEffectEnabled();
                manager.setIntroEnabled(false);
                manager.setEffectEnabled(false);
                if (manager.isThemeAvailable()) {
                    manager.getChain().bindTail(editResources.getGroup3(), false, gpuImage);
                    manager.refresh(editResources.getGroup3(), gpuImage);
                }
                manager.getChain().setEnabled(true);
                int selectedIndex = VideoEditDataManager.getInstance().getSelectedIndex();
                EditScaleStore.INSTANCE.setSpeedIndex(selectedIndex);
            } else {
                manager.setIntroEnabled(savedBgFlag);
                manager.setEffectEnabled(savedBlurFlag);
                if (manager.isThemeAvailable()) {
                    manager.getChain().bindTail(editResources.getGroup3(), false, gpuImage);
                    manager.refresh(editResources.getGroup3(), gpuImage);
                }
                manager.getChain().setEnabled(false);
                EditScaleStore.INSTANCE.setSpeedIndex(-1);
            }
        }
    }

    /**
     * Shows the controls at completion in three cases: the progress UI is showing (or the glitch
     * panel with a visible progress fragment), single looping is on, or the tool panel is visible.
     */
    @Override
    public void onCompletion() {
        syncPlaybackTime();
        if (getProgressFragment().isVisible() && (getProgressFragment().isProgressVisible() || getEditController().getGlitchFragment().isVisible())) {
            setPlayControlsVisible(true);
        } else if (playerController != null && playerController.isLoopingSingle()) {
            setPlayControlsVisible(true);
        } else if (getEditController().getToolPanel().isVisible()) {
            setPlayControlsVisible(true);
        }
    }

    public void setPlayerAutoPlay(boolean auto) {
        if (playerController != null) {
            playerController.setPlayWhenReady(auto);
        }
    }

    public void setPlayerLoopSingle(boolean loopSingle) {
        if (playerController != null) {
            playerController.setLoopSingle(loopSingle);
        }
    }

    /**
     * The contains check keeps listeners unique, so each one receives each relayed callback only
     * once.
     */
    public void addPlayerListener(IMediaPlayerListener listener) {
        if (!playerListeners.contains(listener)) {
            playerListeners.add(listener);
        }
    }

    public void setMusicVolume(float volume) {
        if (playerController != null) {
            playerController.setMusicVolume(volume);
        }
    }

    /**
     * A theme with a non-empty music id selects that track. A null or empty id clears the music
     * selection.
     */
    public void applyThemeMusic(int themeIndex) {
        String musicId = OneKeyThemeDataManager.getInstance().getMusicIdByKey(themeIndex);
        if (!TextUtils.isEmpty(musicId)) {
            MusicDataManager.getInstance().selectMusic(musicId);
        } else {
            MusicDataManager.getInstance().clearSelection();
        }
    }

    /**
     * true means busy: the controls are hidden, touch is blocked and the overlay is shown. false
     * clears the overlay, the auto-download guard and the touch block.
     */
    public void setBusy(boolean busy) {
        if (busy) {
            controlsView.setVisibility(View.GONE);
            if (getEditActivity() != null) {
                getEditActivity().getChildClickLayout().setNeedInterceptTouch(true);
            }
            LoadingOverlay.getInstance(WowApplication.getApp()).showTransparent(getPlayerContainer(), null);
        } else {
            LoadingOverlay.getInstance(WowApplication.getApp()).reset();
            // Clearing the auto-download flag re-opens the theme-switch handler, which drops
            // events while the flag is set.
            OneKeyThemeDataManager.getInstance().setAutoDownload(false);
            if (getEditActivity() != null) {
                getEditActivity().getChildClickLayout().setNeedInterceptTouch(false);
            }
        }
    }

    /**
     * Hiding always works. Showing needs all of these: the progress UI is shown, or the progress
     * fragment is hidden, or the glitch panel is visible; the magic view fragment is hidden; no
     * source is loading; and the loading overlay is hidden. If any check fails the call does
     * nothing.
     */
    public void setPlayControlsVisible(boolean visible) {
        if (visible) {
            if (getProgressFragment().isProgressVisible() || !getProgressFragment().isVisible() || getEditController().getGlitchFragment().isVisible()) {
                if (!getEditController().getMagicViewFragment().isVisible()) {
                    if (playerController == null || !playerController.isLoadingSource()) {
                        if (!LoadingOverlay.getInstance(WowApplication.getApp()).isHidden()) {
                            return;
                        }
                        // bringToFront keeps the controls above the surface and the overlay
                        // fragments added to the container.
                        controlsView.bringToFront();
                        controlsView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            controlsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((VideoEditActivity) getActivity()).setDialogTouchListener(this);
        initKeyThemeState();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f1, container, false);
        playerContainer = rootView.findViewById(R.id.u_);
        glSurfaceView = rootView.findViewById(R.id.ub);
        controlsView = rootView.findViewById(R.id.u8);
        progressBar = rootView.findViewById(R.id.u9);
        // Subscriptions start with the view and end in onDestroy.
        EventBusHelper.register(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Playback is stopped and the controller set to null, so later null-checked calls do
        // nothing.
        if (playerController != null) {
            playerController.stopPlayback();
            playerController = null;
        }
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Holder holder) {
        // While paused, a single frame is rendered so the change shows on screen; during playback,
        // onFrameTimestamp already requests frames.
        if (!playerController.isPlayerActive()) {
            glSurfaceView.requestRender();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerController != null) {
            // onPause and onResume handle the legacy-API release and init pair, and onStart and
            // onStop the modern-API pair; each side calls only its own pair.
            playerController.releasePlayerOnLegacyApi();
        }
        playbackTimer.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playerController != null) {
            // Marks a resume, so later bindTail calls get false until a loading status other than
            // START clears the flag.
            resumedFlag = true;
            playerController.initPlayerOnLegacyApi();
            if (getProgressFragment().isVisible() && !getProgressFragment().isProgressVisible()) {
                getEditController().getGlitchFragment().isVisible();
            }
        }
        if (pendingResume != null) {
            // The field is cleared before the task runs, so a new deferral made while it runs is
            // kept rather than lost.
            final Runnable resumeTask = pendingResume;
            pendingResume = null;
            resumeTask.run();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (playerController != null) {
            playerController.initPlayerOnModernApi();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playerController != null) {
            playerController.releasePlayerOnModernApi();
        }
    }

    /**
     * Stores the new size and passes it to the background manager. The clip index is captured
     * before posting, and the controller must exist here. After setup, a clip change, or a theme
     * event whose preset-ratio call returned true, the theme is applied on the worker thread;
     * otherwise on the main thread.
     */
    public void onSurfaceSizeChanged(int width, int height) {
        EditScaleStore.INSTANCE.setSurfaceSize(width, height);
        surfaceWidth = width;
        surfaceHeight = height;
        if (bgColorController != null) {
            bgColorController.setVideoSize(width, height);
        }
        // The current window index is used as the current clip index throughout this
        // class, for example in onSeekComplete and getCurrentClipIndex.
        int clipIndex = playerController.getCurrentWindowIndex();
        if (firstSizeChange) {
            firstSizeChange = false;
            WorkerThreads.runOnWorker(() -> applyClipTheme(clipIndex));
        } else {
            WorkerThreads.runOnMain(() -> applyClipTheme(clipIndex));
        }
    }

    public void setPlayerVolume(float volume) {
        if (playerController != null) {
            playerController.setVolume(volume);
        }
    }

    /**
     * Pauses first. Removing index 0 rebuilds the whole player through refreshPlayback; any other
     * index removes just that window.
     */
    public void removeWindow(int index) {
        if (playerController == null) {
            return;
        }
        pausePlayerAndTimer();
        if (index == 0) {
            refreshPlayback();
        } else {
            playerController.removeWindow(index);
        }
    }

    /**
     * If isPlaying() reports true, the GPU state is first reset to time 0 and paused.
     * handleTouchSeekFinish is this class's start call, followed by acquiring the timer.
     */
    public void resumePlayback() {
        if (playerController != null) {
            if (playerController.isPlaying()) {
                gpuImage.updatePlayState(0L, false);
            }
            playerController.handleTouchSeekFinish();
            playbackTimer.acquire();
        }
    }

    public void releasePlayer() {
        if (playerController != null) {
            playerController.stopPlayback();
        }
    }

    public void startTouchSeek() {
        if (playerController != null) {
            playerController.startTouchSeek();
        }
    }

    public void seekTo(int timeMs) {
        if (playerController != null) {
            playerController.seekToGlobalPosition(timeMs);
        }
    }

    @Override
    public void onPrepared() {
        syncPlaybackTime();
        if (getProgressFragment().isVisible() && (getProgressFragment().isProgressVisible() || getEditController().getGlitchFragment().isVisible())) {
            setPlayControlsVisible(false);
        } else if (playerController != null && playerController.isLoopingSingle()) {
            setPlayControlsVisible(false);
        } else if (getEditController().getToolPanel().isVisible()) {
            setPlayControlsVisible(false);
        }
    }

    public void finishTouchSeek() {
        if (playerController != null) {
            playerController.finishTouchSeek();
        }
    }

    /**
     * Shows the controls when the progress UI is showing and the player is not looping. Unless
     * single looping is on, the GPU state is set to the total original duration and paused, and
     * one frame is rendered.
     */
    @Override
    public void onPlayStarted() {
        if (getProgressFragment().isVisible() && (getProgressFragment().isProgressVisible() || getEditController().getGlitchFragment().isVisible())) {
            if (!playerController.isLooping()) {
                setPlayControlsVisible(true);
            }
        }
        if (!playerController.isLoopingSingle()) {
            gpuImage.updatePlayState(playerController.getTotalOriginalDuration(), false);
            gpuImage.requestRender();
        }
    }

    public FrameLayout getPlayerContainer() {
        return playerContainer;
    }

    public void swapWindows(int fromIndex, int toIndex) {
        if (this.playerController != null) {
            this.playerController.swapWindows(fromIndex, toIndex, VideoEditDataManager.getInstance().getTrimOffset());
        }
    }

    public VideoBgFilterManager getBgColorController() {
        return bgColorController;
    }

    /**
     * Prefers the player's live window index and falls back to the last recorded clip index only
     * without a controller.
     */
    public int getCurrentClipIndex() {
        if (this.playerController != null) {
            return this.playerController.getCurrentWindowIndex();
        }
        return currentClipIndex;
    }

    /**
     * Same range logic as onVideoSizeChanged, applied to the current window: with trimming, the
     * window's offset and start position; without, its TrimHelper range.
     */
    @Override
    public void onStopped() {
        super.onStopped();
        syncPlaybackTime();
        if (TrimHelper.isTrimEnabled()) {
            gpuImage.setTimeRange(playerController.getCurrentWindowOffset(), playerController.getCurrentWindowStartPosition());
        } else {
            Pair<Long, Long> trimRange = TrimHelper.getTrimRange(playerController.getCurrentWindowIndex());
            long start = trimRange.first;
            long end = trimRange.second;
            gpuImage.setTimeRange(start, end);
        }
    }

    /**
     * Requires a non-empty clip list from setClips.
     */
    public EditMediaItem getFirstClip() {
        return clipItems.get(0);
    }

    public void setPlayerSegment(int clipIndex, long startTime, long endTime, boolean shouldPlay) {
        if (playerController != null) {
            playerController.updateWindowClipping(clipIndex, startTime, endTime, shouldPlay);
        }
    }

    public EditResources getEditResources() {
        return editResources;
    }

    /**
     * Rebinds the theme chain on the GL thread, then reloads every edit item into the player.
     */
    public void refreshPlayback() {
        applyThemeToRenderer();
        if (playerController != null) {
            playerController.reloadVideoInfos(VideoEditDataManager.getInstance().getEditItems(), true);
        }
    }

    public GLSurfaceView getGlSurfaceView() {
        return glSurfaceView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IdHolder themeIdEvent) {
        // Before the first frame, except during the initial load, the same event is posted again
        // from the player's thread once the container's queue reaches it.
        if (!playerController.isFirstFrameRendered() && !initialLoad) {
            // Re-post the event once the player is ready
            playerContainer.post(() -> playerController.runOnPlayer(() -> EventBusHelper.post(themeIdEvent)));
            return;
        }
        // The auto-download flag acts as a re-entry guard. While one theme switch is in progress,
        // further theme events are dropped. setBusy(false) clears the flag again once
        // the preview group has been applied.
        if (OneKeyThemeDataManager.getInstance().isAutoDownload()) {
            return;
        }
        OneKeyThemeDataManager.getInstance().setAutoDownload(true);
        if (playerController.isPlayerActive()) {
            pausePlayerAndTimer();
        }
        setBusy(true);
        // Pauses playback and shows the busy overlay. The preset-ratio result decides which thread
        // the next applyClipTheme runs on. The chain is bound using the theme state from before
        // the new selection.
        final OneKeyThemeManager manager = OneKeyThemeDataManager.getInstance().getSelection();
        firstSizeChange = getPlayerFragment().getScaleController().applyPresetRatio(manager.getThemeId(), themeIdEvent.getValue());
        final FilterGroup activeGroup = manager.isThemeAvailable() ? editResources.getGroup3() : editResources.getGroup1();
        manager.getChain().bindTail(activeGroup, !resumedFlag, gpuImage);
        manager.getChain().setActiveGroup(activeGroup);
        manager.refresh(editResources.getGroup3(), gpuImage);
        gpuImage.setFilter(manager.getChain().getActiveGroup());

        // The theme is synced, selected with the intro on, and then used to pick the background.
        // With a theme available: blur without a background. With index -1: no blur. Otherwise:
        // blurred background at level 1.
        VideoEditDataManager.getInstance().syncKeyTheme();
        int themeIndex = themeIdEvent.getValue();
        manager.setIntroEnabled(true);
        manager.selectTheme(themeIndex);

        if (bgColorController != null) {
            if (manager.isThemeAvailable()) {
                VideoBgFilterManager.VideoBgBuilder blur = bgColorController.selectBlur();
                blur.setBgType(VideoBgParams.BgType.NoBg);
                blur.apply();
            } else if (themeIndex == -1) {
                bgColorController.selectNoBlur().apply();
            } else {
                VideoBgFilterManager.VideoBgBuilder blur = bgColorController.selectBlur();
                blur.setBgType(VideoBgParams.BgType.BlurBg);
                blur.setBlurLevel(1);
                blur.apply();
            }
        }
        // Saves the theme, notifies the clip list, applies the theme's music, moves to window 0
        // without a callback, checks video duration, and rebuilds the thumbnails.
        VideoEditDataManager.getInstance().saveKeyTheme();
        EventBusHelper.post(new VideoClipListAdapter.SpacerItem(themeIndex));
        applyThemeMusic(themeIndex);
        setCurrentWindowSilently(0);
        ShortThemeManager.getInstance().checkVideoDuration(rootView.getContext(), themeIndex);
        if (getProgressFragment() != null) {
            getProgressFragment().setupThumbnails();
        }
        // With both flags set, the applyClipTheme callback after the reload resumes playback after
        // its delay and unblocks touch.
        pendingReset = true;
        interceptTouch = true;

        refreshPlayback();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadSource downSource) {
        if (!playerController.isFirstFrameRendered() && !initialLoad) {
            playerContainer.post(() -> playerController.runOnPlayer(() -> {
                downSource.getIndex();
                throw null;
            }));
            return;
        }
        // Unlike the IdHolder handler, this one sets the auto-download flag without checking it
        // first, then pauses and shows the busy overlay.
        OneKeyThemeDataManager.getInstance().setAutoDownload(true);
        if (playerController.isPlayerActive()) {
            pausePlayerAndTimer();
        }
        setBusy(true);
        OneKeyThemeManager manager = OneKeyThemeDataManager.getInstance().getSelection();
        getPlayerFragment().getScaleController();
        manager.getThemeId();
        downSource.getIndex();
        throw null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EditShareFinishEvent event) {
        // An unfinished share returns to editing with a reset preview. A finished one may open a
        // home screen, chosen by entrance; CLEAR_TOP brings back an existing HomeFunction2Activity
        // instead of stacking a new one. In every finished case the activity then sets result 601
        // and finishes.
        if (!event.isFinished()) {
            resetPlaybackState();
        } else {
            String entrance = ((VideoEditActivity) getActivity()).getEntrance();
            if (entrance.equals("3") || entrance.equals("4")) {
                startActivity(HomePageManager.createIntent(getContext()));
            } else if ("16".equals(entrance) || "17".equals(entrance)) {
                Intent intent = new Intent(getActivity(), HomeFunction2Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            getActivity().setResult(601);
            getActivity().finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicCategorySelectedEvent event) {
        VideoEditPlayerFragment hostFragment = getPlayerFragment();
        // Only the first selected item in the category is passed to the host, as its type id and
        // local path; with none selected, nothing happens.
        for (MusicItemBean bean : event.getCategory().getItemBeans()) {
            if (bean.isSelected()) {
                hostFragment.setMusic(bean.getCategoryTypeId(), bean.getLocalPath());
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicCategoryDeselectedEvent event) {
        getPlayerFragment().getMusicEditList().reset();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClipFlag flagEvent) {
        // Disabled flags are ignored. An enabled one rebuilds the player from the current edit
        // items.
        if (!flagEvent.getEnabled()) {
            return;
        }
        if (playerController != null) {
            // firstSizeChange makes the next applyClipTheme run on the worker thread, and
            // interceptTouch keeps the controls hidden until it finishes. The current window is
            // set silently to the window count, for example 3 with three windows.
            firstSizeChange = true;
            interceptTouch = true;
            setPlayControlsVisible(false);
            setPlayerLoop(false);
            playerController.setCurrentWindowSilently(playerController.getWindowCount());
            applyThemeToRenderer();
            LoadingOverlay.getInstance(WowApplication.getApp()).showTransparent(getPlayerContainer(), null);
            // After the theme rebind, the player gets the new clips. The progress bar range is 0
            // to the summed trimmed durations, for example 0 to 9 000 for three 3 000 ms clips,
            // and the magic view opacity uses the same total.
            playerController.setClips(VideoEditDataManager.getInstance().getEditItems());
            getProgressFragment().setupThumbnails();
            getProgressFragment().setProgressRange(0, VideoEditDataManager.getInstance().sumTrimmedDurations());
            MagicViewManager.getInstance().applyOpacity(VideoEditDataManager.getInstance().sumTrimmedDurations());
        }
    }

    public void setFragmentCallback(FragmentCallback callback) {

    }

    public interface FragmentCallback {
    }
}
