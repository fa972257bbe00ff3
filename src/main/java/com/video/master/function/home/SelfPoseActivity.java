/*
 * Opens the face camera for the aging or face-joke entries. startWithEntrance puts the joke
 * resource id and the entrance number into the intent. onCreate reuses the fragment already in the
 * content container, or adds a new one, and then hands it both values on every create. A missing
 * entrance falls back to 21.
 */
package com.video.master.function.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.video.master.base.activity.BaseActivity;
import com.video.master.function.shot.SelfPoseCameraFragment;

/**
 * Camera for a face photo: aging (entrance 21) or a face-joke resource (entrance 15), hosting
 * SelfPoseCameraFragment.
 */
public class SelfPoseActivity extends BaseActivity {

    /**
     * FaceJokeResultActivity calls this with entrance 15 and its own joke id, so the camera
     * returns a face for that joke.
     */
    public static void startWithEntrance(Activity activity, int jokeResourceId, int entrance) {
        Intent intent = new Intent(activity, SelfPoseActivity.class);
        intent.putExtra("key_current_joke_resource_id", jokeResourceId);
        intent.putExtra("go_through_entrance", entrance);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a configuration change the fragment manager already holds the fragment in
        // android.R.id.content, so looking it up first keeps a second camera from being stacked on
        // top.
        SelfPoseCameraFragment fragment = (SelfPoseCameraFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new SelfPoseCameraFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }
        // A restored fragment keeps neither, and needs both before its view is made.
        fragment.setJokeResourceId(getIntent().getIntExtra("key_current_joke_resource_id", 0));
        fragment.setCameraMode(getIntent().getIntExtra("go_through_entrance", 21));
    }
}
