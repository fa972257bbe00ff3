/*
 * Runs the editor's timeline strip: a thumbnail bar, two synchronized seek bars (the
 * SeekBarThumbSwitcher wrapper and a TrimSeekBar), a magic-paint track, a glitch track and a
 * play/pause icon. When the user drags either bar, the bar value is converted with convertEndTime
 * and sent to the player fragment through seekToPosition, while the other bar and the sticker,
 * text and collage panels get the same progress value. Player callbacks such as onBufferingUpdate
 * go the other way, through TrimHelper, to turn a player position into bar progress. onCreateView
 * must run before onActivityCreated and onViewCreated, because initControls and setupThumbnails
 * use the views and the activity it caches. The pollTimer is shared by seekToLastIcon,
 * resetToLastIcon and cancelPollingAndStop, and it replays the last added paint in a loop.
 */
package com.video.master.function.edit.fragment;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.video.master.application.WorkerThreads;
import com.video.master.application.WowApplication;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.data.TrimInfo;
import com.video.master.function.edit.glitch.GlitchManager;
import com.video.master.function.edit.magic.MagicViewManager;
import com.video.master.function.edit.music.view.GlitchSeekView;
import com.video.master.function.edit.music.view.MagicPaintSeekView;
import com.video.master.function.edit.music.view.ShadowImageView;
import com.video.master.function.edit.music.view.VideoThumbnailBarBg;
import com.video.master.function.edit.player.NoOpMediaPlayerListener;
import com.video.master.function.edit.trim.SeekBarThumbSwitcher;
import com.video.master.function.edit.trim.TrimHelper;
import com.video.master.function.edit.trim.TrimSeekBar;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.VideoFrameExtractor;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements TouchInterceptor so that, after onActivityCreated registers it with
 * setTopTouchListener, the activity hands raw touch events to handleTouchEvent.
 */
public class VideoEditProgressFragment extends VideoEditBaseFragment implements VideoEditActivity.TouchInterceptor {

    /**
     * Built around rootView in onCreateView; its progress is kept equal to trimSeekBar's by every
     * seek path below.
     */
    private SeekBarThumbSwitcher thumbSwitcher;
    private VideoThumbnailBarBg thumbnailBar;

    private View separatorView;
    private ViewGroup iconContainer;
    /**
     * Its animation state decides whether handleTouchEvent forwards touches and whether the
     * seekToLastIcon loop keeps running.
     */
    MagicPaintSeekView magicPaintView;
    private TrimSeekBar trimSeekBar;
    private GlitchSeekView glitchSeekView;

    private View rootView;
    /**
     * Cached in onCreateView; the polling task needs it to post back to the UI thread, and
     * setupThumbnails uses it as a guard.
     */
    VideoEditActivity activity;
    /**
     * A cancelled java.util.Timer cannot schedule again, so seekToLastIcon replaces this instance
     * each time it starts a new poll.
     */
    Timer pollTimer = new Timer();
    /**
     * Set by onPlayStarted while the magic panel is visible; the polling task reads it to restart
     * the loop at once, and seekToLastIcon clears it before each schedule.
     */
    boolean seekForced;
    private TrimHelper trimHelper;
    /**
     * Holds the last value passed to applyLayoutMode; it starts true.
     */
    private boolean progressVisible = true;
    /**
     * Set by a forwarded ACTION_DOWN and cleared by any ACTION_UP, so later move events are
     * forwarded too, but only while they stay inside the hit area.
     */
    private boolean touchInProgress = false;

    /**
     * Static, with a weak reference, so the extraction thread holds no strong reference to the
     * fragment.
     */
    private static class ThumbnailCallback implements VideoFrameExtractor.FrameCallback {

        private WeakReference<VideoEditProgressFragment> fragmentRef;

        ThumbnailCallback(WeakReference<VideoEditProgressFragment> fragmentRef) {
            this.fragmentRef = fragmentRef;
        }

