/*
 * Switches the music panel between one category fragment and one item fragment inside the parent
 * fragment's child fragment manager. Both fragments are created once with the switcher and reused.
 * A fragment is added to container R.id.ao4 the first time it is shown and only shown again after
 * that, while the other fragment is hidden.
 */
package com.video.master.function.edit.music;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.video.master.base.fragment.BaseFragment;
import com.video.master.function.edit.music.fragment.MusicCategoryFragment;
import com.video.master.function.edit.music.fragment.MusicItemFragment;
import com.zalmevik.video.master.R;

public class MusicFragmentSwitcher {

    private BaseFragment parentFragment;
    private FragmentManager fragmentManager;

    /**
     * These two fixed instances are what showOrAddFragment compares against to decide which
     * fragment to hide.
     */
    private MusicCategoryFragment categoryFragment = new MusicCategoryFragment();
    private MusicItemFragment itemFragment = new MusicItemFragment();

    public MusicFragmentSwitcher(BaseFragment fragment) {
        this.parentFragment = fragment;
        fragmentManager = parentFragment.getChildFragmentManager();
    }

    /**
     * Commits at once, so the fragment is gone when this returns.
     */
    public void removeFragment(BaseFragment fragment) {
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commitNowAllowingStateLoss();
        }
    }

    /**
     * Other classes are ignored. Neither branch adds to the back stack.
     */
    public void showFragment(Class<? extends BaseFragment> fragmentClass, Bundle arguments) {
        if (fragmentClass.equals(MusicCategoryFragment.class)) {
            showOrAddFragment(categoryFragment, arguments, false);
        } else if (fragmentClass.equals(MusicItemFragment.class)) {
            showOrAddFragment(itemFragment, arguments, false);
        }
    }

    /**
     * The arguments are applied only on the first add. Later calls just show the fragment that is
     * already added and do not update its arguments.
     */
    public void showOrAddFragment(BaseFragment fragment, Bundle arguments, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // If the parent is gone or being removed, the transaction is dropped without committing.
        if (fragmentTransaction == null) {
            return;
        }
        if (parentFragment == null || parentFragment.isRemoving()) {
            return;
        }
        // Hides whichever of the two fragments is not the target, so only one stays visible.
        if (categoryFragment != fragment && categoryFragment.isAdded()) {
            fragmentTransaction.hide(categoryFragment);
        }
        if (itemFragment != fragment && itemFragment.isAdded()) {
            fragmentTransaction.hide(itemFragment);
        }
        if (fragment.isAdded()) {
            fragmentTransaction.show(fragment);
        } else {
            fragment.setArguments(arguments);
            fragmentTransaction.add(R.id.ao4, fragment);
            if (addToBackStack) {
                fragmentTransaction.addToBackStack(null);
            }
        }
        // Runs asynchronously and may lose state if the host has already saved its state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public MusicCategoryFragment getCategoryFragment() {
        return categoryFragment;
    }

    public MusicItemFragment getItemFragment() {
        return itemFragment;
    }
}
