/*
 * Shows the video's stickers as timeline rows, where the user picks a sticker and drags its start
 * or end time. onCreateView finds the views, then initList builds the adapter after setting the
 * default time range, then initListeners wires the buttons and the adapter callbacks. Those
 * callbacks pause playback and seek the progress fragment to the sticker's start or to the dragged
 * edge. Indices passed between list positions and TextTimeManager or the emoji fragment go through
 * adapter.reversePosition. The back key and the confirm button both pop this fragment and end
 * editing on the emoji, text and collage fragments; the back button instead starts
 * VideoEditStickerFragment.
 */
package com.video.master.function.edit.sticker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.base.adapter.BaseAdapter;
import com.video.master.base.adapter.BaseLinearLayoutManager;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.FunctionUsingManager;
import com.video.master.function.edit.collage.CollageHelper;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.sticker.TextTimeManager;
import com.video.master.function.edit.sticker.apater.StickerDetailAdapter;
import com.video.master.function.edit.text.bean.TextBean;
import com.zalmevik.video.master.R;

public class VideoStickerDetailFragment extends VideoEditBaseFragment implements View.OnClickListener {


    private View rootView;
    private View backView;
    private View confirmView;
    private RecyclerView stickerList;

    private StickerDetailAdapter adapter;

    /**
     * Each flag lets one drag direction be reported once per selection; both are reset when a row
     * is selected, so the next drag is reported again.
     */
    private boolean isPositiveReported = false;
    private boolean isNegativeReported = false;

    private void initList() {
        CollageHelper.timePanelOpen = false;

        // The default range runs from 0 to the total of the trimmed durations and is set before
        // the adapter is created.
        TextTimeManager.getInstance().setDefaultRange(0, getPlayerFragment().sumTrimmedDurations());

        adapter = new StickerDetailAdapter(getContext());
        BaseLinearLayoutManager layoutManager = new BaseLinearLayoutManager(getContext());
        stickerList.setLayoutManager(layoutManager);
        stickerList.setItemAnimator(new DefaultItemAnimator());
        stickerList.setHasFixedSize(true);
        stickerList.setAdapter(adapter);

        // Position 0 is already the top of the list, and a negative result means nothing is
        // selected, so only a larger index scrolls.
        int index = adapter.reversePosition(TextTimeManager.getInstance().getSelectedIndex());
        if (index > 0) {
            stickerList.scrollToPosition(index);
        }
    }

