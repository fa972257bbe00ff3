package com.video.master.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Fragment that reports its lifecycle to the navigator of its BaseFragmentActivity, asks it for
 * other fragments, and takes back presses and new arguments from it.
 */
public class BaseFragment extends Fragment {

    /**
     * Null when the activity is not a BaseFragmentActivity or its createNavigator returned null;
     * every report below is then skipped.
     */
    @Nullable
    private FragmentHost getNavigator() {
        Activity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            return ((BaseFragmentActivity<?>) activity).getNavigator();
        }
        return null;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Reported after super.onAttach, once getActivity returns the host activity.
        super.onAttach(context);
        FragmentHost navigator = getNavigator();
        if (navigator != null) {
            navigator.attachFragment(this);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentHost navigator = getNavigator();
        if (navigator != null) {
            navigator.onFragmentActivityCreated(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentHost navigator = getNavigator();
        if (navigator != null) {
            navigator.onFragmentResumed(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentHost navigator = getNavigator();
        if (navigator != null) {
            navigator.onFragmentPaused(this);
        }
    }

    @Override
    public void onDetach() {
        // Reported before super.onDetach, while the activity can still be reached to find the
        // navigator.
        FragmentHost navigator = getNavigator();
        if (navigator != null) {
            navigator.detachFragment(this);
        }
        super.onDetach();
    }

    /**
     * Asks the activity's navigator for the fragment of the target class.
     */
    public void startFragment(Class<? extends BaseFragment> target, Bundle extra) {
        // Does nothing when there is no navigator.
        FragmentHost navigator = getNavigator();
        if (navigator != null) {
            navigator.startFragment(this, target, extra);
        }
    }

    /**
     * True when the back press was used here; by default it pops this fragment's child back stack.
     */
    protected boolean handleBackPressed() {
        return popChildBackStack();
    }

    protected boolean popChildBackStack() {
        // getChildFragmentManager throws on a fragment that is not attached.
        if (!isAdded()) {
            return false;
        }
        FragmentManager childManager = getChildFragmentManager();
        if (childManager.getBackStackEntryCount() > 0) {
            // The pop is queued, not run now; true is returned at once.
            childManager.popBackStack();
            return true;
        }
        return false;
    }

    /**
     * Called when the fragment, already added, is shown again with new arguments.
     */
    protected void onNewArguments(Bundle args) {
    }
}
