/*
 * Shows a panel for setting how long image clips last in the edit timeline. When the panel
 * appears, loadDuration reads the selected clip's end time and the durations of the clips before
 * it, places the seek bar, and makes the player loop that one clip in edit mode. Seek bar moves
 * write a new end time into the selected item and the player, and the checkbox extends the value
 * to every image item. Hiding the panel runs applyChanges, which pushes the new total length to
 * the progress, text, emoji and collage fragments and restores normal playback. The close button
 * and back press report usage through updateFunctionState before hiding.
 */
package com.video.master.function.edit.duration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import app.launch.RefreshEvent;

import com.video.master.application.EventBusHelper;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.WowFunction;
import com.video.master.function.WowFunctionManager;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.FunctionUsingManager;
import com.video.master.function.edit.clip.ClipFlag;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.data.ImageInfo;
import com.video.master.function.edit.data.TrimInfo;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.magic.MagicViewManager;
import com.video.master.ui.DiscreteSeekBar;
import com.video.master.ui.DiscreteSeekBarSurround;
import com.zalmevik.video.master.R;

import java.util.List;

public class VideoEditDurationFragment
        extends VideoEditBaseFragment {
    private AppCompatCheckBox checkBox;
    private View closeButton;
    private DiscreteSeekBarSurround seekBarSurround;

    /**
     * Sum of the durations of all clips before the selected one, in milliseconds; it is where the
     * selected clip starts on the timeline.
     */
    private int precedingDuration;
    /**
     * The selected edit item, whose trim end time the seek bar callback rewrites on every move.
     */
    private EditMediaItem segment;
    /**
     * Player position minus precedingDuration, used to seek back to that position when nothing
     * was changed.
     */
    private int remainingDuration;
    /**
     * Trim offset of the first clip in microseconds; it is 0 whenever a clip other than the first
     * is loaded.
     */
    private int firstClipOffset;
    /**
     * Chosen clip length in microseconds without the first clip's trim offset, for example
     * 3,000,000 for a three second image.
     */
    private long durationMicros;
    private View rootView;
    /**
     * Dirty flags: applyChanges rewrites the timeline only when at least one is set, and clears
     * both afterwards.
     */
    private boolean checkboxChecked, seekBarChanged;

    /**
     * Commits the edit when the panel is hidden; the player and timeline updates run only if the
     * seek bar or checkbox changed something.
     */
    private void applyChanges() {
        if (seekBarChanged || checkboxChecked) {
            // With the checkbox on, every ImageInfo item gets the same length, not just the
            // selected one.
            if (checkBox.isChecked()) {
                List<EditMediaItem> segments = VideoEditDataManager.getInstance().getEditItems();
                for (int index = 0; index < segments.size(); index++) {
                    if (segments.get(index).getMediaInfo() instanceof ImageInfo) {
                        segments.get(index).getTrimInfo().setStartTime(0L);
                        if (index == 0) {
                            // The first item's end keeps the trim offset, converted from
                            // milliseconds to microseconds by the factor of 1000, so its visible
                            // length still equals durationMicros.
                            segments.get(index).getTrimInfo().setEndTime(durationMicros + VideoEditDataManager
                                                                                                   .getInstance()
                                                                                                   .getTrimOffset() * 1000);
                        } else {
                            segments.get(index).getTrimInfo().setEndTime(durationMicros);
                        }

                        getPlayerFragment().setPlayerSegment(index,0L,segments.get(index).getTrimInfo().getEndTime(),false);
                        getPlayerFragment().setPlayerSegment(index, 0L, durationMicros, false);

                    }
                }
            } else {
                // With the checkbox off, only the first clip needs its offset re-added; other
                // clips were already written by the seek bar callback.
                if (firstClipOffset != 0) {
                    ((EditMediaItem) VideoEditDataManager.getInstance().getEditItems().get(0)).getTrimInfo().setEndTime(durationMicros + firstClipOffset);
                }
            }
            // The progress range is the new total of all trimmed durations, so it grows or shrinks
            // with the clip.
            getProgressFragment().setProgressRange(0, VideoEditDataManager.getInstance().sumTrimmedDurations());
            // Places the progress just past the start of the selected clip.
            getProgressFragment().syncProgress(this.precedingDuration + 1);
            getProgressFragment().setupThumbnails();

            MagicViewManager.getInstance().applyOpacity(VideoEditDataManager.getInstance().sumTrimmedDurations());

            // The end of the selected clip in milliseconds, for example 5000 + 3,000,000 / 1000 =
            // 8000, decides what the text, emoji and collage overlays show.
            getEditStateHolder().getTextFragment().seekToPosition((int) (this.precedingDuration + durationMicros / 1000L));
            getEditStateHolder().getEmojiFragment().updateWidgetVisibility((int) (this.precedingDuration + durationMicros / 1000L));
            getEditStateHolder().getCollageFragment().updateWidgetVisibility((int) (this.precedingDuration + durationMicros / 1000L));
            getPlayerFragment().setPlayerSegment(VideoEditDataManager.getInstance().getSelectedIndex(), 0L, durationMicros, false);
            // Clearing the flags here keeps a later hide that has no new changes from rewriting
            // the timeline again.
            seekBarChanged = false;
            checkboxChecked = false;
        }
        // Undoes the single-clip loop and edit mode that loadDuration turned on.
        getPlayerFragment().setPlayerLoopSingle(false);
        getPlayerFragment().setEditMode(false);
        getPlayerFragment().setPlayerAutoPlay(true);
        getPlayerFragment().refreshPlayback();
        // Seeks the player back to where it was when the panel opened, adding the first clip's
        // trim offset in milliseconds when the first clip is selected.
        if (firstClipOffset != 0) {
            getPlayerFragment().applyEditParams((seekBarChanged || checkboxChecked) ? precedingDuration : precedingDuration + remainingDuration + firstClipOffset / 1000, false);
        } else {
            getPlayerFragment().applyEditParams((seekBarChanged || checkboxChecked) ? precedingDuration : precedingDuration + remainingDuration, false);
        }


        getProgressFragment().setThumbVisible(true);
        getFragmentManager().beginTransaction().show(getTopFragment()).commitAllowingStateLoss();
        // Unchecking fires the checkbox listener, which clears checkboxChecked and restores the
        // label colour for the next showing.
        checkBox.setChecked(false);
        EventBusHelper.post(new ClipFlag(false));
        EventBusHelper.post(new RefreshEvent());

    }

    /**
     * Finds the panel views and wires the close button, seek bar and checkbox; it must run after
     * rootView is inflated.
     */
    private void initViews() {
        HideOnClickListener hideListener = new HideOnClickListener();
        closeButton = rootView.findViewById(R.id.r3);
        checkBox = rootView.findViewById(R.id.ahj);
        seekBarSurround = rootView.findViewById(R.id.kt);
        closeButton.setOnClickListener(hideListener);
        // A no-op listener on the root makes the panel take every tap on its background.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consume clicks so they do not reach views underneath
            }
        });
        seekBarSurround.getDiscreteSeekBar()
                .setCallBack(new DiscreteSeekBar.OnValueChangeListener() {
                    @Override
                    public void onValueChanged(float value) {
                        segment.getTrimInfo().setStartTime(0L);
                        segment.getTrimInfo().setEndTime((long) (1000 * value * 1000) + firstClipOffset);
                        durationMicros = (long) (1000 * value * 1000);
                        // Updates the player right away so the looping preview shows the new
                        // length before the panel closes.
                        getPlayerFragment().setPlayerSegment(VideoEditDataManager
                                                       .getInstance()
                                                       .getSelectedIndex(), 0L, segment.getTrimInfo().getEndTime(), false);
                        seekBarChanged = true;
                    }
                });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checking captures the current seek bar value, so the length is applied to all
                // images even if the bar was never moved.
                if (isChecked) {
                    durationMicros = (long) (1000 * seekBarSurround.getDiscreteSeekBar().getCurrentValue() * 1000);
                    checkboxChecked = true;
                    ((TextView) rootView.findViewById(R.id.ahi)).setTextColor(getResources().getColor(R.color.lk));
                } else {
                    checkboxChecked = false;
                    ((TextView) rootView.findViewById(R.id.ahi)).setTextColor(getResources().getColor(R.color.cv));
                }
            }
        });
    }

    /**
     * Reports the chosen length in seconds, for example 4,000,000 µs gives "4.0". A value of
     * exactly 3 removes the Dura usage record, and any other value adds one.
     */
    private void updateFunctionState() {
        float value = (float) (durationMicros / 1000F / 1000F);

        EditEventReporter.reportDurationSaved(String.valueOf(value),
                                                checkBox.isChecked());


        if (value != 3F) {
            WowFunctionManager.addUsage(WowFunction.Dura, true);
        } else {
            WowFunctionManager.removeByFunction(WowFunction.Dura);
        }
    }

    /**
     * Reloads the state for whichever clip is selected now; it runs on each showing, so the fields
     * always describe the current selection.
     */
    private void loadDuration() {
        int clipIndex = VideoEditDataManager.getInstance().getSelectedIndex();
        List<TrimInfo> segments = VideoEditDataManager.getInstance().getClipTimes();

        // For clip durations 3000 and 2000 and selected index 2, precedingDuration becomes 5000.
        int preDuration = 0;
        for (int index = 0; index < clipIndex; index++) {
            preDuration += segments.get(index).getDuration();
        }
        this.precedingDuration = preDuration;
        // The player position in milliseconds, the same unit as precedingDuration.
        this.remainingDuration = getPlayerFragment().getPlayerPosition() - this.precedingDuration;
        int selectedIndex = VideoEditDataManager.getInstance().getSelectedIndex();
        this.segment = (EditMediaItem) VideoEditDataManager.getInstance().getEditItems().get(selectedIndex);
        durationMicros = segment.getTrimInfo().getEndTime();
        // the first clip's end time includes the trim offset, which the shown duration leaves out
        if(selectedIndex ==0) {
            // The trim offset is in milliseconds. An offset of 200 gives 200,000 µs, so an end
            // time of 3,200,000 yields a shown duration of 3,000,000.
            firstClipOffset = VideoEditDataManager.getInstance().getTrimOffset() * 1000;
            durationMicros -= firstClipOffset;
        } else {
            firstClipOffset = 0;
        }
        // Passes the duration to the seek bar so it starts at the clip's current length.
        seekBarSurround.getDiscreteSeekBar().setCurrentValue(durationMicros);
        // Loops the selected clip in edit mode so the preview repeats while the user adjusts it;
        // applyChanges turns both off again.
        getPlayerFragment().setPlayerLoopSingle(true);
        getPlayerFragment().setEditMode(true);
    }

    @Override
    protected boolean handleBackPressed() {
        // While visible, back only closes the panel and consumes the event; hiding then runs
        // applyChanges through onHiddenChanged.
        if (isVisible()) {
            getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
            updateFunctionState();
            return true;
        } else {
            return super.handleBackPressed();
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        super.onBufferingUpdate(percent);
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        // Re-enables autoplay so the looping preview keeps going after each pass.
        if (isVisible()) {
            getPlayerFragment().setPlayerAutoPlay(true);
            EditEventReporter.reportDurationPause();
        }
    }

    @Override
    @Nullable
    public Animation onCreateAnimation(final int transit,
                                       final boolean enter,
                                       final int nextAnim) {
        // Only the exit uses a custom animation; the enter animation is left to the base class.
        if (enter) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        } else {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.am);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.eg, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hide and show are the points where the edit is committed and where state is reloaded.
        if (hidden) {
            applyChanges();
        } else {
            loadDuration();
        }
    }

    @Override
    public void onPause() {
        super.onPause();


        // Stops the DURATION usage timer that onResume started.
        FunctionUsingManager.getInstance().stopTracking(FunctionUsingManager.FunctionType.DURATION);


    }

    @Override
    public void onResume() {
        super.onResume();

        FunctionUsingManager.getInstance().startTracking(FunctionUsingManager.FunctionType.DURATION);


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first showing gets no onHiddenChanged call, so the state is loaded here.
        loadDuration();
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        if (isVisible()) {
            // Once the player is ready, it seeks to the start of the selected clip and waits with
            // autoplay off.
            getPlayerFragment().applyEditParams(precedingDuration, true);
            getPlayerFragment().setPlayerAutoPlay(false);
            EditEventReporter.reportDurationPlay();
        }
    }

    @Override
    public void onPlayStarted() {
        super.onPlayStarted();
        if (isVisible()) {
            getPlayerFragment().setPlayerAutoPlay(true);
        }
    }

    /**
     * Handles only the close button (R.id.r3): it reports the chosen length, then hides the panel,
     * which commits it through onHiddenChanged.
     */
    class HideOnClickListener
            implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.r3) {
                updateFunctionState();
                getFragmentManager().beginTransaction().hide(VideoEditDurationFragment.this).commitAllowingStateLoss();
            }
        }
    }
}
