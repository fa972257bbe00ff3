package com.video.master.base.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

/**
 * Fragment transactions of a FragmentHost: adding into a container, showing again with new
 * arguments, and hiding.
 */
public final class FragmentNavigator {

    private FragmentNavigator() {
    }

    public static void addFragment(FragmentHost host, BaseFragment fragment, Bundle args, int containerId, boolean addToBackStack) {
        if (args != null) {
            fragment.setArguments(args);
        }
        // The class name tags the fragment and names its back stack entry, so one fragment per
        // class can be found by tag.
        String tag = fragment.getClass().getName();
        FragmentTransaction transaction = host.getFragmentManager().beginTransaction();
        transaction.add(containerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // Commits even after the activity saved its state; such a transaction is not kept in the
        // saved state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Adds into the activity's content view.
     */
    public static void addFragment(FragmentHost host, BaseFragment fragment, Bundle args, boolean addToBackStack) {
        addFragment(host, fragment, args, android.R.id.content, addToBackStack);
    }

    /**
     * An added fragment is shown again as it was, without the new arguments.
     */
    public static void addFragmentKeepState(FragmentHost host, BaseFragment fragment, Bundle args, int containerId, boolean addToBackStack) {
        // The args are dropped here, and onNewArguments is not called.
        if (fragment.isAdded()) {
            host.getFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
        } else {
            addFragment(host, fragment, args, containerId, addToBackStack);
        }
    }

    /**
     * Shows an added fragment and hands it the new arguments.
     */
    public static void showFragment(FragmentHost host, BaseFragment fragment, Bundle args) {
        // The fragment gets the arguments before the show is committed, which runs later.
        fragment.onNewArguments(args);
        host.getFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
    }

    public static void showFragment(FragmentHost host, BaseFragment fragment, Bundle args, int containerId, boolean addToBackStack) {
        // An added fragment is shown with the new arguments; one not yet added gets them as its
        // arguments.
        if (fragment.isAdded()) {
            showFragment(host, fragment, args);
        } else {
            addFragment(host, fragment, args, containerId, addToBackStack);
        }
    }

    public static void hideFragment(FragmentHost host, BaseFragment fragment) {
        host.getFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
    }
}
