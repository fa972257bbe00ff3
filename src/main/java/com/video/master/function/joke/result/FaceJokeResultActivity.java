/*
 * Hosts one face joke. onCreate registers for EventBus events, finds or adds the preview fragment,
 * builds the control bar, observes the download steps and starts loading the joke id taken from
 * the intent. Each download step updates the percent text, and the ready resource is published
 * through JokeRepository's live data for that id. Save and edit turn the buttons off and start an
 * export. EventBus events then report volume progress, the finished file or a failure, and the
 * buttons come back on. The view models are scoped to this activity, so the preview and the
 * controls share the same instances.
 */
package com.video.master.function.joke.result;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.video.master.application.EventBusHelper;
import com.video.master.base.activity.BaseActivity;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.resolution.EditShareFileInfo;
import com.video.master.function.edit.resolution.EditShareStartEvent;
import com.video.master.function.edit.resolution.EditShareVolumeEvent;
import com.video.master.function.home.SelfPoseActivity;
import com.video.master.function.joke.base.JokeHost;
import com.video.master.function.joke.entity.FaceJokeListData;
import com.video.master.function.joke.entity.FaceJokeResource;
import com.video.master.function.joke.entity.FaceJokeResources;
import com.video.master.function.joke.entity.TaggedValue;
import com.video.master.function.joke.guide.FaceJokeGuideDialog;
import com.video.master.function.joke.helper.FragmentHelper;
import com.video.master.function.joke.model.JokeFunctionViewModel;
import com.video.master.function.joke.model.JokeRepository;
import com.video.master.function.joke.model.JokeVideoControlViewModel;
import com.video.master.function.joke.model.JokeVideoStateViewModel;
import com.video.master.utils.ToastUtils;
import com.zalmevik.video.master.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One face joke: downloads its resource, previews it with the user's face, lets the user take or
 * pick a face, and saves the video or opens it in the editor.
 */
public class FaceJokeResultActivity extends BaseActivity implements JokeHost, View.OnClickListener {

    /**
     * The joke id from the intent, 0 when absent. The download, the face camera and the editor
     * bundle all use it.
     */
    private int resourceId;
    private JokeFunctionViewModel functionViewModel;
    private FaceJokeVideoFragment videoFragment;
    private View faceButton;
    private View saveButton;
    private View editButton;
    private TextView progressText;

