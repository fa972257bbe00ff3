package com.video.master.function.home;

import android.os.Bundle;

import com.video.master.base.fragment.BaseFragmentActivity;
import com.video.master.function.shot.CameraFragment;

/**
 * The camera screen: CameraFragment fills it, and the filter and theme panels it asks for are laid
 * over it by HomeFragmentNavigator. A finished recording goes on to the editor from CameraFragment.
 */
public class MainActivity extends BaseFragmentActivity<HomeFragmentNavigator> implements ProgressListener {

    private CameraFragment cameraFragment;

    @Override
    protected HomeFragmentNavigator createNavigator() {
        return new HomeFragmentNavigator(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraFragment = (CameraFragment) getSupportFragmentManager().findFragmentByTag(CameraFragment.class.getName());
        if (cameraFragment == null) {
            cameraFragment = new CameraFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, cameraFragment, CameraFragment.class.getName())
                    .commit();
        }
    }

    /**
     * The panels report only that they are leaving, through onProgressComplete.
     */
    @Override
    public void onProgressChanged(float progress) {
    }

    /**
     * A filter or theme panel is leaving: the camera controls it covered come back.
     */
    @Override
    public void onProgressComplete() {
        cameraFragment.setControlsVisible(true);
    }

    @Override
    public void onBackPressed() {
        if (getNavigator().isBackHandled()) {
            return;
        }
        super.onBackPressed();
    }
}