        @Override
        public void onFramesUpdated(final List<Bitmap> bitmaps) {
            // Frames arrive on the extraction thread, so the view update is posted to the main
            // thread; if the fragment has already been collected, the frames are dropped.
            WorkerThreads.runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (fragmentRef.get() != null) {
                        fragmentRef.get().setThumbnails(bitmaps);
                    }
                }
            });
        }
    }

    /**
     * Rounds the quotient up. For example, 1000 and 120 give 8.33, so the result is 9. With b of 0
     * the float quotient is infinite and the int cast yields Integer.MAX_VALUE, or 0 via NaN when
     * a is also 0.
     */
    private int ceilDivide(int a, int b) {
        float f = (float)a / (float)b;
        return (int)Math.ceil(f);
    }

    /**
     * Wires durations and listeners onto the views found in onCreateView; it is called from
     * onActivityCreated.
     */
    private void initControls() {

        // Both tracks span the total trimmed duration, the same total the seek bars use as their
        // maximum.
        magicPaintView.setVideoDuration(VideoEditDataManager.getInstance().sumTrimmedDurations());

        glitchSeekView.setVideoDuration(VideoEditDataManager.getInstance().sumTrimmedDurations());

        // The icon toggles playback; for each direction, the first visible panel in text, sticker,
        // magic, collage order picks which event is reported.
        iconContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getPlayerFragment().isPlayerPlaying()) {

                    getPlayerFragment().pausePlayerAndTimer();

                    if (getEditController().getTextDetailFragment().isVisible()) {
                        EditEventReporter.reportTextPause();
                    } else if (getEditController().getStickerDetailFragment().isVisible()) {
                        EditEventReporter.reportStickerPause();
                    } else if (getEditController().getMagicViewFragment().isVisible()) {
                        EditEventReporter.reportMagicPause(false);
                    } else if (getEditController().getCollageTimePanelFragment().isVisible()) {
                        EditEventReporter.reportStickerPause();
                    }

                } else {

                    // Any exception from resuming or from clearing the mirrored flag is only
                    // printed, and the event reporting below still runs.
                    try {
                        getPlayerFragment().resumePlayback();
                        MagicViewManager.getInstance().setMirrored(false);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                    if (getEditController().getTextDetailFragment().isVisible()) {
                        EditEventReporter.reportTextPlay();
                    } else if (getEditController().getStickerDetailFragment().isVisible()) {
                        EditEventReporter.reportStickerPlay();
                    } else if (getEditController().getMagicViewFragment().isVisible()) {
                        EditEventReporter.reportMagicPlay(false, false);
                    } else if (getEditController().getCollageTimePanelFragment().isVisible()) {
                        EditEventReporter.reportStickerPlay();
                    }

                }

                // Runs after either branch: the text adapter is paused, stickers are cleared and
                // collage clips are deselected.
                getEditController().getTextDetailFragment().pauseAdapter();
                getEditController().getStickerDetailFragment().clearStickers();
                getEditController().getCollageTimePanelFragment().deselectAllClips();

                getEditController().getTextDetailFragment().pauseAdapter();
                getEditController().getStickerDetailFragment().clearStickers();
                getEditController().getCollageTimePanelFragment().deselectAllClips();

            }
        });

        // The first clip's end is its speed times its media duration; for example, speed 0.5 on a
        // 10000 ms clip gives 5000. onActivityCreated later widens this range to the sum of all
        // scaled clip durations.
        EditMediaItem currentItem = getPlayerFragment().getFirstClip();
        int itemEndTime = (int)(currentItem.getTrimInfo().getSpeed()
                *currentItem.getMediaInfo().getDuration());
        thumbSwitcher.setMaxProgress(VideoEditDataManager.getInstance().sumTrimmedDurations());
        thumbSwitcher.setRange(0, itemEndTime);
        // User drags here call seekToPosition with updateBar true, so trimSeekBar is moved to
        // match this bar.
        thumbSwitcher.setExternalListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    int convertedProgress = convertEndTime(progress);
                    seekToPosition(convertedProgress, progress, true);
                    getEditController().getStickerDetailFragment().updateProgress(progress);
                    getEditController().getTextDetailFragment().updateProgress(progress);
                    getEditController().getCollageTimePanelFragment().updateProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Tells the player fragment a touch seek has begun and clears its play-after-seek
                // flag; playback is not paused here, unlike in the trim bar listener.
                getPlayerFragment().startTouchSeek();
                getPlayerFragment().setPlayAfterSeek(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // On release, the player finishes its touch seek first, then a final seek is made
                // to the settled progress.
                int progress = seekBar.getProgress();

                int convertedProgress = convertEndTime(progress);

                getPlayerFragment().finishTouchSeek();

                EditEventReporter.reportSeekbarMove();

                seekToPosition(convertedProgress, seekBar.getProgress(), true);

                getEditController().getStickerDetailFragment().updateProgress(progress);
                getEditController().getTextDetailFragment().updateProgress(progress);
                getEditController().getCollageTimePanelFragment().updateProgress(progress);
            }
        });

        // The max and the trim range both start at the full trimmed duration; setProgressRange can
        // narrow the range later.
        trimSeekBar.setMax(VideoEditDataManager.getInstance().sumTrimmedDurations());
        trimSeekBar.setTrimRange(0, VideoEditDataManager.getInstance().sumTrimmedDurations());

        // Drags on this bar pass updateBar false, so seekToPosition moves thumbSwitcher instead of
        // this bar, and the mirrored flag is cleared before each seek.
        trimSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    int convertedProgress = convertEndTime((progress));
                    MagicViewManager.getInstance().setMirrored(false);
                    seekToPosition(convertedProgress, progress, false);
                    getEditController().getStickerDetailFragment().updateProgress(progress);
                    getEditController().getTextDetailFragment().updateProgress(progress);
                    getEditController().getCollageTimePanelFragment().updateProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback is paused before the touch seek starts, and the start event is reported
                // for the first visible panel in magic, sticker, text, collage order.
                getPlayerFragment().pausePlayerAndTimer();
                getPlayerFragment().startTouchSeek();
                getPlayerFragment().setPlayAfterSeek(false);

                if (getEditController().getMagicViewFragment().isVisible()) {
                    EditEventReporter.reportMagicSeekbarMove();
                } else if (getEditController().getStickerDetailFragment().isVisible()) {
                    EditEventReporter.reportStickerSeekbarMove();
                } else if (getEditController().getTextDetailFragment().isVisible()) {
                    EditEventReporter.reportTextSeekbarMove();
                } else if (getEditController().getCollageTimePanelFragment().isVisible()) {
                    EditEventReporter.reportStickerSeekbarMove();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Unlike the thumbSwitcher release, the final seek and panel updates happen before
                // finishTouchSeek.
                int progress = seekBar.getProgress();
                int convertedProgress = convertEndTime(progress);
                seekToPosition(convertedProgress, progress, false);
                getEditController().getStickerDetailFragment().updateProgress(progress);
                getEditController().getTextDetailFragment().updateProgress(progress);
                getEditController().getCollageTimePanelFragment().updateProgress(progress);

                getPlayerFragment().finishTouchSeek();
            }
        });

        // Below Lollipop the bar's padding is cleared to zero.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            trimSeekBar.setPadding(0, 0, 0, 0);
        }
    }

    public void setThumbnails(List<Bitmap> bitmaps) {
        thumbnailBar.setThumbnailBitmap(bitmaps);
    }

    public void saveGlitchState() {
        glitchSeekView.saveState();
    }

    public void reportPaintsSaved() {
        if (magicPaintView.hasVisiblePaint()) {
            EditEventReporter.reportMagicSaved(magicPaintView.getAllAddedPaintNameAndNum(),
                    magicPaintView.getAllAddedPaintIdAndNum());
        }
    }

    /**
     * seekTo is a player time and progress is a bar value. updateBar picks which bar receives
     * progress: true moves trimSeekBar, false moves thumbSwitcher. The stop listener is added
     * before seeking so it is already registered when the player reports onStopped; with no player
     * fragment, only the bar moves.
     */
    public void seekToPosition(final int seekTo, final int progress, boolean updateBar) {
        if (updateBar) {
            trimSeekBar.setProgress(progress);
        } else {
            thumbSwitcher.setCurrentProgress(progress);
        }
        if (getPlayerFragment() != null) {
            getPlayerFragment().addPlayerListener(new NoOpMediaPlayerListener() {
                @Override
                public void onStopped() {
                    // Removing itself makes the listener one-shot, so repeated seeks don't pile up
                    // listeners that each reapply alpha.
                    getPlayerFragment().removePlayerListener(this);
                    MagicViewManager.getInstance().applyAlpha(progress);
                }
            });
            if (DebugLog.enabled) {
                DebugLog.verbose("TimeManager_seekCompleteBySb", "seekTo:" + seekTo);
            }
            getPlayerFragment().seekTo(seekTo);
        }
    }

    /**
     * Takes a player position, lets TrimHelper turn it into bar progress for both bars and the
     * panels, then seeks the player with the unconverted position.
     */
    public void seekToFrame(int seekTo) {
        trimHelper.updatePosition(seekTo);
        int realProgress = trimHelper.getProgress();
        thumbSwitcher.setCurrentProgress(realProgress);
        trimSeekBar.setProgress(realProgress);

        getEditController().getStickerDetailFragment().updateProgress(realProgress);
        getEditController().getTextDetailFragment().updateProgress(realProgress);
        getEditController().getCollageTimePanelFragment().updateProgress(realProgress);

        getPlayerFragment().seekTo(seekTo);
    }

    /**
     * The reverse of seekToFrame: a bar progress comes in, is shown on both bars and the panels,
     * and only the player seek goes through convertEndTime.
     */
    public void syncProgress(int progress) {
        thumbSwitcher.setCurrentProgress(progress);
        trimSeekBar.setProgress(progress);

        getEditController().getStickerDetailFragment().updateProgress(progress);
        getEditController().getTextDetailFragment().updateProgress(progress);
        getEditController().getCollageTimePanelFragment().updateProgress(progress);

        getPlayerFragment().seekTo(convertEndTime(progress));
    }

    /**
     * Keeps both bars on the same selectable range; onActivityCreated calls it with 0 and the
     * summed scaled durations.
     */
    public void setProgressRange(int start, int end) {
        thumbSwitcher.setRange(start, end);
        trimSeekBar.setTrimRange(start, end);
    }

    /**
     * Turns seeking through both bars on or off; a disabled trim bar also ignores the touches
     * handleTouchEvent forwards to it.
     */
    public void setSeekEnabled(boolean enabled) {
        trimSeekBar.setEnabled(enabled);
        rootView.findViewById(R.id.tc).setEnabled(enabled);
    }

    /**
     * INVISIBLE keeps the strip's layout space, and it also makes handleTouchEvent stop forwarding
     * touches.
     */
    public void setControlsVisible(boolean visible) {
        if (visible)
            rootView.setVisibility(View.VISIBLE);
        else
            rootView.setVisibility(View.INVISIBLE);
    }

    /**
     * Paired with hideMasks. Child 0 of iconContainer must be a ShadowImageView, or the cast
     * throws ClassCastException.
     */
    public void showMasks() {
        magicPaintView.showMask();
        trimSeekBar.dimThumb();
        ShadowImageView pauseIcon = (ShadowImageView) iconContainer.getChildAt(0);
        pauseIcon.showShadow();
    }

    /**
     * Places the current glitch record at the player's current time, truncated to int.
     */
    public void addGlitchAtPosition() {
        glitchSeekView.addGlitch((int)getPlayerFragment().getPlayerTimeMs(), GlitchManager.instance.getCurRecord().getGlitch());
    }

    /**
     * Blinking is stopped before the paint is added at the player's current time, truncated to
     * int.
     */
    public void addPaintAtPosition() {
        magicPaintView.stopBlink();
        magicPaintView.addPaint((int)getPlayerFragment().getPlayerTimeMs(), getEditController()
                .getMagicViewFragment().getSelectedMagic());
    }

    /**
     * Sets the same drawable used by onCompletion, onPause and onHiddenChanged.
     */
    public void showPlayIcon() {
        ((ImageView)iconContainer.getChildAt(0)).setImageResource(R.drawable.a8b);
    }

    @Override
    public boolean handleTouchEvent(MotionEvent ev) {

        // While the magic paint animation runs, touches are not consumed and pass on.
        if (getProgressFragment().isMagicAnimating()) {
            return false;
        }

        // A null rootView passes this check; only a view that exists and is hidden blocks
        // forwarding.
        if (rootView != null && rootView.getVisibility() != View.VISIBLE) {
            return false;
        }

        // Forward touches near the trim bar to it, mapped onto the bar's vertical center
        Rect trimRect = new Rect();
        // The hit area spans the bar's x range and extends half its height above and below it. For
        // example, a global rect with top 1000 and bottom 1040 (height 40) accepts raw Y from 980
        // to 1060.
        trimSeekBar.getGlobalVisibleRect(trimRect);
        if (ev.getRawX() >= trimSeekBar.getX() && ev.getRawX() <= trimSeekBar.getX() + trimSeekBar.getWidth()
                && ev.getRawY() >= trimRect.top-trimRect.height()/2
                && ev.getRawY() <= trimRect.bottom+trimRect.height()/2
                && (ev.getAction() == MotionEvent.ACTION_DOWN || touchInProgress)) {
            // The event is rebuilt with y at the rect's vertical center (1020 in that example) and
            // x measured from the rect's left edge, so a finger slightly off the bar still drags
            // it.
            float y = trimRect.top + trimRect.height()/2.0f;
            float x = ev.getRawX() - trimRect.left;
            MotionEvent adaptedEv = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(),
                    ev.getAction(), x, y, ev.getMetaState());
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                touchInProgress = true;
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                touchInProgress = false;
            }
            // The bar's own touch result is returned, so the activity knows whether the event was
            // consumed.
            return trimSeekBar.onTouchEvent(adaptedEv);
        } else {
            // An ACTION_UP outside the area also ends tracking, so a drag that leaves the area
            // does not keep forwarding into the next gesture.
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                touchInProgress = false;
            }
            return false;
        }
    }

    public void hideMasks() {
        magicPaintView.hideMask();
        trimSeekBar.resetThumbAlpha();
        ShadowImageView pauseIcon = (ShadowImageView) iconContainer.getChildAt(0);
        pauseIcon.hideShadow();
    }

    /**
     * showProgress swaps the thumb controls against the separator and switches the strip between
     * the qy/qz and qw/qq height and margin dimensions. Track visibility and thumbnail margins
     * then follow the first matching branch: magic panel visible, glitch panel visible, or
     * neither.
     */
    public void applyLayoutMode(boolean showProgress) {

        progressVisible = showProgress;

        thumbSwitcher.setControlsVisibility(showProgress ? View.VISIBLE : View.INVISIBLE);

        separatorView.setVisibility(showProgress ? View.INVISIBLE : View.VISIBLE);

        if (showProgress) {
            // The cast assumes the strip's parent supplies margin layout params.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)rootView.getLayoutParams();
            params.height = (int)getActivity().getResources().getDimension(R.dimen.qy);
            params.bottomMargin = (int)getActivity().getResources().getDimension(R.dimen.qz);
            params.topMargin = 0;
            rootView.setLayoutParams(params);
        } else {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)rootView.getLayoutParams();
            params.height = (int)getActivity().getResources().getDimension(R.dimen.qw);
            params.topMargin = (int)getActivity().getResources().getDimension(R.dimen.qq);
            params.bottomMargin = 0;
            rootView.setLayoutParams(params);
        }

        if (getEditController().getMagicViewFragment().isVisible()) {

            magicPaintView.setVisibility(View.VISIBLE);
            glitchSeekView.setVisibility(View.INVISIBLE);
            iconContainer.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)thumbnailBar.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            // Passing 0 as the rule subject removes ALIGN_PARENT_START from the thumbnail bar.
            params.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
            thumbnailBar.setLayoutParams(params);

        } else if (getEditController().getGlitchFragment().isVisible()) {

            glitchSeekView.setVisibility(View.VISIBLE);
            magicPaintView.setVisibility(View.INVISIBLE);
            iconContainer.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)thumbnailBar.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
            thumbnailBar.setLayoutParams(params);

        } else if (getEditController().getGlitchFragment().isVisible()) {

            glitchSeekView.setVisibility(View.VISIBLE);
            magicPaintView.setVisibility(View.INVISIBLE);
            iconContainer.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)thumbnailBar.getLayoutParams();
            params.setMargins(DensityUtils.dpToPx(WowApplication.getApp(), 13.0f),
                    0, DensityUtils.dpToPx(WowApplication.getApp(), 13.0f), 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
            thumbnailBar.setLayoutParams(params);

        } else {

            // With neither panel visible, both tracks are hidden, the icon stays shown and the
            // thumbnail bar has no margins.
            magicPaintView.setVisibility(View.INVISIBLE);
            glitchSeekView.setVisibility(View.INVISIBLE);
            iconContainer.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)thumbnailBar.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
            thumbnailBar.setLayoutParams(params);

        }
    }

    /**
     * Passes its argument to TrimHelper.updatePosition and fans out the resulting progress: both
     * bars, magic alpha, the last paint while reversed, the three panels, and the last glitch's
     * end while glitch is enabled.
     */
    @Override
    public void onBufferingUpdate(int percent) {
        trimHelper.updatePosition(percent);
        int realProgress = trimHelper.getProgress();
        thumbSwitcher.setCurrentProgress(realProgress);
        trimSeekBar.setProgress(realProgress);
        MagicViewManager.getInstance().applyAlpha(realProgress);

        if (MagicViewManager.getInstance().isReversed()) {
            magicPaintView.extendLastPaint(realProgress);
        }

        getEditController().getStickerDetailFragment().updateProgress(realProgress);
        getEditController().getTextDetailFragment().updateProgress(realProgress);
        getEditController().getCollageTimePanelFragment().updateProgress(realProgress);

        if (GlitchManager.instance.isEnabled()) {
            glitchSeekView.updateLastEnd(realProgress);
        }
    }

    /**
     * At the end of playback, the icon is reset and a just-added glitch has its overlaps merged.
     */
    @Override
    public void onCompletion() {
        super.onCompletion();
        ((ImageView)iconContainer.getChildAt(0)).setImageResource(R.drawable.a8b);
        if (glitchSeekView.isJustAdded()) {
            glitchSeekView.mergeOverlaps();
        }
    }

    /**
     * Loops playback over the last added paint: it seeks to the paint's start and, once the player
     * reports onStopped, resumes playback and polls every 16 ms. When the end is reached, the poll
     * calls this method again on the UI thread. resetToLastIcon or cancelPollingAndStop ends the
     * loop.
     */
    public void seekToLastIcon() {

        ShadowImageView pauseIcon = (ShadowImageView) iconContainer.getChildAt(0);
        pauseIcon.showShadow();

        final int lastPaintStartPos = magicPaintView.getLastIconStartPosition();
        final int lastPaintEndPos = magicPaintView.getLastIconEndPosition();

        getPlayerFragment().addPlayerListener(new NoOpMediaPlayerListener() {
            @Override
            public void onStopped() {
                getPlayerFragment().removePlayerListener(this);

                // If the paint animation stopped while the seek was pending, the loop ends here
                // without resuming playback.
                if (!magicPaintView.isAnimating()) {
                    return;
                }

                // The previous poll is cancelled so that only one task runs; it is then replaced,
                // because a cancelled Timer cannot schedule again.
                if (pollTimer != null) {
                    pollTimer.cancel();
                    pollTimer.purge();
                }

                pollTimer = new Timer();
                // Polls playback and loops back once the last paint's end is reached
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {

                        // Once the fragment has lost its player or controller, the poll stops
                        // itself.
                        if (getPlayerFragment() == null || getEditController() == null) {
                            pollTimer.cancel();
                            pollTimer.purge();
                            return;
                        }

                        // The value getCurrentClipIndex returns is compared against paint
                        // positions here.
                        int trackRealPosition = (int)getPlayerFragment().getCurrentClipIndex();
                        // Triggers 10 units before the paint's end; for example, with an end of
                        // 5000 the loop restarts once the value reaches 4990, or on the next tick
                        // if seekForced is set.
                        if ((trackRealPosition >= lastPaintEndPos - 10 || seekForced)
                                && magicPaintView.isAnimating()) {
                            pollTimer.cancel();
                            pollTimer.purge();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    seekToLastIcon();
                                }
                            });
                        }
                    }
                };
                // Cleared before scheduling so an earlier flag does not restart the new loop.
                // resumePlayback can set it again through onPlayStarted while the magic panel is
                // visible.
                seekForced = false;
                pollTimer.schedule(timerTask, 0, 16);
                MagicViewManager.getInstance().setMirrored(false);
                getPlayerFragment().resumePlayback();
            }
        });
        // When the player already reports the start position, the seek targets 10 past it; for
        // example, a start of 2000 seeks to the converted value of 2010.
        if (getPlayerFragment().getCurrentClipIndex() == lastPaintStartPos) {
            getPlayerFragment().seekTo(convertEndTime(lastPaintStartPos + 10));
        } else {
            getPlayerFragment().seekTo(convertEndTime(lastPaintStartPos));
        }
        // Only the last view is shown at the start's alpha. syncProgress then moves both bars and
        // the panels and seeks again to the converted start.
        MagicViewManager.getInstance().applyAlpha(lastPaintStartPos);
        MagicViewManager.getInstance().setMirrored(false);
        MagicViewManager.getInstance().showLastViewOnly();
        syncProgress(lastPaintStartPos);
    }

    /**
     * Ends the loop: the shadow and blink are stopped, all views are shown, the timer is
     * cancelled, and the player is sent to the last paint's end, where the bars are updated once
     * it stops.
     */
    public void resetToLastIcon() {

        ShadowImageView pauseIcon = (ShadowImageView) iconContainer.getChildAt(0);
        pauseIcon.hideShadow();
        magicPaintView.stopBlink();
        MagicViewManager.getInstance().showAllViews();

        final int lastPaintEndPos = magicPaintView.getLastIconEndPosition();

        // The timer is cancelled but not replaced; seekToLastIcon creates a fresh one before it
        // schedules again.
        pollTimer.cancel();
        pollTimer.purge();
        getPlayerFragment().addPlayerListener(new NoOpMediaPlayerListener() {
            @Override
            public void onStopped() {
                getPlayerFragment().pausePlayerAndTimer();
                trimHelper.updatePosition(lastPaintEndPos);
                MagicViewManager.getInstance().applyAlpha(trimHelper.getProgress());
                MagicViewManager.getInstance().setMirrored(false);
                trimSeekBar.setProgress(trimHelper.getProgress());
                thumbSwitcher.setCurrentProgress(trimHelper.getProgress());
                getPlayerFragment().removePlayerListener(this);

                // If the last paint ends at or beyond the total trimmed duration (for example,
                // 8000 of 8000), playback is finished through the player's onCompletion.
                if (lastPaintEndPos >= VideoEditDataManager.getInstance().sumTrimmedDurations()) {
                    getPlayerFragment().onCompletion();
                }

                getPlayerFragment().removePlayerListener(this);
            }
        });

        getPlayerFragment().seekTo(convertEndTime(lastPaintEndPos));
    }

    public void setThumbVisible(boolean visible) {
        if (visible) {
            thumbSwitcher.setControlsVisibility(View.VISIBLE);
        } else {
            thumbSwitcher.setControlsVisibility(View.INVISIBLE);
        }
    }

    /**
     * initControls first sets a range covering only the first clip, and the loop below overwrites
     * it. For example, scaled durations of 3000 and 4500 give a range of 0 to 7500.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initControls();
        activity.setTopTouchListener(this);
        int total = 0;
        for (TrimInfo item : VideoEditDataManager.getInstance().getClipTimes()) {
            total += item.getScaledDuration();
        }
        this.setProgressRange(0, total);
        showPauseIcon();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Every view field and trimHelper is assigned here; later lifecycle methods and public
        // calls depend on them being non-null.
        rootView = inflater.inflate(R.layout.ek, container, false);

        thumbSwitcher = new SeekBarThumbSwitcher(rootView);

        separatorView = rootView.findViewById(R.id.td);
        iconContainer = rootView.findViewById(R.id.m_);

        thumbnailBar = rootView.findViewById(R.id.a4h);
        magicPaintView = rootView.findViewById(R.id.a4g);

        trimSeekBar = rootView.findViewById(R.id.aox);

        glitchSeekView = rootView.findViewById(R.id.v4);

        activity = (VideoEditActivity)getActivity();

        trimHelper = new TrimHelper(getPlayerFragment());

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // trimHelper is released when the fragment is destroyed.
        trimHelper.release();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the icon is reset and playback is paused.
        if (!hidden) {
            ((ImageView)iconContainer.getChildAt(0)).setImageResource(R.drawable.a8b);
            getPlayerFragment().pausePlayerAndTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ((ImageView)iconContainer.getChildAt(0)).setImageResource(R.drawable.a8b);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ImageView)iconContainer.getChildAt(0)).setImageResource(R.drawable.a8n);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so setupThumbnails finds its views and the cached activity.
        setupThumbnails();
    }

    /**
     * Stops the loop from seekToLastIcon without seeking; a later seekToLastIcon creates a new
     * timer.
     */
    public void cancelPollingAndStop() {
        magicPaintView.stopBlink();
        pollTimer.cancel();
        pollTimer.purge();
        ShadowImageView pauseIcon = (ShadowImageView) iconContainer.getChildAt(0);
        pauseIcon.hideShadow();
    }

    public void restoreGlitchState() {
        glitchSeekView.restoreSaved();
    }

    public GlitchSeekView getGlitchSeekView() {
        return glitchSeekView;
    }

    public MagicPaintSeekView getMagicPaintView() {
        return magicPaintView;
    }

    public TrimHelper getTrimHelper() {
        return trimHelper;
    }

    @Override
    public void onPlayStarted() {
        super.onPlayStarted();
        // With the magic panel visible, playback starts mirrored and sets seekForced, so a running
        // poll restarts the paint loop on its next tick.
        if (getEditController().getMagicViewFragment().isVisible()) {
            MagicViewManager.getInstance().setMirrored(true);
            MagicViewManager.getInstance().refreshViews();
            seekForced = true;
        }
        if (isVisible() && !isProgressVisible()) {
            ((ImageView)iconContainer.getChildAt(0)).setImageResource(R.drawable.a8b);
        }
    }

    public void setupThumbnails() {
        if (activity != null && getPlayerFragment() != null) {
            // Posted so the bar has been measured. The count assumes square thumbnails whose side
            // is the bar's height, for example 1000 by 120 giving 9. Frames are extracted on a new
            // thread and come back through ThumbnailCallback on the main thread.
            thumbnailBar.post(new Runnable() {
                @Override
                public void run() {
                    final int count = ceilDivide(thumbnailBar.getWidth(),
                            thumbnailBar.getHeight());
                    thumbnailBar.setThumbnailCount(count);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            VideoFrameExtractor.extractFixedStepFrames(VideoEditDataManager
                                            .getInstance().getItemPaths(),
                                    VideoEditDataManager.getInstance().getClipTimes(),
                                    VideoEditDataManager.getInstance().sumTrimmedDurations(), count,
                                    thumbnailBar.getHeight(),
                                    new ThumbnailCallback(new WeakReference<>(VideoEditProgressFragment.this)));
                        }
                    }).start();
                }
            });
            // These range and max updates run at once, before the posted measurement and frame
            // extraction.
            magicPaintView.layoutPaints(0, VideoEditDataManager.getInstance().sumTrimmedDurations());
            glitchSeekView.setRange(0, VideoEditDataManager.getInstance().sumTrimmedDurations());
            thumbSwitcher.setMaxProgress(VideoEditDataManager.getInstance().sumTrimmedDurations());
            trimSeekBar.setMax(VideoEditDataManager.getInstance().sumTrimmedDurations());
        }
    }

    public boolean isMagicAnimating() {
        return magicPaintView.isAnimating();
    }

    @Override
    public void onStopped() {
        super.onStopped();
    }

    /**
     * True while the user drags the progress bar.
     */
    public boolean isSeeking() {
        // Only touches routed through handleTouchEvent change this flag; drags delivered to the
        // bars directly leave it as it is.
        return touchInProgress;
    }

    public boolean isProgressVisible() {
        return progressVisible;
    }

    public void reportAndClearPaints() {
        // With no paints added, "0" and "0" are reported; in both cases blinking then stops and
        // the item count is reset.
        if (magicPaintView.getTotalAddedNum() != 0) {
            EditEventReporter.reportMagicSaveByMode(magicPaintView.getAllAddedPaintNameAndNum(),
                    magicPaintView.getAllAddedPaintIdAndNum(), false);
        } else {
            EditEventReporter.reportMagicSaveByMode("0", "0", false);
        }
        magicPaintView.stopBlink();
        magicPaintView.resetItemCount();
    }

    /**
     * Sets the same drawable that onResume sets.
     */
    public void showPauseIcon() {
        ((ImageView)iconContainer.getChildAt(0)).setImageResource(R.drawable.a8n);
    }
}
