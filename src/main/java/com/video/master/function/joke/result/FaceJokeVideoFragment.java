/*
 * Plays and renders a face-joke result video through the GPUImage pipeline of its base fragment,
 * and exports it as a 1080x1080 file. onCreate reads the list data and view models from the
 * hosting activity and builds a strategy. onSetupContent then registers the LiveData observers: a
 * resource update sets the video source through the strategy, a face change refreshes it, the
 * loading flag toggles a cover image, and control events drive the player. The strategy calls back
 * through the JokeVideoHost methods here, and player callbacks publish play states 0, 1 and 2 to
 * the state view model.
 */
package com.video.master.function.joke.result;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import app.media.MediaParams;
import app.stats.StatReporter;

import com.bumptech.glide.Glide;
import com.cs.bd.commerce.util.DrawUtils;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WorkerThreads;
import com.video.master.application.WowApplication;
import com.video.master.av.encode.VideoEncoder;
import com.video.master.av.encode.VideoMaker;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.data.VideoInfo;
import com.video.master.function.edit.player.GoExoPlayerWrapper;
import com.video.master.function.edit.resolution.EditShareFileInfo;
import com.video.master.function.edit.resolution.EditShareStartEvent;
import com.video.master.function.edit.resolution.EditShareVolumeEvent;
import com.video.master.function.joke.base.JokeHost;
import com.video.master.function.joke.base.JokeVideoHost;
import com.video.master.function.joke.entity.FaceJokeListData;
import com.video.master.function.joke.entity.FaceJokeResource;
import com.video.master.function.joke.entity.FaceJokeResources;
import com.video.master.function.joke.entity.TypedValue2;
import com.video.master.function.joke.entity.UserFaceInfo;
import com.video.master.function.joke.model.JokeFunctionViewModel;
import com.video.master.function.joke.model.JokeRepository;
import com.video.master.function.joke.model.JokeVideoControlViewModel;
import com.video.master.function.joke.model.JokeVideoStateViewModel;
import com.video.master.function.joke.model.UserFaceManager;
import com.video.master.function.joke.result.render.FaceJokeRenderer;
import com.video.master.function.share.ShareReporter;
import com.video.master.gpuimage.GPUImage;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.gpuimage.util.Rotation;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.ToastUtils;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Face joke result fragment for that render face data
 */
public class FaceJokeVideoFragment extends GPUImageVideoFragment implements JokeVideoHost {

    /**
     * Read in onCreate, and again lazily by the loading observer if it is still null; when it is
     * null at view setup, the activity is finished instead of registering observers.
     */
    private FaceJokeListData listData;
    /**
     * The attaching activity, cast in onAttach; onCreate and the observers depend on it being set
     * first.
     */
    private JokeHost host;

    /**
     * Holds at most one item, because setMediaData clears it before adding the new source and
     * handing the list to the player.
     */
    private List<EditMediaItem> playlist = new ArrayList<>();

    private JokeVideoControlViewModel controlViewModel;
    private JokeVideoStateViewModel stateViewModel;
    private JokeFunctionViewModel functionViewModel;

    /**
     * Created in onCreate, before onSetupContent registers any observer, so the observer callbacks
     * use it without a null check.
     */
    private FaceJokeStrategy strategy;

    /**
     * Set only by applyResource, together with videoSource. While either is null, buildRenderChain
     * falls back to the current filter group and applyFilter returns early.
     */
    private FaceJokeResource resource;

    private EditMediaItem videoSource;

    /**
     * Null when no face is selected; it is passed to the renderer and decides the "1"/"2" flag in
     * the export statistics.
     */
    private UserFaceInfo userFaceInfo;

    /**
     * A single event object is reused for every encoder progress post rather than creating one per
     * callback.
     */
    private EditShareVolumeEvent progressEvent = new EditShareVolumeEvent(0.0F);

    /**
     * Set just before encoding starts; reportSaveStats subtracts it from the current time to get
     * the encode duration in milliseconds.
     */
    private long startTime;

    private ImageView coverView;
    private int resourceId;
    /**
     * Set once an exported file has been published; onResume consumes it once and reapplies the
     * current filter group to the renderer.
     */
    private boolean shouldRefresh;

    /**
     * Called from the base onCreateView after setupRenderer, so the observers registered here can
     * already use the player and the renderer.
     */
    @Override
    protected void onSetupContent(ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        inflater.inflate(R.layout.dj, container);
        coverView = container.findViewById(R.id.zl);
        // resourceId must be assigned before observeResource runs, because that method looks up
        // its LiveData by this id.
        if (listData != null) {
            resourceId = listData.getResourceId();
            initObservers();
        } else {
            ToastUtils.showToast(activity, "Please Retry.");
            activity.finish();
        }
    }

