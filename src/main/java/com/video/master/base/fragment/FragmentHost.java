package com.video.master.base.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes fragment requests of one activity and follows the lifecycle of the BaseFragments attached
 * to it; the activity's host also answers back presses through those fragments.
 */
public abstract class FragmentHost {

    /**
     * The activity whose support fragment manager all transactions use.
     */
    protected FragmentActivity activity;

    /**
     * In attach order, so the latest attached fragment is asked first about a back press.
     */
    private final List<Fragment> attachedFragments = new ArrayList<>();

    public FragmentHost(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentManager getFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    public void attachFragment(Fragment fragment) {
        // Removing first keeps a fragment in the list once and moves a re-attached fragment to the
        // end, making it the first asked about a back press.
        attachedFragments.remove(fragment);
        attachedFragments.add(fragment);
    }

    public void detachFragment(Fragment fragment) {
        attachedFragments.remove(fragment);
    }

    public void onFragmentActivityCreated(Fragment fragment) {
    }

    public void onFragmentResumed(Fragment fragment) {
    }

    public void onFragmentPaused(Fragment fragment) {
    }

    /**
     * Offers the back press to each shown BaseFragment, latest attached first; true when one took
     * it.
     */
    public boolean isBackHandled() {
        // Walks from the end, so the latest attached fragment gets the first chance.
        for (int i = attachedFragments.size() - 1; i >= 0; i--) {
            Fragment fragment = attachedFragments.get(i);
            // Fragments that are hidden, no longer added or not BaseFragments are skipped.
            if (fragment instanceof BaseFragment && fragment.isAdded() && !fragment.isHidden()
                    && ((BaseFragment) fragment).handleBackPressed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the fragment of the target class; from is the fragment asking, or null when the
     * activity asks.
     */
    protected abstract void startFragment(BaseFragment from, Class<? extends BaseFragment> target, Bundle extra);
}
