/*
 * Shows the text stickers already added to the video, one row per sticker; selecting a row or
 * dragging its range seeks the player and selects that sticker. The rows come from the text edit
 * fragment's sticker list. reverseIndex converts between a sticker index and a row position in
 * both directions, so outside calls pass through it. Back and done release the adapter's widgets,
 * null detailAdapter and end editing in the emoji, text and collage parts; the back button instead
 * returns to the text panel to add another text.
 */
package com.video.master.function.edit.text.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.base.adapter.BaseAdapter;
import com.video.master.base.adapter.BaseLinearLayoutManager;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.FunctionUsingManager;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.sticker.TextTimeManager;
import com.video.master.function.edit.sticker.TextTimelineManager;
import com.video.master.function.edit.text.adapter.TextDetailAdapter;
import com.video.master.function.edit.text.view.TextEditStickerWidget;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.List;

public class VideoTextDetailFragment extends VideoEditBaseFragment implements View.OnClickListener {

    private View backButton;
    private View doneButton;

    private View rootView;

    private RecyclerView detailList;

    private TextDetailAdapter detailAdapter;

    /**
     * Limit moves to one report per side per selection: fontLogged covers left-edge moves and
     * errorLogged right-edge moves, and both reset when a row is selected.
     */
    private boolean fontLogged = false;
    private boolean errorLogged = false;

    /**
     * Replaced in initList by the edit fragment's own list, which the adapter also uses.
     */
    private List<TextEditStickerWidget> stickers = new ArrayList<>();

    private void initList() {
        // The timeline range spans 0 to the summed trimmed duration of the clips.
        TextTimelineManager.getInstance().setBaseRange(0, getPlayerFragment().sumTrimmedDurations());

        stickers = getEditStateHolder().getTextFragment().getStickers();
        detailAdapter = new TextDetailAdapter(getContext(), stickers);
        BaseLinearLayoutManager layoutManager = new BaseLinearLayoutManager(getContext());

        detailList.setLayoutManager(layoutManager);
        detailList.setItemAnimator(new DefaultItemAnimator());
        detailList.setHasFixedSize(true);

        detailList.setAdapter(detailAdapter);

        //打开后自动根据当前选中的滚动
        int position = detailAdapter.reverseIndex(TextTimeManager.getInstance().getSelectedIndex());
        // Row 0 is already in view, so only positive rows trigger a scroll.
        if (position > 0) {
            detailList.scrollToPosition(position);
        }
        getEditStateHolder().getTextFragment().setDetailVisible(true);
    }