    private void initObservers() {
        observeControlEvents();
        observeUserFace();
        observeLoading();
        observeResource();
    }

    /**
     * Runs for every non-null resource update. For example, a 720x1280 video gives an aspect ratio
     * of 720 / 1280 = 0.5625 for the preview container; the float cast keeps integer division from
     * producing 0.
     */
    private void applyResource(FaceJokeResource resource) {
        this.resource = resource;
        videoSource = new EditMediaItem(resource.getVideoPath());
        int videoWidth = videoSource.getMediaInfo().getWidth();
        int videoHeight = videoSource.getMediaInfo().getHeight();
        float aspectRatio = videoWidth / (float) videoHeight;
        aspectLayout.setAspectRatio(aspectRatio);
        // The strategy loads the new source once the GL surface is ready.
        strategy.setVideoSource(videoSource);
    }

    private void observeResource() {
        JokeRepository.getInstance().getResourceLiveData(resourceId).observe(this, new Observer<FaceJokeResource>() {
            @Override
            public void onChanged(@Nullable FaceJokeResource faceJokeResource) {
                if (faceJokeResource == null) {
                    return;
                }
                applyResource(faceJokeResource);
            }
        });
    }

    private void observeUserFace() {
        UserFaceManager.getInstance().getSelectedFace().observe(this, new Observer<UserFaceInfo>() {
            @Override
            public void onChanged(@Nullable UserFaceInfo userFaceInfo) {
                // A null face is stored too, so the refresh that follows renders without a user
                // face.
                FaceJokeVideoFragment.this.userFaceInfo = userFaceInfo;
                strategy.refresh();
            }
        });
    }

