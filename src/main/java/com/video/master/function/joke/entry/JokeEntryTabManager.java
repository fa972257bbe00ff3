/*
 * Collects the fragments shown as tabs of the entrance screen. When the activity is recreated it
 * takes them from the activity's FragmentManager; otherwise it creates new ones. The resulting
 * three-entry list is what a pager is built from. getFaceFragment and getMagicFragment expose two
 * of the slots. startFragment is left empty, so this host performs no fragment navigation itself.
 */
package com.video.master.function.joke.entry;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.video.master.base.fragment.BaseFragment;
import com.video.master.base.fragment.FragmentHost;
import com.video.master.function.videolist.fragment.VideoListFragment;
import com.video.master.stuck.StuckListFragment;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the tab fragments in order stuck, face, magic. On recreation it reuses fragments already
 * in the manager, picked by fragment class.
 */
public class JokeEntryTabManager extends FragmentHost {
    private List<Fragment> tabFragments = new ArrayList<>();
    private Fragment faceFragment;
    private Fragment magicFragment;
    private Fragment stuckFragment;

    public JokeEntryTabManager(FragmentActivity activity) {
        super(activity);

        // This list is non-empty only when the activity comes back with saved fragments; a null or
        // empty list means a fresh start. Fragments of other classes in it are ignored.
        List<Fragment> list = activity.getSupportFragmentManager().getFragments();
        // On recreation the tab fragments are matched by class, other VideoListFragment instances
        // by types 0 and 1. Any slot left unmatched is added to the tab list as null.
        if (list != null && !list.isEmpty()) {
            for (Fragment fragment : list) {
                if (fragment instanceof StuckListFragment) {
                    stuckFragment = fragment;
                } else if (fragment instanceof FunnyFaceFragment) {
                    faceFragment = fragment;
                } else if (fragment instanceof MagicFragment) {
                    magicFragment = fragment;
                } else if (fragment instanceof VideoListFragment) {
                    VideoListFragment videoListFragment = (VideoListFragment) fragment;
                    DebugLog.verbose("VideoLIst", "getFragmentType=" + videoListFragment.getType());
                    // Type 0 fills the face slot and type 1 the magic slot; any other type changes
                    // neither. If two matching fragments exist, the later one in the manager's
                    // list wins the slot.
                    switch (videoListFragment.getType()) {
                        case 0:
                            faceFragment = videoListFragment;
                            break;
                        case 1:
                            magicFragment = videoListFragment;
                            break;
                    }
                }
            }
        } else {
            // The first newInstance argument is the tab type, 0 for face and 1 for magic, the same
            // values the VideoListFragment branch checks.
            faceFragment = FunnyFaceFragment.newInstance(0, activity.getString(R.string.face_joke_title));
            magicFragment = MagicFragment.newInstance(1, activity.getString(R.string.vanish_magic));
            stuckFragment=StuckListFragment.newInstance("videoList");
        }
        // All three adds are unconditional, so the list always has three entries even when a slot
        // is null.
        tabFragments.add(stuckFragment);
        tabFragments.add(faceFragment);
        tabFragments.add(magicFragment);
    }

    public List<Fragment> getTabFragments() {
        // Returns the live list, not a copy.
        return tabFragments;
    }

    public Fragment getFaceFragment() {
        return faceFragment;
    }

    public Fragment getMagicFragment() {
        return magicFragment;
    }

    /**
     * Navigation requests made through this host do nothing.
     */
    @Override
    protected void startFragment(BaseFragment toFragment, Class<? extends BaseFragment> fromFragmentClass, Bundle bundle) {
    }
}