    private void bindListeners() {

        detailAdapter.setListener(new TextDetailAdapter.TextSelectListener() {
            @Override
            public void onItemSelected(int position) {
                errorLogged = false;
                fontLogged = false;

                // Selecting stops playback, looping and autoplay so the seek below stays on the
                // sticker's first frame; the start time is cast to int for seekToFrame.
                getPlayerFragment().pausePlayback();
                getPlayerFragment().setPlayerLoop(false);
                getPlayerFragment().setPlayerAutoPlay(false);
                if (detailAdapter != null) {
                    getEditStateHolder().getTextFragment().setSelectedIndex(detailAdapter.reverseIndex(position));
                    getProgressFragment().seekToFrame((int) ((TextTimelineManager.TimelineItem) detailAdapter.getItem(position)).getTimeRange().getStartTime());
                }
            }

            @Override
            public void onRangeChanged(boolean left, long position, String name) {
                // Seeks to the dragged edge. The move is logged under the sticker's name at most
                // once per side until the next selection.
                getProgressFragment().seekToFrame((int) position);
                getPlayerFragment().setResumeSeek(true);
                if (left) {
                    if (!fontLogged) {
                        fontLogged = true;
                        EditEventReporter.reportTextMovedLeft(name);
                    }
                } else {
                    if (!errorLogged) {
                        errorLogged = true;
                        EditEventReporter.reportTextMovedRight(name);
                    }
                }
            }
        });

        detailAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                getPlayerFragment().pausePlayback();
                getPlayerFragment().setPlayerAutoPlay(false);
                getProgressFragment().seekToFrame((int) ((TextTimelineManager.TimelineItem) detailAdapter.getItem(position)).getTimeRange().getStartTime());
            }
        });

        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        rootView.setOnClickListener(this);
    }

    /**
     * Acts only while visible, and returns true in every case, so the press never goes further.
     */
    @Override
    protected boolean handleBackPressed() {
        if (isVisible()) {
            closeDetail();
            getFragmentManager().beginTransaction().show(getTopFragment()).commitAllowingStateLoss();
            getProgressFragment().applyLayoutMode(true);
            detailAdapter.releaseWidgets();
            detailAdapter = null;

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
     * Pops this fragment off the back stack and leaves text edit mode; callers release the adapter
     * themselves.
     */
    public void closeDetail() {
        getFragmentManager().popBackStack();

        getEditStateHolder().getTextFragment().exitEditing();
    }

    public void pauseAdapter() {
        if (detailAdapter != null) {
            detailAdapter.clearSelection();
        }
    }

    /**
     * position is a sticker index, checked against the row count before reverseIndex maps it to a
     * row. When the last row is removed while visible, the empty-state stub is inflated with the
     * add-text tip and the list is hidden.
     */
    public void removeItem(int position) {
        if (detailAdapter == null || position < 0 || position >= detailAdapter.getItemCount()) {
            return;
        }

        detailAdapter.removeItem(detailAdapter.reverseIndex(position));

        if (detailAdapter.getItemCount() == 0 && isVisible()) {
            ViewStub viewStub = rootView.findViewById(R.id.aip);
            View view = viewStub.inflate();

            TextView textView = view.findViewById(R.id.aio);
            textView.setText(getResources().getString(R.string.add_new_text_tip));
            detailList.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the play-position line of the rows to the progress bar's position.
     */
    public void updateProgress(int progress) {
        if (detailAdapter != null) {
            detailAdapter.setPlayTime(convertEndTime(progress));
        }
    }

    /**
     * Passes the text on to the adapter; nothing happens before initList or after the adapter is
     * released.
     */
    public void filterItems(String text) {
        if (detailAdapter != null) {
            detailAdapter.updateSelectedText(text);
        }
    }

    /**
     * Uses the same bounds check as removeItem, then selects and scrolls to the mapped row.
     */
    public void highlightItem(int position) {
        if (detailAdapter == null || position < 0 || position >= detailAdapter.getItemCount()) {
            return;
        }
        detailAdapter.selectItem(detailAdapter.reverseIndex(position));
        detailList.scrollToPosition(detailAdapter.reverseIndex(position));
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            if (detailAdapter == null) {
                return;
            }
            closeDetail();
            // This path returns early once another path has released detailAdapter.
            detailAdapter.releaseWidgets();
            detailAdapter = null;

            // Back reopens the text panel and starts a new sticker there, switching the progress
            // layout with applyLayoutMode(false).
            getEditActivity().startFragment(VideoEditTextFragment.class, null);
            getEditController().getTextFragment().refreshSticker();
            getProgressFragment().applyLayoutMode(false);

            EditEventReporter.reportTextAddMore("3");
        } else if (v.equals(doneButton)) {
            // Done repeats the handleBackPressed steps and also shows the play controls; the null
            // check covers an adapter already released.
            closeDetail();
            getFragmentManager().beginTransaction().show(getTopFragment()).commitAllowingStateLoss();
            getProgressFragment().applyLayoutMode(true);
            getPlayerFragment().setPlayControlsVisible(true);

            if (detailAdapter != null) {
                detailAdapter.releaseWidgets();
                detailAdapter = null;
            }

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
        // Entering hides the progress thumb and play controls and pauses playback; leaving shows
        // them again. Returning null keeps the default transition.
        if (enter) {
            getProgressFragment().setThumbVisible(false);
            getProgressFragment().applyLayoutMode(true);

            getEditStateHolder().getTextFragment().setEditEnd(false);
            getPlayerFragment().pausePlayback();
            getPlayerFragment().setPlayControlsVisible(false);
        } else {
            getProgressFragment().setThumbVisible(true);
            getPlayerFragment().setPlayControlsVisible(true);
        }
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.er, container, false);

        backButton = rootView.findViewById(R.id.air);
        doneButton = rootView.findViewById(R.id.ais);
        detailList = rootView.findViewById(R.id.aiq);

        // initList must run first, because bindListeners sets listeners on the adapter it creates.
        initList();
        bindListeners();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Text usage time is tracked only while this fragment is resumed, as in the text panel.
        FunctionUsingManager.getInstance()
                            .stopTracking(FunctionUsingManager.FunctionType.TEXT);
    }

    @Override
    public void onResume() {
        super.onResume();
        FunctionUsingManager.getInstance()
                            .startTracking(FunctionUsingManager.FunctionType.TEXT);
    }

}
