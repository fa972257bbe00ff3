/*
 * Base fragment for the magic-video screens, bound to MagicVideoHost. onCreateView inflates the
 * layout from getLayoutId, stores it as the root view, and then calls initViews, so subclasses can
 * use findView from there. Tasks scheduled with runDelayed go through one Handler, and every
 * pending task is dropped in onDestroy.
 */
package com.video.master.function.magicvideo.base;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.function.base.BaseModuleFragment;

public abstract class BaseMagicFragment extends BaseModuleFragment<MagicVideoHost> {
    private View rootView;

    public View getRootView() {
        return rootView;
    }

    /**
     * Returns null until onCreateView has set the root. The cast is unchecked, so a wrong T fails
     * with ClassCastException where the caller assigns the result.
     */
    public <T extends View> T findView(@IdRes int id) {
        if (rootView == null) {
            return null;
        }
        return (T) rootView.findViewById(id);
    }

    /**
     * The no-argument Handler uses the looper of the thread that constructs the fragment, so
     * posted tasks run on that thread.
     */
    private Handler handler = new Handler();

    public void runDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        // rootView is assigned before this call, so findView already works inside initViews.
        initViews(savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every task and message still pending, so no runDelayed task runs
        // after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void initViews(@Nullable Bundle savedInstanceState);
}