    private void observeLoading() {
        functionViewModel.getLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                // If the fragment had no list data when it was created, it is fetched again from
                // the host before the cover is chosen.
                if (listData == null) {
                    listData = host.getListData();
                }
                if (isLoading) {
                    // A bundled icon resource id greater than zero is used; otherwise the cover is
                    // loaded from the list entry's image URL.
                    int resourceCoverId = FaceJokeResources.getFaceJokeIconRes(listData.getResourceId());
                    if (resourceCoverId > 0) {
                        Glide.with(activity).load(resourceCoverId).into(coverView);
                    } else {
                        Glide.with(activity).load(listData.getCoverImageUrl()).into(coverView);
                    }
                    // A 1 px height collapses the preview while the cover image stands in;
                    // WRAP_CONTENT restores it when loading ends.
                    setPreviewHeight(1);
                    coverView.setVisibility(View.VISIBLE);
                } else {
                    setPreviewHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    coverView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void observeControlEvents() {
        // message with input playing state
        controlViewModel.getPlaying().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean input) {
                // A true value maps to stopPlayback and false to releasePlayer, which only pauses
                // the player.
                if (input) {
                    stopPlayback();
                } else {
                    releasePlayer();
                }
            }
        });
        // message with seek to position
        controlViewModel.getControlState().observe(this, new Observer<TypedValue2>() {
            @Override
            public void onChanged(TypedValue2 typedValue2) {
                int input = typedValue2.getValue();
                int type = typedValue2.getType();
                // Type 0 seeks and resyncs the renderer, type 1 enters touch seeking, and type 2
                // leaves touch seeking, seeks to the released position and resyncs; any other type
                // is ignored.
                switch (type) {
                    case 0:
                        player.seekToGlobalPosition(input);
                        syncRendererWithPlayer();
                        break;
                    case 1:
                        player.startTouchSeek();
                        break;
                    case 2:
                        player.finishTouchSeek();
                        player.seekToGlobalPosition(input);
                        syncRendererWithPlayer();
                        break;
                }
            }
        });
    }

    /**
     * Returning false makes the base onTextureReady prepare the player without playing, so
     * playback starts only on request.
     */
    @Override
    protected boolean isAutoPlay() {
        return false;
    }

    /**
     * With a resource and source present, it layers the background, the foreground and, when the
     * renderer supplies one, the overlay filter in that order, built from the video info, subtitle
     * flag and user face. Otherwise it returns the existing group unchanged.
     */
    private FilterGroup buildRenderChain(int outputWidth, int outputHeight, boolean showSubtitle, boolean forSharing) {
        FilterGroup filterGroup;
        if (resource != null && videoSource != null) {
            FaceJokeRenderer jokeRenderer = new FaceJokeRenderer(outputWidth, outputHeight,
                    (VideoInfo) videoSource.getMediaInfo(), showSubtitle, resource, userFaceInfo);
            filterGroup = new FilterGroup();
            filterGroup.addFilter(jokeRenderer.createBackgroundFilter());
            filterGroup.addFilter(jokeRenderer.createForegroundFilter());
            BaseFilter overlayFilter = jokeRenderer.createOverlayFilter();
            if (overlayFilter != null) {
                filterGroup.addFilter(overlayFilter);
            }
        } else {
            filterGroup = currentRenderData;
        }
        return filterGroup;
    }

    /**
     * A shareIndex of 1 saves to the saved-videos file; any other value encodes to a temporary
     * file for sharing. An active player is paused before encoding starts.
     */
    public void exportVideo(int shareIndex) {
        if (player.isPlayerActive()) {
            player.pausePlayer();
        }
        EditEventReporter.reportEditSaved("3", "3");
        boolean isSave = shareIndex == 1;
        final MediaParams mediaParams = new MediaParams();
        final File videoFile = new File(videoSource.getMediaInfo().getPath());
        File exportPath = isSave ? StorageUtils.createSaveVideoFile()
                : StorageUtils.createTempFile(activity, 2);
        // The export renders at a fixed 1080x1080 without subtitles, independent of the preview
        // size.
        FilterGroup filterGroup = buildRenderChain(1080, 1080, false, isSave);
        startTime = System.currentTimeMillis();
        VideoMaker.encode(videoSource, mediaParams, videoFile, exportPath, filterGroup,
                1080, 1080, videoSource.getMediaInfo().getDegrees(),
                GPUImageScaleType.FULL, 0.0F, 0.0F, 0.0F, 1.0F, new VideoEncoder.EncoderListener() {
                    @Override
                    public void onOutputReady(File videoFile) {
                        reportSaveStats();
                        publishExportedVideo(videoFile, shareIndex);
                    }

                    @Override
                    public void onProgress(float percent, long needTime) {
                        // Encoder percent is forwarded to event bus subscribers through the reused
                        // progress event.
                        progressEvent.setVolume(percent);
                        EventBusHelper.post(progressEvent);
                    }

                    @Override
                    public void onFinish() {
                        // On finish, the encoder's static flag is cleared and a share-start event
                        // is posted.
                        VideoEncoder.sEnabled = false;
                        EventBusHelper.post(new EditShareStartEvent());
                    }
                }, mediaFormat -> {
                });
        // The statistic uses "1" when a user face is selected and "2" otherwise.
        boolean withUserFace = userFaceInfo != null;
        StatReporter.reportEventWithParams(isSave ? "c000_funny_save" : "c000_funny_edit",
                FaceJokeResources.getFaceJokeName(resourceId), "1", withUserFace ? "1" : "2", "");
    }

    /**
     * Copies the file into public storage as video/mp4 and waits for the media scan. The scan
     * callback returns early if the fragment no longer has an activity, and otherwise posts its
     * work to the UI thread.
     */
    private void publishExportedVideo(File tempVideo, int shareIndex) {
        File shareFile = StorageUtils.saveToPublicDir(WowApplication.getApp(), tempVideo, "video/mp4");
        StorageUtils.scanFile(WowApplication.getApp(), shareFile, null, (path, uri, flags) -> {
            Activity activity = this.activity;
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> {
                VideoEncoder.sEnabled = false;
                // The share info carries shareIndex as its type and the scanned path; setting
                // shouldRefresh makes the next onResume reapply the filters.
                EditShareFileInfo info = new EditShareFileInfo();
                info.type = shareIndex;
                info.path = path;
                EventBusHelper.post(info);
                shouldRefresh = true;
            });
        });
    }

    private void reportSaveStats() {
        long consumeTime = System.currentTimeMillis() - startTime;
        ShareReporter.reportSaveSuccessDetail(consumeTime, "3", "3");
    }

    /**
     * The preview chain is sized to the screen width by a height scaled from the video's aspect
     * ratio, with subtitles shown. A non-null listener selects the callback variant in
     * setRenderData. The add-subtitle statistic fires only when a face is selected and
     * withIntroTop is true.
     */
    @Override
    public void applyFilter(boolean withIntroTop, GPUImage.FilterListener listener) {
        if (resource == null || videoSource == null) {
            return;
        }
        int videoWidth = getScreenWidth();
        int videoHeight = calcPreviewWidth(videoSource);
        setRenderData(buildRenderChain(videoWidth, videoHeight, true, false), listener);
        if (userFaceInfo != null && withIntroTop) {
            StatReporter.reportEvent("a000_funny_face_addsub", FaceJokeResources.addSubFlag ? "1" : "2");
        }
    }

    /**
     * Replaces the playlist with this single item, sets the renderer's image size and rotation
     * from its media info, then prepares the player asynchronously in looping mode.
     */
    @Override
    public void setMediaData(EditMediaItem mediaItem) {
        playlist.clear();
        playlist.add(mediaItem);
        renderer.setImageSize(mediaItem.getMediaInfo().getWidth(), mediaItem.getMediaInfo().getHeight());
        renderer.setRotation(Rotation.fromInt(mediaItem.getMediaInfo().getDegrees()));
        player.setVideoInfoList(playlist);
        player.setLooping(true);
        player.prepareAsync(true);
        DebugLog.verbose("JokeConst", "播放器：视频源更新," + mediaItem.getMediaInfo());
    }

    /**
     * The context must implement JokeHost, or the cast throws ClassCastException; onCreate relies
     * on host being set here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (JokeHost) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listData = host.getListData();
        stateViewModel = host.getVideoStateViewModel();
        functionViewModel = host.getFunctionViewModel();
        controlViewModel = host.getVideoControlViewModel();
        // The strategy is chosen from the list data read just above: missing list or scene data
        // yields ReplaceStrategy.
        strategy = FaceJokeStrategy.StrategyFactory.createStrategy(listData);
        strategy.setHost(this);
    }

    @Override
    public void onResume() {
        // The base onResume runs first and may reinitialise the player; the flag check then
        // reapplies the filter group after an export.
        super.onResume();
        if (shouldRefresh) {
            shouldRefresh = false;
            renderer.setFilter(currentRenderData);
        }
    }

    /**
     * ResumeStrategy casts this owner back to FaceJokeVideoFragment to reach aspectLayout.
     */
    @Override
    public LifecycleOwner getOwner() {
        return getSelf();
    }

    @Override
    public GoExoPlayerWrapper getPlayer() {
        return player;
    }

    @Override
    public JokeHost getJokeHost() {
        return host;
    }

    @Override
    public void releasePlayer() {
        if (player != null) {
            player.pausePlayer();
        }
    }

    @Override
    public GPUImage getRenderer() {
        return renderer;
    }

    public int getScreenWidth() {
        return DrawUtils.sWidthPixels;
    }

    /**
     * Returns the screen width scaled by the video's height/width ratio. For example, a 1080 px
     * screen and a 720x1280 video give 1280 / 720 ≈ 1.778, so (int) (1.778 × 1080) = 1920.
     */
    public int calcPreviewWidth(EditMediaItem item) {
        int widthDp = DrawUtils.sWidthPixels;
        float ratio = (float) item.getMediaInfo().getHeight() / item.getMediaInfo().getWidth();
        return (int) (ratio * widthDp);
    }

    @Override
    public void onTextureReady(SurfaceTexture surface) {
        super.onTextureReady(surface);
        DebugLog.verbose("JokeConst", "Surface被创建");
    }

    /**
     * Publishes play state 0 after prepare; onPlayStarted publishes 1 and onCompletion publishes
     * 2. The control bar hides its overlay only while the state is 1.
     */
    @Override
    public void onPrepared() {
        super.onPrepared();
        stateViewModel.getPlayState().setValue(0);
    }

    @Override
    public void onPlayStarted() {
        super.onPlayStarted();
        stateViewModel.getPlayState().setValue(1);
    }

    /**
     * After a stop, the renderer is resynced and its time range is set from the player's current
     * window offset and window start position.
     */
    @Override
    public void onStopped() {
        super.onStopped();
        syncRendererWithPlayer();
        renderer.setTimeRange(player.getCurrentWindowOffset(), player.getCurrentWindowStartPosition());
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        stateViewModel.getPlayState().setValue(2);
    }

    /**
     * The buffering percent is pushed into the load-state LiveData, which the control bar applies
     * as seek bar progress.
     */
    @Override
    public void onBufferingUpdate(int percent) {
        super.onBufferingUpdate(percent);
        stateViewModel.getLoadState().setValue(percent);
    }

    /**
     * Replays from the start, finishes any touch seek and resyncs the renderer; on any thread
     * other than main, the same three steps are posted to the main thread.
     */
    @Override
    public void refreshPreview() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            player.replayFromStart();
            player.handleTouchSeekFinish();
            syncRendererWithPlayer();
        } else {
            WorkerThreads.runOnMain(() -> {
                player.replayFromStart();
                player.handleTouchSeekFinish();
                syncRendererWithPlayer();
            });
        }
    }

    /**
     * Only a playing player has its renderer play state reset to position 0 and inactive; touch
     * seeking is finished in either case.
     */
    @Override
    public void stopPlayback() {
        if (player.isPlaying()) {
            renderer.updatePlayState(0L, false);
        }
        player.handleTouchSeekFinish();
    }

    /**
     * Delegates to the base class, which keeps only the latest pending runnable until the surface
     * exists.
     */
    @Override
    public void runWhenReady(Runnable runnable) {
        runWhenSurfaceReady(runnable);
    }

    public FaceJokeVideoFragment getSelf() {
        return this;
    }
}
