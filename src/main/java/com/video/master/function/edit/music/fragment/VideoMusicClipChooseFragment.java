/*
 * Lets the user pick where a music track starts under the video and set the video and music
 * volumes. The clip path, start, video duration and volumes come from saved state or arguments
 * (initData) or from onNewArguments. The clip view reports each new range through onClipSelected,
 * and each one is posted as an unconfirmed MusicClipChangedEvent. The seek bars send their volume
 * straight to the player fragment. Confirm stores an AudioEditInfo and closes with a confirmed
 * event, while cancel, back and the give-up dialog close with a reset event. Closing hides this
 * fragment and starts the music and top fragments.
 */
package com.video.master.function.edit.music.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.video.master.application.AppManager;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.common.ui.dialog.ButtonDialog;
import com.video.master.common.ui.dialog.TipDialog;
import com.video.master.function.WowFunction;
import com.video.master.function.WowFunctionManager;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.fragment.VideoEditTopFragment;
import com.video.master.function.edit.music.AudioEditInfo;
import com.video.master.function.edit.music.MusicDataManager;
import com.video.master.function.edit.music.bean.MusicCategoryBean;
import com.video.master.function.edit.music.bean.MusicItemBean;
import com.video.master.function.edit.music.event.MusicClipChangedEvent;
import com.video.master.function.edit.music.view.MusicClipChooseView;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

/**
 * Listens to its own buttons, to the clip view's drag and select callbacks, and to both volume
 * seek bars.
 */
public class VideoMusicClipChooseFragment extends VideoEditBaseFragment implements View.OnClickListener, MusicClipChooseView.OnClipSelectListener, SeekBar.OnSeekBarChangeListener {

    private View rootView, cancelButton, confirmButton;
    private MusicClipChooseView clipView;
    private TextView videoVolumeText, musicVolumeText;
    private String clipPath;
    /**
     * Start and end share the unit of the video duration, because the end is always derived as
     * start plus duration.
     */
    private int clipStart;
    private int clipEnd;
    private int originDuration;
    private AppCompatSeekBar videoVolumeSeekBar;
    private AppCompatSeekBar musicVolumeSeekBar;
    /**
     * Volumes are fractions from 0 to 1, shown on the seek bars as 0 to 100.
     */
    private float mVideoVolume;
    private float mAudioVolume;
    /**
     * Set only when a clip is selected and cleared by closeClip; back shows the give-up dialog
     * only while it is set.
     */
    private boolean isVolumeChanged;

