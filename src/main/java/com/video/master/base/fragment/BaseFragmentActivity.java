package com.video.master.base.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.video.master.base.activity.BaseActivity;

/**
 * Activity whose fragments are routed by a navigator that the subclass creates.
 */
public abstract class BaseFragmentActivity<T extends FragmentHost> extends BaseActivity {

    /**
     * Null until onCreate, and after it when createNavigator gave null.
     */
    private T navigator;

    /**
     * Called in onCreate, after the saved fragments are restored; may return null for no routing.
     */
    protected abstract T createNavigator();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate, so restored fragments already exist in the fragment
        // manager.
        navigator = createNavigator();
        if (navigator != null) {
            // Fragments restored by super.onCreate attached before the navigator existed.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                navigator.attachFragment(fragment);
            }
        }
    }

    public T getNavigator() {
        return navigator;
    }

    public void startFragment(Class<? extends BaseFragment> target, Bundle extra) {
        if (navigator != null) {
            // null as the asking fragment marks the request as coming from the activity.
            navigator.startFragment(null, target, extra);
        }
    }
}
