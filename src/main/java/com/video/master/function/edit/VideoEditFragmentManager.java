/*
 * Hosts the video editor's fragments and routes requests to show or hide them. When a fragment is
 * attached, references to the player, progress and top fragments are kept, and every editor
 * fragment is registered as a listener on the player fragment, then unregistered on detach. Show
 * requests go through a fixed chain: the panel handler, then the fragment switcher, then the top
 * fragment; hide requests use the panel handler and then the top fragment. The show and hide entry
 * points are synchronized on this host, so routing decisions do not interleave.
 */
package com.video.master.function.edit;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.video.master.base.fragment.BaseFragment;
import com.video.master.base.fragment.FragmentHost;
import com.video.master.base.fragment.FragmentNavigator;
import com.video.master.function.edit.fragment.EditFragmentManager;
import com.video.master.function.edit.fragment.EditFragmentSwitcher;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.fragment.VideoEditBottomFragment;
import com.video.master.function.edit.fragment.VideoEditProgressFragment;
import com.video.master.function.edit.fragment.VideoEditTopFragment;
import com.video.master.function.edit.fragment.VideoEditViewFragment;
import com.video.master.function.edit.fragment.center.VideoEditPlayerFragment;

public class VideoEditFragmentManager extends FragmentHost {
    private EditFragmentSwitcher fragmentSwitcher;
    private EditFragmentManager panelHandler;
    /**
     * Stays null until a player fragment is attached; until then, editor fragments are neither
     * registered nor unregistered as player listeners.
     */
    private VideoEditPlayerFragment playerFragment;
    private VideoEditProgressFragment progressFragment;
    private VideoEditTopFragment topFragment;

    public VideoEditFragmentManager(FragmentActivity activity) {
        super(activity);
        this.panelHandler = new EditFragmentManager(activity);
        this.fragmentSwitcher = new EditFragmentSwitcher(activity);
    }

    @Override
    public void attachFragment(Fragment fragment) {
        // The host's own bookkeeping runs first, so the fragment is known to the base class before
        // any reference or listener is recorded here.
        super.attachFragment(fragment);
        if (fragment instanceof VideoEditPlayerFragment) {
            this.playerFragment = (VideoEditPlayerFragment) fragment;
        } else if (fragment instanceof VideoEditProgressFragment) {
            this.progressFragment = (VideoEditProgressFragment) fragment;
        } else if (fragment instanceof VideoEditBottomFragment) {
            VideoEditBottomFragment videoEditBottomFragment = (VideoEditBottomFragment) fragment;
        } else if (fragment instanceof VideoEditTopFragment) {
            this.topFragment = (VideoEditTopFragment) fragment;
        } else if (fragment instanceof VideoEditViewFragment) {
            VideoEditViewFragment videoEditViewFragment = (VideoEditViewFragment) fragment;
        }
        // Registration depends on attach order: an editor fragment attached before the player
        // fragment is never added, because the player reference is still null at that point.
        if (this.playerFragment != null && (fragment instanceof VideoEditBaseFragment)) {
            this.playerFragment.addPlayerListener((VideoEditBaseFragment) fragment);
        }
    }

    @Override
    public void detachFragment(Fragment fragment) {
        super.detachFragment(fragment);
        // Only removes listeners while a player is known, matching the condition used when
        // registering them.
        if (this.playerFragment != null && (fragment instanceof VideoEditBaseFragment)) {
            this.playerFragment.removePlayerListener((VideoEditBaseFragment) fragment);
        }
    }

    @Override
    protected synchronized void startFragment(BaseFragment reqFragment, Class<? extends BaseFragment> reqFragmentClass, Bundle reqArgs) {
        // The three handlers are tried in order, and the first that returns true ends the request.
        // A class the panel handler accepts never reaches the switcher, and the top fragment is
        // shown only when it is requested, both handlers declined it, and it is already added.
        if (this.panelHandler.showByClass(reqFragment, reqFragmentClass, reqArgs)) {
        } else if (this.fragmentSwitcher.switchFragment(reqFragment, reqFragmentClass, reqArgs)) {
        } else if (VideoEditTopFragment.class.equals(reqFragmentClass) && this.topFragment.isAdded()) {
            FragmentNavigator.showFragment(this, this.topFragment, reqArgs);
        }
    }

    public VideoEditPlayerFragment getPlayerFragment() {
        return this.playerFragment;
    }

    public VideoEditProgressFragment getProgressFragment() {
        return this.progressFragment;
    }

    public VideoEditTopFragment getTopFragment() {
        return this.topFragment;
    }

    public EditFragmentManager getPanelHandler() {
        return this.panelHandler;
    }

    public EditFragmentSwitcher getFragmentSwitcher() {
        return this.fragmentSwitcher;
    }

    /**
     * Uses the same order as startFragment but without the switcher: a class the panel handler
     * hides stops here, and otherwise only the top fragment class is hidden directly.
     */
    public synchronized void dismissTopFragment(Class<? extends BaseFragment> clazz) {
        if (this.panelHandler.hideByClass(clazz)) {
        } else if (VideoEditTopFragment.class.equals(clazz)) {
            FragmentNavigator.hideFragment(this, this.topFragment);
        }
    }
}
