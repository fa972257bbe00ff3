/*
 * Creates and tracks the two fragments of the magic-video screen. initFragments empties the list
 * and then finds or adds the theme-select fragment and the video fragment into their containers
 * through FragmentHelper, in that order. findFragment searches only this list, so it returns null
 * until initFragments has run.
 */
package com.video.master.function.magicvideo.base;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.video.master.function.joke.helper.FragmentHelper;
import com.video.master.function.magicvideo.theme.MagicThemeSelectFragment;
import com.video.master.function.magicvideo.video.MagicVideoFragment;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.List;

public class MagicVideoPageController {
    private List<Fragment> fragments = new ArrayList<>();
    private AppCompatActivity activity;

    public MagicVideoPageController(AppCompatActivity activity) {
        this.activity = activity;
    }

    private void addFragment(Class<?extends Fragment> fragmentClass, int containerId) {
        Fragment fragment = FragmentHelper.findOrAddFragment(activity, fragmentClass, containerId, null);
        fragments.add(fragment);
    }

    /**
     * Compares the exact runtime class, so subclasses do not match. The first match is returned
     * with an unchecked cast to T.
     */
    public <T extends Fragment> T findFragment(Class<?extends Fragment> fragmentClass) {
        for (Fragment fragment: fragments) {
            if (fragment.getClass() == fragmentClass) {
                return (T) fragment;
            }
        }
        return null;
    }

    public void initFragments() {
        // Clearing first keeps repeated calls from piling up entries.
        fragments.clear();
        addFragment(MagicThemeSelectFragment.class, R.id.ajb);
        addFragment(MagicVideoFragment.class, R.id.any);
    }
}