    public static void start(Context context, int resourceId) {
        context.startActivity(new Intent(context, FaceJokeResultActivity.class)
                .putExtra("key_current_joke_resource_id", resourceId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_joke_result);
        EventBusHelper.register(this);
        resourceId = getIntent().getIntExtra("key_current_joke_resource_id", 0);
        functionViewModel = getFunctionViewModel();

        findViewById(R.id.face_joke_back).setOnClickListener(this);
        faceButton = findViewById(R.id.face_joke_face);
        saveButton = findViewById(R.id.face_joke_save);
        editButton = findViewById(R.id.face_joke_edit);
        progressText = findViewById(R.id.face_joke_progress);
        faceButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        videoFragment = FragmentHelper.findOrAddFragment(this, FaceJokeVideoFragment.class, R.id.face_joke_video_container);
        new JokeVideoControlBar(this, resourceId);
        // The observer is tied to this activity's lifecycle. Steps posted while it is stopped
        // reach it only as the latest value once it starts again.
        functionViewModel.getFaceJokeResult().observe(this, this::onDownloadStep);
        functionViewModel.loadFaceJoke(resourceId);
        // This screen only reads the flag, so the guide keeps opening here until something else
        // marks it shown.
        if (!FaceJokeResources.hasShownGuidePage()) {
            FaceJokeGuideDialog.showGuide(this);
        }
    }

    /**
     * Status 1 starts loading, 2 carries the percent, 3 the ready resource; below 0 the joke could
     * not be had.
     */
    private void onDownloadStep(TaggedValue<FaceJokeResource> step) {
        // Any other status, negatives included, hides the percent and shows the network toast.
        switch (step.getStatus()) {
            case 1:
                functionViewModel.getLoading().setValue(true);
                showProgress(0);
                break;
            case 2:
                showProgress(step.getProgress());
                break;
            case 3:
                progressText.setVisibility(View.GONE);
                // The resource goes to the repository's live data for this id rather than straight
                // to the fragment, so any observer of that id receives it. Loading is cleared only
                // after the resource is set.
                JokeRepository.getInstance().getResourceLiveData(resourceId).setValue(step.getPayload());
                functionViewModel.getLoading().setValue(false);
                break;
            default:
                progressText.setVisibility(View.GONE);
                ToastUtils.showToastResId(this, R.string.network_unavailable);
                break;
        }
    }

    private void showProgress(int percent) {
        progressText.setVisibility(View.VISIBLE);
        // For example, 42 shows "42%".
        progressText.setText(percent + "%");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.face_joke_back) {
            finish();
        } else if (id == R.id.face_joke_face) {
            // Entrance 15 makes SelfPoseActivity open its camera in face-joke mode, with this
            // joke's id passed along.
            SelfPoseActivity.startWithEntrance(this, resourceId, 15);
        } else if (id == R.id.face_joke_save) {
            // The buttons stay off until an EditShareFileInfo or EditShareStartEvent arrives and
            // turns them back on. Type 1 is the kind the file event treats as a plain save.
            setControlsEnabled(false);
            showProgress(0);
            videoFragment.exportVideo(1);
        } else if (id == R.id.face_joke_edit) {
            setControlsEnabled(false);
            showProgress(0);
            videoFragment.exportVideo(2);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EditShareVolumeEvent event) {
        // The volume is taken as a 0 to 1 fraction. For example, 0.375 times 100 is 37.5, which
        // the cast cuts to 37 and shows as "37%".
        showProgress((int) (event.getVolume() * 100));
    }

    /**
     * A saved video only ends the progress; any other export goes to the editor.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EditShareFileInfo info) {
        progressText.setVisibility(View.GONE);
        setControlsEnabled(true);
        if (info.type == 1) {
            ToastUtils.showToastResId(this, R.string.time_machine_save_success);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("key_bundle_resource_id", resourceId);
            // The editor's data manager is seeded with the single exported file before the editor
            // opens on that same path. The bundle carries the joke id.
            com.video.master.av.edit.VideoEditDataManager.getInstance().initWithPaths(java.util.Collections.singletonList(info.path));
            VideoEditActivity.start(this, info.path, "com.video.master.action.MOTION_EDIT_AND_PUBLISH", 100, -1, "16", bundle);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EditShareStartEvent event) {
        // Handled as the failed end of an export: the percent hides, the buttons come back on and
        // a save-failed toast shows.
        progressText.setVisibility(View.GONE);
        setControlsEnabled(true);
        ToastUtils.showToastResId(this, R.string.video_edit_save_failed);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops event delivery to views that are being torn down. It
        // pairs with the registration in onCreate.
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    /**
     * Read from the intent each time: a restored preview asks for it before onCreate has run here.
     */
    @Override
    public FaceJokeListData getListData() {
        return JokeRepository.getInstance().findByResourceId(getIntent().getIntExtra("key_current_joke_resource_id", 0));
    }

    @Override
    public JokeVideoStateViewModel getVideoStateViewModel() {
        // ViewModelProviders.of(this) returns the same instance for this activity across
        // configuration changes until it finishes, so repeated calls from the preview share its
        // state.
        return ViewModelProviders.of(this).get(JokeVideoStateViewModel.class);
    }

    @Override
    public JokeFunctionViewModel getFunctionViewModel() {
        return ViewModelProviders.of(this).get(JokeFunctionViewModel.class);
    }

    @Override
    public JokeVideoControlViewModel getVideoControlViewModel() {
        return ViewModelProviders.of(this).get(JokeVideoControlViewModel.class);
    }

    @Override
    public void setControlsEnabled(boolean enabled) {
        // Only these three buttons are switched; back stays usable while an export runs.
        faceButton.setEnabled(enabled);
        saveButton.setEnabled(enabled);
        editButton.setEnabled(enabled);
    }
}
