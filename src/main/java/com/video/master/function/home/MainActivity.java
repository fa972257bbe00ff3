package com.video.master.function.home;

import android.os.Bundle;

import com.video.master.base.fragment.BaseFragmentActivity;
import com.video.master.base.fragment.FragmentNavigator;
import com.video.master.function.shot.CameraFragment;

/**
 * The camera screen (home's camera item, request 169): hosts CameraFragment, which opens the
 * theme and filter panels through HomeFragmentNavigator.
 */
public class MainActivity extends BaseFragmentActivity<HomeFragmentNavigator> implements ProgressListener {

    @Override
    protected HomeFragmentNavigator createNavigator() {
        return new HomeFragmentNavigator(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // CameraFragment, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            FragmentNavigator.addFragment(getNavigator(), new CameraFragment(), getIntent().getExtras(), false);
        }
    }

    @Override
    public void onBackPressed() {
        // The navigator gets the back press first; the activity handles it only when the navigator
        // did not.
        if (!getNavigator().isBackHandled()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onProgressChanged(float progress) {
    }

    /**
     * Called when a filter or theme panel starts to leave: the camera controls it covered (hidden
     * by CameraFragment before it opened the panel) come back.
     */
    @Override
    public void onProgressComplete() {
        // Looked up with its class name as the tag. When no such fragment is found, nothing
        // happens.
        CameraFragment camera = (CameraFragment) getSupportFragmentManager().findFragmentByTag(CameraFragment.class.getName());
        if (camera != null) {
            camera.setControlsVisible(true);
        }
    }
}
