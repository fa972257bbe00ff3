/*
 * Drives the screen for placing background music on the edited video's timeline and trimming a
 * chosen track. The timeline view reports its scroll position as a fraction of the summed trimmed
 * clip durations. That fraction becomes a time in ms, which decides whether the add button inserts
 * new music or deletes the track under the centre. Tapping a track opens crop mode, where a shared
 * preview player loads the selected range and a main-looper handler polls its position every 16 ms
 * to move the clip view's cursor. The volume seek bars map 0–100 to 0.0–1.0 for the player
 * fragment, and leaving the page posts music add and save events before the music and top
 * fragments are shown again.
 */
package com.video.master.function.edit.music.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import app.launch.RefreshEvent;
import app.launch.StartupLauncher;
import app.stats.StatReporter;
import app.stats.event.StatEvent;

import com.google.android.exoplayer2.Player;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.audio.PreviewMusicService;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.WowFunction;
import com.video.master.function.WowFunctionManager;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.fragment.VideoEditTopFragment;
import com.video.master.function.edit.music.MusicDataManager;
import com.video.master.function.edit.music.event.MusicAddEvent;
import com.video.master.function.edit.music.event.MusicClipChangedEvent;
import com.video.master.function.edit.music.event.MusicSaveEvent;
import com.video.master.function.edit.music.view.MusicClipAddViewGroup;
import com.video.master.function.edit.music.view.MusicClipView;
import com.video.master.function.edit.music.view.MusicVideoBarView;
import com.video.master.function.edit.music.view.TimeBubbleController;
import com.video.master.function.edit.resolution.EditShareSource;
import com.video.master.utils.DensityUtils;
import com.video.master.ui.MusicEditInfo;
import com.video.master.utils.StoreUtils;
import com.video.master.utils.ToastUtils;
import com.video.master.utils.VideoFrameExtractor;
import com.video.master.utils.time.TimeFormatter;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoMusicAddFragment extends VideoEditBaseFragment implements
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, VideoFrameExtractor.FrameCallback, MusicVideoBarView.OnItemClickListener, MusicVideoBarView.OnViewChangeListener,
        MusicClipView.OnClipListener {

    /**
     * Index -1 means no track sits under the centre. The timeline is refreshed only when the list
     * reports that it removed an entry, so a failed removal leaves the view as it was.
     */
    private void removeMusic(final int index) {
        if (index != -1 && getPlayerFragment().getMusicEditList().removeMusic(index)) {
            musicClipGroup.setMusics(getPlayerFragment().getMusicEditList().getClips());
        }
    }

    /**
     * Timeline time in ms under the centre marker, derived from the scroll fraction;
     * updateAddButton tests it against the music list.
     */
    private int curScaleTimeMs;

    /**
     * Last text written to timeText, so scroll callbacks that format to the same time skip the
     * setText call.
     */
    private String lastTimeText;

    /**
     * Converts the scroll fraction to ms against the sum of trimmed clip durations, e.g. 0.25 of a
     * 40000 ms video gives 10000 ms. The add button is refreshed on every call, but the time label
     * only when the formatted string changes.
     */
    @Override
    public void onScrollProgress(float percent) {
        //根据当前缩放大小获取时间
        int totalDuration = VideoEditDataManager.getInstance().sumTrimmedDurations();
        curPercent = percent;
        curScaleTimeMs = Math.round(totalDuration * percent);
        String logText = "onScrollChange: startPercent == " + percent;
        logText = "onScrollChange: mCurPercent == " + curPercent;
        logText = "onScrollChange: mCurScaleTimeMs == " + curScaleTimeMs;
        updateAddButton();
        String curTimeIndicator = TimeFormatter.formatDuration(curScaleTimeMs);
        if (curTimeIndicator.equals(lastTimeText)) {
            return;
        }
        lastTimeText = curTimeIndicator;
        timeText.setText(curTimeIndicator);
    }

    /**
     * Clamps the fraction to [0, 1] before seeking the player, so overscroll past either end seeks
     * to the first or last ms; e.g. 1.2 on a 30000 ms video seeks to 30000 rather than 36000.
     */
    @Override
    public void onScrollRatioUpdated(final float percent) {
        float finalPercent = percent;
        if (finalPercent > 1) {
            finalPercent = 1f;
        }
        if (finalPercent < 0) {
            finalPercent = 0.0f;
        }
        final int totalDuration = VideoEditDataManager.getInstance().sumTrimmedDurations();
        getPlayerFragment().seekTo((int) (finalPercent * totalDuration));
    }


    /**
     * 裁切点击
     *
     * @param index 下标
     */
    @Override
    public void onItemClick(MusicEditInfo musicEditInfo, int index) {
        // Kept so that confirmCrop trims the same list entry the user tapped.
        cropIndex = index;
        musicClipView.setMusicInfo(musicEditInfo);
        totalText.setText(String.format(getString(R.string.total), TimeFormatter.formatDuration(musicEditInfo.getClipLength())));
        // The tip shows how long this track may run at its index, taken from the list's available
        // duration.
        clipTipText.setText(String.format(getResources().getString(R.string.tip_clip_music_duration), TimeFormatter.formatDuration((long) getPlayerFragment().getMusicEditList().getAvailableDuration(index))));
        setCropModeUi(true);
        cropLayout.setVisibility(View.VISIBLE);
        normalLayout.setVisibility(View.GONE);
        musicNameText.setText(musicEditInfo.getTitle());
        MusicEditInfo musicInfo = musicClipView.getMusicInfo();
        // The preview player is released and loaded with only the clip range, then stopped, so it
        // holds the source but stays silent until play is pressed.
        previewMusicService.release();
        previewMusicService.setSource(musicInfo.getPath(), musicInfo.getClipStartTimeMs(), musicInfo.getClipEndTimeMs());
        previewMusicService.stop();
        // Preview positions count from the loaded range start, so this offset is added back when
        // mapping a position to the cursor.
        previewOffset = musicInfo.getClipStartTimeMs();
        // Starts the self-repeating cursor poll loop in cursorHandler.
        cursorHandler.sendEmptyMessage(6);
        // Full screen stays locked and the progress thumb hidden for the whole of crop mode;
        // cancelCrop and confirmCrop undo both.
        getPlayerFragment().setFullScreenLocked(true);
        getProgressFragment().setThumbVisible(false);
        StatEvent statEvent = new StatEvent("c000_edit_music_crop");
        statEvent.label = musicEditInfo.getTitle();
        statEvent.source = MusicDataManager.getInstance().getCategoryName(musicEditInfo.getSourceName());
        // Tracks with no source name are reported as "0".
        statEvent.target = (musicEditInfo.getSourceName() == null ? "0" : musicEditInfo.getSourceName());
        StatReporter.report(statEvent);
    }

    /**
     * When the user grabs the cursor, playback pauses, the source is reset to the clip range from
     * its start, and the poll loop stops so it cannot overwrite the cursor while it is being
     * dragged.
     */
    @Override
    public void onCursorDown() {


        if (previewMusicService.isPlaying()) {
            previewMusicService.pause();
        }
        MusicEditInfo musicInfo = musicClipView.getMusicInfo();
        previewOffset = musicInfo.getClipStartTimeMs();
        previewMusicService.setSource(musicInfo.getPath(), musicInfo.getClipStartTimeMs(), musicInfo.getClipEndTimeMs());
        cursorHandler.removeMessages(6);
    }



    @Override
    public void onItemPositionChanged(final int from, final int to) {
        // Recording that a track was dragged suppresses the long-press tip in setCropModeUi.
        hasMoved = true;
        getPlayerFragment().getMusicEditList().moveMusic(from, to);
    }

    /**
     * Keeps the timeline in step with the player; the null check covers seeks that arrive before
     * the view is inflated.
     */
    @Override
    public void onSeekComplete(final int endMs) {
        super.onSeekComplete(endMs);
        if (musicClipGroup != null) {
            musicClipGroup.setCurrentPosition(endMs);
        }
    }

    /**
     * order is a position in track time; subtracting previewOffset turns it into a position inside
     * the loaded preview range, e.g. offset 5000 and cursor 8000 seeks to 3000. Pending ticks are
     * removed before one new tick is sent, so only one poll loop runs.
     */
    @Override
    public void onCursorMoved(int order) {
        previewMusicService.seekTo(order - previewOffset);
        previewMusicService.stop();
        cursorHandler.removeMessages(6);
        cursorHandler.sendEmptyMessage(6);
    }


    /**
     * Called back by VideoFrameExtractor with the frames requested in loadThumbnails; only an
     * ArrayList is passed on because the view setter takes that type, and any other list type is
     * ignored.
     */
    @Override
    public void onFramesUpdated(final List<Bitmap> frames) {
        if (frames instanceof ArrayList) {
            musicClipGroup.setThumbnailBitmap((ArrayList<Bitmap>) frames);
        }
    }

    /**
     * Any touch on the timeline pauses the video and its timer; nothing happens if the player
     * fragment is not available.
     */
    @Override
    public void onTouchDown() {
        if (getPlayerFragment() == null) {
            return;
        }
        getPlayerFragment().pausePlayerAndTimer();
    }

    /**
     * Forwards handle drags to the bubble that shows the start or end time.
     */
    @Override
    public void onHandleMoved(int start, int end, boolean left) {
        timeBubbleController.onHandleMoved(start, end, left);
    }

    private View rootView;
    private MusicClipAddViewGroup musicClipGroup;
    private ImageView addButton;
    /**
     * Volumes are held as 0.0–1.0 fractions, read from the arguments and written by the seek bars.
     */
    private float videoVolume;
    private float musicVolume;
    /**
     * Last scroll fraction; a value of exactly 1 stops the add button drawing.
     */
    private float curPercent = 0;

    /**
     * 当前位置是否可添加音乐
     */
    private boolean canAdd = false;
    /**
     * 判断整体组是否进行过拖动
     */
    private boolean hasMoved = false;

    /**
     * Normal and crop panels. Only one of them is made visible at a time, and cancelCrop and
     * confirmCrop branch on which one that is.
     */
    private View normalLayout;
    private View cropLayout;
    private View titleBar;
    private ImageView cancelButton;
    private ImageView confirmButton;
    private ImageView playButton;
    /**
     * Shared preview player taken from the player fragment in initMusicPlayer; null until
     * refreshClipView has run once.
     */
    private PreviewMusicService previewMusicService;
    private TimeBubbleController timeBubbleController;
    private AppCompatSeekBar videoVolumeBar;
    private AppCompatSeekBar musicVolumeBar;
    private TextView videoVolumeText;
    private TextView musicVolumeText;
    private TextView timeText;
    private TextView titleText;
    private TextView musicNameText;
    private TextView totalText;
    private TextView clipTipText;
    private View tipLayout;
    private View clickCropTip;
    private View longPressTip;
    private View dragMaskStart;
    private View dragMaskEnd;
    private MusicClipView musicClipView;

    private boolean hasShownClickCropTip = false;
    private boolean hasShownLongPressTip = false;

    /**
     * List index of the track being cropped, set in onItemClick.
     */
    private int cropIndex = 0;

    /**
     * Cursor poll interval in ms, roughly 62 ticks per second.
     */
    private static final int DELAY = 16;
    /**
     * Track time in ms at which the loaded preview range begins; the preview position plus this
     * gives the cursor position in track time.
     */
    private int previewOffset;
    /**
     * Main-thread handler that runs the cursor poll loop on message 6; created in restoreState and
     * created again when the clip speed changes.
     */
    private Handler cursorHandler;


    /**
     * Rebuilds the timeline from the current music list and video length, and an empty list leaves
     * the view's tracks untouched. The invalidate is posted so it runs after pending layout. The
     * time label is recomputed from mid position over total width, e.g. 300 px of 1200 px on a
     * 40000 ms video gives 10000 ms. Because initMusicPlayer runs here, previewMusicService exists
     * after the first call.
     */
    private void refreshClipView() {
        List<MusicEditInfo> musics = getPlayerFragment().getMusicEditList().getClips();
        if (musics.size() > 0) {
            musicClipGroup.setMusics(musics);
        }
        musicClipGroup.post(new Runnable() {

            @Override
            public void run() {
                musicClipGroup.invalidate();
            }
        });
        loadThumbnails();
        musicClipGroup.setOnViewChangeListener(this);
        updateAddButton();
        initMusicPlayer();
        final int totalDuration = VideoEditDataManager.getInstance().sumTrimmedDurations();
        curScaleTimeMs = Math.round((float) musicClipGroup.getCurrentMidPosition() / musicClipGroup.getTotalWidth() * totalDuration);
        String curTimeIndicator = TimeFormatter.formatDuration(curScaleTimeMs);
        timeText.setText(curTimeIndicator);
        updateAddButton();
    }

    /**
     * 设置裁剪模式UI
     *
     * @param isInCropSelect 是否处于裁剪选择
     */
    private void setCropModeUi(boolean isInCropSelect) {
        // Crop mode hides the time label, enlarges the title and gives the title bar a solid
        // background.
        timeText.setVisibility(isInCropSelect ? View.GONE : View.VISIBLE);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isInCropSelect ? 16f : 14f);
        titleBar.setBackgroundColor(isInCropSelect ? 0XFF2A2B2F : Color.TRANSPARENT);
        // On leaving crop mode the long-press tip is shown once, with the flag saved in
        // StoreUtils; it is skipped entirely if a track has already been dragged.
        if (!isInCropSelect && !hasMoved && !hasShownLongPressTip) {
            tipLayout.setVisibility(View.VISIBLE);
            clickCropTip.setVisibility(View.GONE);
            longPressTip.setVisibility(View.VISIBLE);
            hasShownLongPressTip = true;
            StoreUtils.putBoolean("HAS_SHOW_LONG_PRESS_TIP", true);
        }
    }

    /**
     * Both flags are reloaded from StoreUtils on every call. The click-to-crop tip appears once,
     * and only while the list holds at least one track; in every other case the tip layout is
     * hidden.
     */
    private void showCropTipIfNeeded() {
        hasShownClickCropTip = StoreUtils.getBoolean("HAS_SHOW_CLICK_CROP_TIP", false);
        hasShownLongPressTip = StoreUtils.getBoolean("HAS_SHOW_LONG_PRESS_TIP", false);
        if (!hasShownClickCropTip && !getPlayerFragment().getMusicEditList().isClipsEmpty()) {
            tipLayout.setVisibility(View.VISIBLE);
            clickCropTip.setVisibility(View.VISIBLE);
            longPressTip.setVisibility(View.GONE);
            hasShownClickCropTip = true;
            StoreUtils.putBoolean("HAS_SHOW_CLICK_CROP_TIP", true);
        } else {
            tipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs when the fragment is reused with new data. The volume fields are updated but the seek
     * bars are not touched here, and tracks are only reloaded once the timeline view exists.
     */
    @Override
    protected void onNewArguments(Bundle data) {
        super.onNewArguments(data);
        if (data != null) {
            int duration = data.getInt("video_duration");
            String clipMusicPath = data.getString("clip_music_path");
            musicVolume = data.getFloat("music_volume");
            videoVolume = data.getFloat("video_volume");
            if (musicClipGroup != null && getPlayerFragment().getMusicEditList().getClips().size() > 0) {
                musicClipGroup.setMusics(getPlayerFragment().getMusicEditList().getClips());
            }
            showCropTipIfNeeded();
        }
    }

    /**
     * Reads volumes from the saved state when present, else from the fragment arguments; missing
     * keys give 0. Progress is volume × 100, truncated, so 0.755 becomes 75. Must run after
     * initViews, and refreshClipView sets up the preview player before the cursor handler is
     * created.
     */
    private void restoreState(Bundle args) {
        if (args != null) {
            int videoDuration = args.getInt("video_duration");
            String clipMusicPath = args.getString("clip_music_path");
            videoVolume = args.getFloat("video_volume");
            musicVolume = args.getFloat("music_volume");
        } else {
            Bundle arguments = getArguments();
            if (arguments != null) {
                int videoDuration = arguments.getInt("video_duration");
                String clipMusicPath = arguments.getString("clip_music_path");
                musicVolume = arguments.getFloat("music_volume");
                videoVolume = arguments.getFloat("video_volume");
            }
        }
        videoVolumeBar.setProgress((int) (videoVolume * 100));
        musicVolumeBar.setProgress((int) (musicVolume * 100));
        videoVolumeText.setText(String.valueOf(videoVolumeBar.getProgress()));
        musicVolumeText.setText(String.valueOf(musicVolumeBar.getProgress()));
        refreshClipView();
        initCursorHandler();
    }

    /**
     * Each tick schedules the next one before updating, so the loop runs until message 6 is
     * removed; callers remove pending ticks before sending a new one so that only one loop exists.
     */
    private void initCursorHandler() {
        cursorHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 6) {
                    cursorHandler.sendEmptyMessageDelayed(6, DELAY);
                    // Converts the preview position back to track time, e.g. preview at 1200 ms
                    // with offset 5000 puts the cursor at 6200.
                    int position = (int) previewMusicService.getPosition() + previewOffset;
                    musicClipView.setCursorPosition(position);
                }
            }
        };
    }


    private void initMusicPlayer() {
        previewMusicService = getPlayerFragment().getPreviewMusic();
        previewMusicService.observe(this);
        previewMusicService.setListener(new Player.EventListener() {

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The play icon follows the player's state on every state change rather than being
                // set by the button itself.
                if (previewMusicService.isPlaying()) {
                    playButton.setImageResource(R.drawable.a9e);
                } else {
                    playButton.setImageResource(R.drawable.a9f);
                }
            }

        });
        // Toggles the preview: it pauses if playing, otherwise it reloads the clip source and
        // reports a play statistic.
        playButton.setOnClickListener(view -> {
            if (previewMusicService.isPlaying()) {
                previewMusicService.pause();
            } else {
                MusicEditInfo musicInfo = musicClipView.getMusicInfo();
                if (!previewMusicService.isPlaying()) {
                    previewOffset = musicInfo.getClipStartTimeMs();
                }
                if (previewOffset == musicInfo.getClipStartTimeMs()) {
                    previewMusicService.setSource(musicInfo.getPath(), musicInfo.getClipStartTimeMs(), musicInfo
                            .getClipEndTimeMs());
                    previewMusicService.stop();
                } else {
                    // Loads the last 2 s of the clip but never starts before the clip start, e.g.
                    // clip 10000–11500 loads 10000–11500 and clip 10000–20000 loads 18000–20000.
                    previewMusicService.setSource(musicInfo.getPath(), Math.max(musicInfo.getClipEndTimeMs() - 2 * 1000,
                            musicInfo.getClipStartTimeMs()), musicInfo.getClipEndTimeMs());
                    previewMusicService.stop();
                }
                StatEvent event = new StatEvent("c000_edit_music_crop_play");
                event.label = musicInfo.getTitle();
                event.source = MusicDataManager.getInstance().getCategoryName(musicInfo.getSourceName());
                StatReporter.report(event);
            }
        });
    }

    /**
     * Binds views by id and wires listeners, and must run before restoreState. Both seek bars
     * share this fragment as listener and are told apart by id.
     */
    private void initViews() {
        musicClipGroup = (MusicClipAddViewGroup) rootView.findViewById(R.id.a74);
        addButton = rootView.findViewById(R.id.y_);
        playButton = (ImageView) rootView.findViewById(R.id.a8c);
        timeText = (TextView) rootView.findViewById(R.id.an5);
        titleText = (TextView) rootView.findViewById(R.id.nq);
        musicNameText = (TextView) rootView.findViewById(R.id.alv);
        totalText = (TextView) rootView.findViewById(R.id.gs);
        clipTipText = (TextView) rootView.findViewById(R.id.gr);
        titleBar = rootView.findViewById(R.id.a9u);
        tipLayout = rootView.findViewById(R.id.ve);
        clickCropTip = rootView.findViewById(R.id.vf);
        longPressTip = rootView.findViewById(R.id.vh);
        dragMaskStart = rootView.findViewById(R.id.a2w);
        dragMaskEnd = rootView.findViewById(R.id.a2x);
        tipLayout.setOnClickListener(this);
        showCropTipIfNeeded();
        addButton.setOnClickListener(this);
        musicClipGroup.setOnItemClickListener(this);

        normalLayout = rootView.findViewById(R.id.hp);
        cropLayout = rootView.findViewById(R.id.hq);
        musicClipView = (MusicClipView) rootView.findViewById(R.id.a6w);
        cancelButton = (ImageView) rootView.findViewById(R.id.yr);
        confirmButton = (ImageView) rootView.findViewById(R.id.yt);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        musicClipView.setOnClipListener(this);

        videoVolumeBar = rootView.findViewById(R.id.a_x);
        musicVolumeBar = rootView.findViewById(R.id.a_w);
        videoVolumeText = rootView.findViewById(R.id.akp);
        musicVolumeText = rootView.findViewById(R.id.ako);
        videoVolumeBar.setMax(100);
        musicVolumeBar.setMax(100);
        musicVolumeBar.setOnSeekBarChangeListener(this);
        videoVolumeBar.setOnSeekBarChangeListener(this);
        timeBubbleController = new TimeBubbleController(rootView);
    }

    @Override
    public void onClick(View v) {
        // The add button doubles as delete. When canAdd is set it posts an add event with the mid
        // position and insertion index, but only if no track is under the centre; otherwise it
        // removes the track at the centre.
        if (v.getId() == R.id.y_) {
            if (canAdd) {
                if (musicClipGroup.getCurrentMusicIndex() == -1) {
                    EventBusHelper.post(new MusicAddEvent(true, musicClipGroup.getCurrentMidPosition(), musicClipGroup.getInsertMusicIndex()));
                }
                StatReporter.reportEvent("c000_edit_music_add");
            } else {
                removeMusic(musicClipGroup.getCurrentMusicIndex());
            }
        } else if (v.getId() == R.id.yr) {
            cancelCrop();
        } else if (v.getId() == R.id.yt) {
            confirmCrop();
        } else if (v.getId() == R.id.ve) {
            tipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 取消裁切
     */
    private void cancelCrop() {
        previewMusicService.pause();
        if (normalLayout.getVisibility() == View.VISIBLE) {
            EventBusHelper.post(new MusicAddEvent(false, musicClipGroup.getCurrentMidPosition(), musicClipGroup.getInsertMusicIndex()));
            EventBusHelper.post(new MusicSaveEvent(false));
            closePage(false);
        } else if (cropLayout.getVisibility() == View.VISIBLE) {
            normalLayout.setVisibility(View.VISIBLE);
            cropLayout.setVisibility(View.GONE);
            setCropModeUi(false);
            cursorHandler.removeMessages(6);
            getPlayerFragment().setFullScreenLocked(false);
            getProgressFragment().setThumbVisible(true);
            MusicEditInfo musicInfo = musicClipView.getMusicInfo();
            StatEvent event = new StatEvent("c000_edit_music_crop_cannel");
            event.label = musicInfo.getTitle();
            event.source = MusicDataManager.getInstance().getCategoryName(musicInfo.getSourceName());
            StatReporter.report(event);
        }
    }

    /**
     * 确认并裁切完成
     */
    private void confirmCrop() {
        previewMusicService.pause();
        if (normalLayout.getVisibility() == View.VISIBLE) {
            closePage(true);
            EventBusHelper.post(new MusicAddEvent(false, musicClipGroup.getCurrentMidPosition(), musicClipGroup.getInsertMusicIndex(), true));
            EventBusHelper.post(new MusicSaveEvent(true));
            int index = musicClipGroup.getCurrentMusicIndex();
            if (getPlayerFragment().getMusicEditList().getClips().size() > 0) {
                MusicDataManager.getInstance().reportEditBack(getPlayerFragment().getMusicEditList().getClips());
            }
        } else if (cropLayout.getVisibility() == View.VISIBLE) {
            String logText = "onClick: index == " + cropIndex;
            normalLayout.setVisibility(View.VISIBLE);
            cropLayout.setVisibility(View.GONE);
            setCropModeUi(false);
            try {
                MusicEditInfo musicInfo = musicClipView.getMusicInfo();
                // The clip is shortened to the room available at its index, e.g. a clip 5000–20000
                // with 12000 ms available becomes 5000–17000.
                int duration = (int) getPlayerFragment().getMusicEditList().getAvailableDuration(cropIndex);
                if (musicInfo.getClipLength() > duration) {
                    musicInfo.setClipEnd(musicInfo.getClipStartTimeMs() + duration);
                }
                boolean success = getPlayerFragment().getMusicEditList().trimMusic(cropIndex, musicInfo.getClipStartTimeMs(), musicInfo.getClipEndTimeMs());
                // On success the timeline is reloaded from the list; on failure the view is not
                // refreshed and a toast is shown.
                if (success) {
                    musicClipGroup.setMusics(getPlayerFragment().getMusicEditList().getClips());
                } else {
                    ToastUtils.showToastResId(getContext(), R.string.clip_fail);
                }
                StatEvent event = new StatEvent("c000_edit_music_crop_sure");
                event.label = musicInfo.getTitle();
                event.value = String.valueOf(musicInfo.getClipLength());
                event.source = MusicDataManager.getInstance().getCategoryName(musicInfo.getSourceName());
                event.target = musicInfo.getSourceName() == null ? "0" : musicInfo.getSourceName();
                StatReporter.report(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs whether or not the trim succeeded, so the poll loop stops and full screen
            // unlocks.
            cursorHandler.removeMessages(6);
            getPlayerFragment().setFullScreenLocked(false);
            getProgressFragment().setThumbVisible(true);
        }
    }

    /**
     * 处理添加音乐按钮状态
     */
    private void updateAddButton() {
        //当数据管理器为空或者按钮为空时，不做操作
        if (getPlayerFragment() == null || addButton == null) {
            return;
        }
        // canAdd is true when no track covers curScaleTimeMs.
        boolean shouldAdd = !(getPlayerFragment().getMusicEditList().containsTime(curScaleTimeMs));

        if (canAdd ^ shouldAdd) {
            canAdd = shouldAdd;
        }
        // At exactly the end of the timeline the button stops drawing; elsewhere the icon and
        // title switch between add and delete.
        if (curPercent == 1) {
            addButton.setWillNotDraw(true);
        } else if (canAdd) {
            addButton.setWillNotDraw(false);
            addButton.setImageResource(R.drawable.a1_);
            titleText.setText(R.string.start_music_at);
        } else {
            addButton.setWillNotDraw(false);
            addButton.setImageResource(R.drawable.u8);
            titleText.setText(R.string.video_edit_music);
        }
    }

    /**
     * The total label is written only when its text differs.
     */
    @Override
    public void onDurationChanged(String duration) {
        String totalTextValue = String.format(getString(R.string.total), duration);
        if (!totalTextValue.equals(totalText.getText().toString())) {
            totalText.setText(totalTextValue);
        }
    }

    /**
     * After a left-handle drag the preview reloads from the clip start; after a right-handle drag
     * it reloads the last 2 s, e.g. clip 3000–9000 loads 7000–9000 with offset 7000. Then the poll
     * loop is restarted.
     */
    @Override
    public void onDragEnd(boolean left) {
        timeBubbleController.onDragEnd(left);
        if (left) {
            StatReporter.reportEventValue("c000_edit_music_crop_move", "left");
            MusicEditInfo musicInfo = musicClipView.getMusicInfo();
            previewMusicService.setSource(musicInfo.getPath(), musicInfo.getClipStartTimeMs(), musicInfo
                    .getClipEndTimeMs());
            previewMusicService.stop();
            previewOffset = musicInfo.getClipStartTimeMs();
        } else {
            StatReporter.reportEventValue("c000_edit_music_crop_move", "right");
            MusicEditInfo musicInfo = musicClipView.getMusicInfo();
            previewMusicService.setSource(musicInfo.getPath(),
                    Math.max(musicInfo.getClipEndTimeMs() - 2 * 1000,
                            musicInfo.getClipStartTimeMs()), musicInfo.getClipEndTimeMs());
            previewMusicService.stop();
            previewOffset = musicInfo.getClipEndTimeMs() - 2 * 1000;
        }
        cursorHandler.removeMessages(6);
        cursorHandler.sendEmptyMessage(6);
    }

    @Override
    public void onDragStateChanged(boolean dragging) {
        // While a handle drags, the end masks show and both the timeline and root view dim to a
        // semi-transparent black.
        if (dragging) {
            dragMaskStart.setVisibility(View.VISIBLE);
            dragMaskEnd.setVisibility(View.VISIBLE);
            musicClipGroup.setBackgroundColor(0x4D000000);
            rootView.setBackgroundColor(0x4D000000);
        } else {
            dragMaskStart.setVisibility(View.INVISIBLE);
            dragMaskEnd.setVisibility(View.INVISIBLE);
            musicClipGroup.setBackgroundColor(Color.TRANSPARENT);
            rootView.setBackgroundColor(Color.TRANSPARENT);
        }
    }


    /**
     * Progress 0–100 maps to a 0.0–1.0 volume. The label follows the thumb: the offset is −(bar
     * width − n4 dimension) × (1 − volume) + half the label width, e.g. width 600, dimension 40
     * and volume 0.5 give −280 plus half the label width.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();
        if (id == R.id.a_w) {
            musicVolume = progress / 100.0F;
            if (getPlayerFragment() != null) {
                getPlayerFragment().setMusicVolume(musicVolume);
            }
            musicVolumeText.setText(String.valueOf(progress));
            musicVolumeText.setTranslationX(
                    -(seekBar.getWidth() - WowApplication.getApp().getResources().getDimensionPixelSize(R.dimen.n4))
                            * (1f - musicVolume) + musicVolumeText.getWidth() / 2f);
            WowFunctionManager.addUsage(WowFunction.Volume, true);
        } else if (id == R.id.a_x) {
            videoVolume = progress / 100.0F;
            if (getPlayerFragment() != null) {
                getPlayerFragment().setPlayerVolume(videoVolume);
            }
            videoVolumeText.setText(String.valueOf(progress));
            videoVolumeText.setTranslationX(
                    -(seekBar.getWidth() - WowApplication.getApp().getResources().getDimensionPixelSize(R.dimen.n4))
                            * (1f - videoVolume) + videoVolumeText.getWidth() / 2f);
            WowFunctionManager.addUsage(WowFunction.Volume, true);
        }
    }

    /**
     * The number labels are visible only while their bar is being dragged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        int id = bar.getId();
        if (id == R.id.a_w) {
            musicVolumeText.setVisibility(View.VISIBLE);
        } else if (id == R.id.a_x) {
            videoVolumeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        int id = bar.getId();
        if (id == R.id.a_w) {
            musicVolumeText.setVisibility(View.INVISIBLE);
        } else if (id == R.id.a_x) {
            videoVolumeText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * One thumbnail per whole second of trimmed video, capped at 60, e.g. 95000 ms gives 60 and
     * 7500 ms gives 7, with one extra frame requested beyond that count. Extraction runs on a new
     * thread at 42 dp and reports back through onFramesUpdated.
     */
    public void loadThumbnails() {
        final int totalDuration = VideoEditDataManager.getInstance().sumTrimmedDurations();
        final int thumbCount = totalDuration / 1000;
        musicClipGroup.setThumbnailCount(Math.min(thumbCount, 60));
        new Thread(() -> VideoFrameExtractor.extractFixedStepFrames(
                VideoEditDataManager.getInstance().getItemPaths(),
                VideoEditDataManager.getInstance().getClipTimes(),
                VideoEditDataManager.getInstance().sumTrimmedDurations(),
                Math.min(thumbCount, 60) + 1,
                DensityUtils.dpToPx(getContext(), 42),
                VideoMusicAddFragment.this)).start();
    }

    /**
     * Back always goes through cancelCrop and is always consumed.
     */
    @Override
    protected boolean handleBackPressed() {
        cancelCrop();
        return true;
    }

    /**
     * Stops playback and cursor polling while a handle is dragged; onDragEnd restarts them.
     */
    @Override
    public void onDragBegin() {
        if (previewMusicService.isPlaying()) {
            previewMusicService.pause();
        }
        cursorHandler.removeMessages(6);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscriptions cover the whole
        // fragment lifetime, not just the view's.
        EventBusHelper.register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicSourceUpdateEvent(StartupLauncher event) {
        // updateAddButton returns early if the view has not been built yet.
        updateAddButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending cursor ticks so that the loop does not run after destruction.
        if (cursorHandler != null) {
            cursorHandler.removeCallbacksAndMessages(null);
        }

        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoDurationChange(RefreshEvent event) {
        final int totalDuration = VideoEditDataManager.getInstance().sumTrimmedDurations();
        if (musicClipGroup != null) {
            refreshClipView();
            musicClipGroup.initMaxDuration();
            if (getPlayerFragment().getMusicEditList().getClips().size() > 0) {
                musicClipGroup.setMusics(getPlayerFragment().getMusicEditList().getClips());
            }
        }

    }

    /**
     * Unlike the duration handler, this also creates the cursor handler again and resets the
     * timeline to position 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClipSpeedChangeEvent(EditShareSource event) {
        // 裁切倍率更改
        refreshClipView();
        initCursorHandler();
        musicClipGroup.initMaxDuration();
        musicClipGroup.setCurrentPosition(0);
        if (getPlayerFragment().getMusicEditList().getClips().size() > 0) {
            musicClipGroup.setMusics(getPlayerFragment().getMusicEditList().getClips());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views must exist before restoreState uses them.
        rootView = inflater.inflate(R.layout.kb, container, false);
        initViews();
        restoreState(savedInstanceState);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Hides this fragment instead of removing it, with a commit that allows state loss, then shows
     * the music and top fragments.
     */
    public void closePage(boolean hasSave) {
        //隐藏当前fragment
        getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
        ((VideoEditActivity) getActivity()).startFragment(VideoEditMusicFragment.class, null);
        ((VideoEditActivity) getActivity()).startFragment(VideoEditTopFragment.class, null);

        // The clip-changed event carries the save flag to its subscribers.
        EventBusHelper.post(new MusicClipChangedEvent(0, -1, hasSave));
    }


}
