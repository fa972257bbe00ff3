package com.video.master.function.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.video.master.base.activity.BaseActivity;
import com.video.master.function.shot.SelfPoseCameraFragment;

/**
 * The photo camera of the face features: entrance 21 takes a face to age, any other entrance a face
 * for the joke resourceId.
 */
public class SelfPoseActivity extends BaseActivity {

    public static void startWithEntrance(Activity activity, int resourceId, int entrance) {
        activity.startActivity(new Intent(activity, SelfPoseActivity.class)
                .putExtra("key_current_joke_resource_id", resourceId)
                .putExtra("go_through_entrance", entrance));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SelfPoseCameraFragment fragment = (SelfPoseCameraFragment) getSupportFragmentManager()
                .findFragmentByTag(SelfPoseCameraFragment.class.getName());
        if (fragment == null) {
            fragment = new SelfPoseCameraFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, SelfPoseCameraFragment.class.getName())
                    .commit();
        }
        // The fragment keeps neither across a restart, and needs both before its view is made.
        fragment.setCameraMode(getIntent().getIntExtra("go_through_entrance", 21));
        fragment.setJokeResourceId(getIntent().getIntExtra("key_current_joke_resource_id", 0));
    }
}
