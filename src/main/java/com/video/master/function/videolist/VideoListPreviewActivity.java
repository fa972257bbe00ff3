/*
 * Full-screen preview started through start() with the item path and three flags as extras.
 * onCreate reads them, then either plays the video in a loop or loads the photo with Glide, hiding
 * the other view, and sets up the check box. Taps on the box flip checked; leaving through the
 * back button or system back returns RESULT_OK with the path, the final check state and a flag
 * saying whether it changed. onResume and onPause resume and pause the video.
 */
package com.video.master.function.videolist;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.video.master.base.activity.BaseActivity;
import com.video.master.function.videolist.view.VideoListCheckBox;
import com.zalmevik.video.master.R;

/**
 * Full-screen preview of one gallery item (a video plays, a photo is shown). Closing it hands the
 * item's check state back to VideoListFragmentActivity (request 201).
 */
public class VideoListPreviewActivity extends BaseActivity implements View.OnClickListener {

    private String path;
    private boolean checked;
    private boolean checkedAtStart;
    private boolean canSelect;
    private VideoListCheckBox checkBox;
    private VideoView videoView;

    /**
     * The extra keys here must match those read in onCreate; multiSelected becomes the box's
     * starting state, and the caller gets the result in onActivityResult under request code 201.
     */
    public static void start(Activity activity, String path, boolean multiSelected, boolean canSelect, boolean isVideo) {
        Intent intent = new Intent(activity, VideoListPreviewActivity.class);
        intent.putExtra("KEY_VIDEO_PREVIEW_PATH", path);
        intent.putExtra("KEY_VIDEO_PREVIEW_CHECK", multiSelected);
        intent.putExtra("key_preview_can_select", canSelect);
        intent.putExtra("key_preview_is_video", isVideo);
        activity.startActivityForResult(intent, 201);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_list_preview_activity);
        Intent intent = getIntent();
        path = intent.getStringExtra("KEY_VIDEO_PREVIEW_PATH");
        checked = intent.getBooleanExtra("KEY_VIDEO_PREVIEW_CHECK", false);
        // Kept so onBackPressed can tell whether the state changed: starting checked and tapping
        // twice ends checked again, so the do-nothing flag is true.
        checkedAtStart = checked;
        // A missing can_select extra counts as selectable, and below a missing is_video extra
        // counts as a video.
        canSelect = intent.getBooleanExtra("key_preview_can_select", true);

        videoView = findViewById(R.id.video_list_preview_video);
        ImageView imageView = findViewById(R.id.video_list_preview_image);
        if (intent.getBooleanExtra("key_preview_is_video", true)) {
            imageView.setVisibility(View.GONE);
            videoView.setVideoURI(Uri.parse(path));
            // Looping is turned on once the player is prepared, so the clip repeats until the
            // screen closes.
            videoView.setOnPreparedListener(mp -> mp.setLooping(true));
            videoView.start();
        } else {
            // Hiding the video view here also keeps onResume from starting playback on a view that
            // has no URI.
            videoView.setVisibility(View.GONE);
            Glide.with(this).load(path).into(imageView);
        }

        checkBox = findViewById(R.id.video_list_preview_check);
        checkBox.setChecked(checked, false);
        // An item that cannot be selected (limit reached) can still be unchecked, not checked.
        checkBox.setVisibility(canSelect || checked ? View.VISIBLE : View.GONE);
        checkBox.setOnClickListener(this);
        findViewById(R.id.video_list_preview_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.video_list_preview_back) {
            // The back button goes through onBackPressed so both ways out return the same result.
            onBackPressed();
        } else if (v.getId() == R.id.video_list_preview_check) {
            // The flip does not check canSelect; the box's visibility set in onCreate decides
            // whether it can be tapped at all.
            checked = !checked;
            checkBox.setChecked(checked, true);
        }
    }

    @Override
    public void onBackPressed() {
        // setResult has to run before super.onBackPressed finishes the activity, or the result
        // would not reach the caller.
        Intent data = new Intent();
        data.putExtra("KEY_VIDEO_PREVIEW_PATH", path);
        data.putExtra("KEY_VIDEO_PREVIEW_CHECK", checked);
        // Unchanged: the list keeps its own state.
        data.putExtra("KEY_VIDEO_PREVIEW_DO_NOTHING", checked == checkedAtStart);
        // Always RESULT_OK, even when nothing changed; the do-nothing flag tells the caller that
        // case.
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a visible video view is restarted, and only if it is not already playing.
        if (videoView.getVisibility() == View.VISIBLE && !videoView.isPlaying()) {
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here stops playback while another screen covers this one; onResume starts it
        // again.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }
}
