/*
 * Builds the ordered tab fragments and their titles for the media list screen: all, video and
 * photo, or photo alone when showPhotoOnly is set. If the activity's fragment manager holds no
 * fragments, new VideoListFragments are created; otherwise the existing ones are picked up by type
 * and given the listener again. The first onFragmentActivityCreated callback starts a media scan
 * through VideoListManager with the supplied callback. isInit makes that scan start only once, and
 * it is already true when fragments were restored, so in that case no scan starts from here.
 */
package com.video.master.function.videolist.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.video.master.base.fragment.BaseFragment;
import com.video.master.base.fragment.FragmentHost;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.function.videolist.VideoListManager;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.List;

public class VideoListPagerAdapter extends FragmentHost {
    private List<VideoListFragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    /**
     * One slot per tab type: allFragment holds type 0, videoFragment type 1 and photoFragment type
     * 2.
     */
    private VideoListFragment photoFragment, videoFragment, allFragment;
    private VideoListManager.ScanCallback callback;
    /**
     * Set once the scan has started or fragments were restored. It stops onFragmentActivityCreated
     * from starting another scan.
     */
    private boolean isInit = false;

    public VideoListPagerAdapter(VideoListFragmentActivity content, VideoListFragment.OnItemSelectedListener onItemSelectedListener, VideoListManager.ScanCallback callback, boolean showPhotoOnly) {
        super(content);
        this.callback = callback;
        // After the activity is recreated, the manager already holds the old fragments. Reusing
        // them avoids creating duplicate tabs.
        List<Fragment> fragmentList = content.getSupportFragmentManager().getFragments();
        if (fragmentList == null || fragmentList.isEmpty()) {
            if (!showPhotoOnly) {
                allFragment = VideoListFragment.newInstance(0, content.getString(R.string.video_list_tab_all), onItemSelectedListener);
                videoFragment = VideoListFragment.newInstance(1, content.getString(R.string.video_list_tab_video), onItemSelectedListener);
            }
            photoFragment = VideoListFragment.newInstance(2, content.getString(R.string.video_list_tab_photo), onItemSelectedListener);
        } else {
            isInit = true;
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof VideoListFragment) {
                    VideoListFragment f = (VideoListFragment) fragment;
                    DebugLog.verbose("VideoLIst", "getFragmentType=" + f.getType());
                    // Only types 0, 1 and 2 fill a slot. The listener is set again because it is
                    // not kept across recreation.
                    switch (f.getType()) {
                        case 0:
                            allFragment = f;
                            allFragment.setOnItemSelectedListener(onItemSelectedListener);
                            break;
                        case 1:
                            videoFragment = f;
                            videoFragment.setOnItemSelectedListener(onItemSelectedListener);
                            break;
                        case 2:
                            photoFragment = f;
                            photoFragment.setOnItemSelectedListener(onItemSelectedListener);
                            break;
                    }
                }
            }
        }
        // fragments and titles are parallel lists, so an index in one matches the same index in
        // the other. The order is all, video, photo; with showPhotoOnly only the photo tab is
        // present, at index 0.
        if (!showPhotoOnly) {
            fragments.add(allFragment);
            fragments.add(videoFragment);
            titles.add(content.getString(R.string.video_list_tab_all));
            titles.add(content.getString(R.string.video_list_tab_video));
        }
        fragments.add(photoFragment);
        titles.add(content.getString(R.string.video_list_tab_photo));
    }

    @Override
    protected void startFragment(final BaseFragment fragment, final Class<? extends BaseFragment> from, final Bundle args) {

    }

    @Override
    public void onFragmentActivityCreated(final Fragment fragment) {
        super.onFragmentActivityCreated(fragment);
        DebugLog.verbose("VideoLIst", "onFragmentActivityCreated isSearch=" + isInit + " f=" + fragment);
        // Whichever fragment reaches this callback first starts the scan, using its activity as
        // the context.
        if (!isInit) {
            VideoListManager.getInstance().searchVideos(callback, false, fragment.getActivity());
            isInit = true;
        }
    }

    @Override
    public void onFragmentResumed(final Fragment fragment) {
        super.onFragmentResumed(fragment);
    }

    @Override
    public void onFragmentPaused(final Fragment fragment) {
        super.onFragmentPaused(fragment);
    }

    /**
     * Returns the stored list itself, in the same order as getTitles.
     */
    public List<VideoListFragment> getFragments2() {
        return fragments;
    }

    public List<String> getTitles() {
        return titles;
    }
}
