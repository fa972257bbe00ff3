/*
 * Center panel of the edit screen. It inflates a layout that holds a VideoPlayerFragment and finds
 * that child by id during onCreateView. Track lists given to setTracks are stored and passed on to
 * that player. setTracks must therefore come after the view is created.
 */
package com.video.master.function.edit.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.video.master.function.edit.data.EditMediaItem;
import com.zalmevik.video.master.R;

import java.util.List;

public class VideoEditCenterFragment extends VideoEditBaseFragment {
    private View rootView;
    private VideoPlayerFragment playerFragment;
    private List<EditMediaItem> trackList;

    /**
     * Requires onCreateView to have run; before that playerFragment is null and the forward
     * throws.
     */
    public void setTracks(List<EditMediaItem> tracks) {
        this.trackList = tracks;
        playerFragment.setClips(tracks);
    }

    public VideoEditCenterFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ed, container, false);

        // The player is declared in the layout, so the child manager can find it by id as soon as
        // inflation returns.
        playerFragment = (VideoPlayerFragment) this.getChildFragmentManager().findFragmentById(R.id.so);

        return rootView;
    }
}