    /**
     * Saved state wins over arguments, so a recreated fragment restores its last values. The clip
     * always ends one video duration after its start, so its length matches the video no matter
     * where it starts. When there is no saved state and no arguments, every field keeps its
     * default, including zero volumes.
     */
    private void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            originDuration = savedInstanceState.getInt("video_duration");
            clipPath = savedInstanceState.getString("clip_music_path");
            clipStart = savedInstanceState.getInt("clip_music_start_position");
            String clipEntrance = savedInstanceState.getString("clip_entrance");
            mAudioVolume = savedInstanceState.getFloat("music_volume");
            mVideoVolume = savedInstanceState.getFloat("video_volume");
        } else {
            Bundle intent = getArguments();
            if (intent != null) {
                originDuration = intent.getInt("video_duration");
                clipPath = intent.getString("clip_music_path");
                clipStart = intent.getInt("clip_music_start_position");
                String clipEntrance = intent.getString("clip_entrance");
                mAudioVolume = intent.getFloat("music_volume");
                mVideoVolume = intent.getFloat("video_volume");
            }
        }
        // Worked example: start 5000 and duration 12000 give an end of 17000.
        clipEnd = clipStart + originDuration;

        // Records in the preferences that the clip screen has been opened.
        AppManager.getInstance().getPrefStore().putBoolean("has_enter_music_clip", true);
    }

    private void bindViews() {
        clipView = rootView.findViewById(R.id.no);
        cancelButton = rootView.findViewById(R.id.yr);
        confirmButton = rootView.findViewById(R.id.yt);
        videoVolumeSeekBar = rootView.findViewById(R.id.a_x);
        musicVolumeSeekBar = rootView.findViewById(R.id.a_w);
        videoVolumeText = rootView.findViewById(R.id.akp);
        musicVolumeText = rootView.findViewById(R.id.ako);

        videoVolumeSeekBar.setMax(100);
        musicVolumeSeekBar.setMax(100);
        // The cast truncates, so 0.75 becomes 75 and 0.999 becomes 99. The listeners are bound
        // only after this, so these calls do not reach onProgressChanged.
        videoVolumeSeekBar.setProgress((int) (mVideoVolume * 100));
        musicVolumeSeekBar.setProgress((int) (mAudioVolume * 100));
        videoVolumeText.setText(String.valueOf(videoVolumeSeekBar.getProgress()));
        musicVolumeText.setText(String.valueOf(musicVolumeSeekBar.getProgress()));

        clipView.setPath(clipPath);
        // Runs later on the UI thread, after onCreateView returns and the view can be laid out, so
        // the start mark is placed on a sized view.
        clipView.post(new Runnable() {
            @Override
            public void run() {
                clipView.setClipChoose(clipStart);
                clipView.invalidate();
            }
        });
        DebugLog.verbose("MusicClip", "起始：" + clipStart);

        int translationY = DensityUtils.dpToPx(WowApplication.getApp(), 3);
        TranslateAnimation showAnimation = new TranslateAnimation(0, 0, -translationY, 0);
        TranslateAnimation dismissAnimation = new TranslateAnimation(0, 0, 0, translationY);
    }

    private void bindListeners() {
        clipView.setOnClipSelectListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        musicVolumeSeekBar.setOnSeekBarChangeListener(this);
        videoVolumeSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected boolean handleBackPressed() {
        // While hidden, this fragment leaves the back press to the base class.
        if (isVisible()) {
            if (isVolumeChanged) {
                showGiveUpDialog();
            } else {
                closeClip(false);

                EditEventReporter.reportMusicEditCancel("2");
            }
            // The back press is consumed whenever the fragment is visible.
            return true;
        }
        return super.handleBackPressed();
    }

    @Override
    protected void onNewArguments(Bundle savedInstanceState) {
        super.onNewArguments(savedInstanceState);

        // A null bundle changes nothing. Otherwise the view is updated at once without post, and
        // only if onCreateView has already created it.
        if (savedInstanceState != null) {
            originDuration = savedInstanceState.getInt("video_duration");
            clipPath = savedInstanceState.getString("clip_music_path");
            clipStart = savedInstanceState.getInt("clip_music_start_position");
            String clipEntrance = savedInstanceState.getString("clip_entrance");
            mAudioVolume = savedInstanceState.getFloat("music_volume");
            mVideoVolume = savedInstanceState.getFloat("video_volume");

            clipEnd = clipStart + originDuration;
            if (clipView != null) {
                clipView.setPath(clipPath);
                clipView.setClipChoose(clipStart);
            }
        }
    }

    public void closeClip(boolean clipSelected) {
        isVolumeChanged = false;
        // commitAllowingStateLoss lets the hide go through even after the activity has saved its
        // state.
        getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
        ((VideoEditActivity) getActivity()).startFragment(VideoEditMusicFragment.class, null);
        ((VideoEditActivity) getActivity()).startFragment(VideoEditTopFragment.class, null);
        // A confirmed close sends the chosen range. Any other close sends start 0, end -1 and
        // false.
        if (clipSelected) {
            EventBusHelper.post(new MusicClipChangedEvent(clipStart, clipEnd, true));
        } else {
            EventBusHelper.post(new MusicClipChangedEvent(0, -1, false));
        }
    }

    public void releaseResources() {

    }

    @Override
    public void onDragStart() {
        // Dragging the clip pauses playback and the timer until a volume drag resumes it.
        getPlayerFragment().pausePlayerAndTimer();
    }

    public void showGiveUpDialog() {
        TipDialog dialog = new TipDialog(getEditActivity(), false);
        dialog.setMessage(getContext().getString(R.string.give_up_music_clip_confirm));
        dialog.setConfirmText(getContext().getString(R.string.yes));
        dialog.setCancelText(getString(R.string.cancel));
        dialog.setTextVisibility(View.GONE);
        // Only confirm closes the clip. Cancel just reports the choice, and back does nothing.
        dialog.setButtonCallback(new ButtonDialog.ButtonCallback() {
            @Override
            public void onConfirm() {
                closeClip(false);

                EditEventReporter.reportMusicEditCancel("2");
                EditEventReporter.reportMusicEditCancelPopup("1");
            }

            @Override
            public void onCancel() {
                EditEventReporter.reportMusicEditCancelPopup("2");
            }

            @Override
            public void onBack() {

            }
        });
        dialog.show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        VideoEditActivity activity = (VideoEditActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(rootView)) {
            // do nothing
        } else if (v.equals(cancelButton)) {

            closeClip(false);

            EditEventReporter.reportMusicEditCancel("1");
        } else if (v.equals(confirmButton)) {
            // The edit info is stored before closeClip posts the confirmed event.
            VideoEditDataManager.getInstance().setAudioEditInfo(new AudioEditInfo(clipPath, clipStart, clipEnd));
            closeClip(true);
            // Nothing is reported without a selected category. Without a selected item, the file
            // name is used with category id "0".
            MusicCategoryBean category = MusicDataManager.getInstance().getSelectedCategory();
            if (category != null) {
                MusicItemBean item = MusicDataManager.getInstance().getSelectedItem(category);
                if (item != null) {
                    EditEventReporter.reportMusicEditBack(item.getMusicName(),
                            String.valueOf(clipStart),
                            category.getCategoryName(),
                            category.getCategoryId());
                } else {
                    EditEventReporter.reportMusicEditBack(MusicDataManager.getInstance().getFileNameWithoutExtension(clipPath),
                            String.valueOf(clipStart),
                            category.getCategoryName(), "0");
                }
            }

            // Reports the volumes as read back from the player, not from this fragment's fields.
            if (getPlayerFragment() != null) {
                EditEventReporter.reportMusicVolumeChanged(getPlayerFragment().getMusicVolume());
                EditEventReporter.reportVideoVolumeChanged(getPlayerFragment().getVolume());
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.kc, container, false);
        // Must run before bindViews, which reads the volumes, path and start that it sets.
        initData(savedInstanceState);
        bindViews();
        bindListeners();
        return rootView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.a_w:
                mAudioVolume = progress / 100F;
                if (getPlayerFragment() != null) {
                    getPlayerFragment().setMusicVolume(mAudioVolume);
                }
                musicVolumeText.setText(String.valueOf(progress));
                // Shifts the label left by the unfilled share of the track, less a fixed
                // dimension, plus half the label width. Example: width 500, dimension 40, volume
                // 0.25 and label width 20 give -0.75 * 460 + 10 = -335.
                musicVolumeText.setTranslationX(-(1 - mAudioVolume) * (seekBar.getWidth() - WowApplication.getApp().getResources().getDimensionPixelSize(R.dimen.n4)) + musicVolumeText.getWidth() / 2F);
                // Counted on every progress change, since fromUser is not checked.
                WowFunctionManager.addUsage(WowFunction.Volume, true);
                break;
            case R.id.a_x:
                mVideoVolume = progress / 100F;
                if (getPlayerFragment() != null) {
                    getPlayerFragment().setPlayerVolume(mVideoVolume);
                }
                videoVolumeText.setText(String.valueOf(progress));
                videoVolumeText.setTranslationX(-(1 - mVideoVolume) * (seekBar.getWidth() - WowApplication.getApp().getResources().getDimensionPixelSize(R.dimen.n4)) + videoVolumeText.getWidth() / 2F);
                WowFunctionManager.addUsage(WowFunction.Volume, true);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.a_w:
                // The value label shows only while its seek bar is dragged; onStopTrackingTouch
                // hides it again.
                musicVolumeText.setVisibility(View.VISIBLE);
                break;
            case R.id.a_x:
                videoVolumeText.setVisibility(View.VISIBLE);
                break;
        }

        // Touching either seek bar resumes playback, so volume changes play live.
        getPlayerFragment().resumePlayback();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.a_w:
                musicVolumeText.setVisibility(View.INVISIBLE);
                break;
            case R.id.a_x:
                videoVolumeText.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onClipSelected(int start, int end) {
        // Clip selection, not a volume change, is what sets this flag.
        isVolumeChanged = true;
        clipStart = start;
        clipEnd = end;
        // Posted as unconfirmed, so listeners get the range before confirm is pressed.
        EventBusHelper.post(new MusicClipChangedEvent(start, end, false));

        EditEventReporter.reportMusicEditDone(String.valueOf(start));
    }
}