    private void initListeners() {
        backView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        rootView.setOnClickListener(this);

        adapter.setListener(new StickerDetailAdapter.OnStickerActionListener() {
            @Override
            public void onItemSelected(int position) {
                // Clearing both flags lets the first left and right drags on the newly selected
                // sticker be reported.
                isNegativeReported = false;
                isPositiveReported = false;
                // Playback is paused and loop and autoplay are turned off so the seek below stays
                // on the sticker's start frame.
                getPlayerFragment().pausePlayback();
                getPlayerFragment().setPlayerLoop(false);
                getPlayerFragment().setPlayerAutoPlay(false);
                // The list position is reversed before being passed on, because the emoji fragment
                // numbers its widgets from the other end.
                getEditStateHolder().getEmojiFragment().selectWidget(adapter.reversePosition(position));
                // The start time is cast to int because seekToFrame takes an int.
                getProgressFragment().seekToFrame((int) (adapter.getItem(position).getRange().getStartTime()));
            }

            @Override
            public void onRangeChanged(boolean isPositive, long newValue, TextBean bean) {
                // The preview follows the edge being dragged, so the user sees the frame at the
                // new start or end.
                getProgressFragment().seekToFrame((int) (newValue));
                getPlayerFragment().setResumeSeek(true);
                // A positive change is reported as a move left and a negative one as a move right,
                // each only once until the next selection.
                if (isPositive) {
                    if (!isPositiveReported) {
                        isPositiveReported = true;
                        EditEventReporter.reportStickerMovedLeft(bean.getText(), bean.getGroupName(), bean.getTypeName());
                    }
                } else {
                    if (!isNegativeReported) {
                        isNegativeReported = true;
                        EditEventReporter.reportStickerMovedRight(bean.getText(), bean.getGroupName(), bean.getTypeName());
                    }
                }
            }
        });

        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                adapter.selectPosition(position);
                // TextTimeManager stores the reversed index, matching the widget order rather than
                // the row order.
                TextTimeManager.getInstance().setSelectedIndex(adapter.reversePosition(position));
                getPlayerFragment().pausePlayback();
                getPlayerFragment().setPlayerAutoPlay(false);
                getProgressFragment().seekToFrame((int) (adapter.getItem(position).getRange().getStartTime()));
            }
        });
    }

    @Override
    protected boolean handleBackPressed() {
        // The panel is closed only when it is visible, but true is returned either way, so the
        // back press is always consumed here.
        if (isVisible()) {
            getFragmentManager().popBackStack();
            getFragmentManager().beginTransaction().show(getTopFragment()).commitAllowingStateLoss();
            getEditStateHolder().getEmojiFragment().clearSelection();
            getEditStateHolder().getEmojiFragment().setAllEditEnd(true);

            getEditStateHolder().getTextFragment().exitEditing();
            getEditStateHolder().getTextFragment().setEditEnd(true);

            getEditStateHolder().getCollageFragment().clearSelection();
            getEditStateHolder().getCollageFragment().setAllEditEnd(true);
        }

        return true;
    }

    /**
     * Moves the play-position line of the rows to the progress bar's position.
     */
    public void updateProgress(int progress) {
        // adapter is null until onCreateView runs, so calls made before then are ignored;
        // convertEndTime turns the progress value into the row time.
        if (adapter != null) {
            adapter.setPlayTime(convertEndTime(progress));
        }
    }

    public void clearStickers() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    public void removeSticker(int removeIndex) {
        // removeIndex is range-checked before it is reversed; nothing happens when there is no
        // edit activity.
        if (adapter != null && removeIndex >= 0 && removeIndex < adapter.getItemCount()) {
            if (getEditActivity() != null) {
                int reverseIndex = adapter.reversePosition(removeIndex);
                adapter.removeItem(reverseIndex);
                if (adapter.getItemCount() == 0) {
                    //没有数据了，这个时候应该显示一个提示
                    View stickerTip  = ((ViewStub) rootView.findViewById(R.id.ae_)).inflate();
                    TextView emptyText = stickerTip.findViewById(R.id.ae9);
                    emptyText.setText(getResources().getString(R.string.add_new_sticker_tip));
                    stickerList.setVisibility(View.GONE);
                }
            }
        }
    }

    public void selectSticker(int index) {
        // The index is reversed once to pick the row and again for the scroll target, so both
        // refer to the same row.
        if (adapter != null && index >= 0 && index < adapter.getItemCount()) {
            int reverseIndex = adapter.reversePosition(index);
            adapter.selectPosition(reverseIndex);
            stickerList.scrollToPosition(adapter.reversePosition(index));
        }
    }

    @Override
    public void onClick(View v) {
        // The back button reopens VideoEditStickerFragment and returns the progress fragment to
        // its normal layout mode before reporting.
        if (v.equals(backView)) {
            getFragmentManager().popBackStack();
            getEditActivity().startFragment(VideoEditStickerFragment.class, null);
            getProgressFragment().applyLayoutMode(false);
            EditEventReporter.reportStickerAddMore("2");
        } else if (v.equals(confirmView)) {
            // The save event reads the emoji fragment's text, count, font and style summaries
            // before clearSelection runs below.
            EditEventReporter.reportStickerSave(getEditStateHolder().getEmojiFragment().buildTextSummary(),
                    "" + getEditStateHolder().getEmojiFragment().getStickerCount(),
                    getEditStateHolder().getEmojiFragment().buildFontSummary(),
                    getEditStateHolder().getEmojiFragment().buildStyleSummary());
            getFragmentManager().popBackStack();
            getFragmentManager().beginTransaction().show(getTopFragment()).commitAllowingStateLoss();
            // Play controls are shown only while the player is not playing.
            getPlayerFragment().setPlayControlsVisible(!getPlayerFragment().isPlayerPlaying());
            getEditStateHolder().getEmojiFragment().clearSelection();
            getEditStateHolder().getEmojiFragment().setAllEditEnd(true);

            getEditStateHolder().getTextFragment().exitEditing();
            getEditStateHolder().getTextFragment().setEditEnd(true);

            getEditStateHolder().getCollageFragment().clearSelection();
            getEditStateHolder().getCollageFragment().setAllEditEnd(true);
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // On enter, the thumb is hidden, the progress bar switches layout mode, emoji editing is
        // enabled, and playback is paused with its controls hidden. On exit, these are undone and
        // the R.anim.am animation is used.
        if (enter) {
            getProgressFragment().setThumbVisible(false);
            getProgressFragment().applyLayoutMode(true);
            getEditStateHolder().getEmojiFragment().setAllEditEnd(false);
            getPlayerFragment().pausePlayback();
            getPlayerFragment().setPlayControlsVisible(false);

            return super.onCreateAnimation(transit, enter, nextAnim);
        } else {
            getProgressFragment().setThumbVisible(true);
            getPlayerFragment().setPlayControlsVisible(!getPlayerFragment().isPlayerPlaying());
            getPlayerFragment().setResumeSeek(false);
            return AnimationUtils.loadAnimation(getActivity(), R.anim.am);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views must be found before initList and initListeners run, and initList must come first
        // because initListeners sets listeners on the adapter it creates.
        rootView = inflater.inflate(R.layout.eo, container, false);

        backView = rootView.findViewById(R.id.aeb);
        confirmView = rootView.findViewById(R.id.aec);
        stickerList = rootView.findViewById(R.id.aea);

        initList();
        initListeners();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sticker usage tracking runs only between onResume and onPause.
        FunctionUsingManager.getInstance().stopTracking(FunctionUsingManager.FunctionType.STICKER);
    }

    @Override
    public void onResume() {
        super.onResume();
        FunctionUsingManager.getInstance().startTracking(FunctionUsingManager.FunctionType.STICKER);
    }
}
