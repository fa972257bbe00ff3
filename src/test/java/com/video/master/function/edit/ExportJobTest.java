package com.video.master.function.edit;

import static com.video.master.function.edit.EditJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.video.master.application.EventBusHelper;
import com.video.master.function.edit.fragment.state.EditState;
import com.video.master.function.edit.resolution.EditShareSaveEvent;
import com.video.master.function.edit.service.SaveVideoService;
import com.video.master.function.edit.share.VideoEditShareActivity;
import com.zalmevik.video.master.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** J07: save, resolution, SaveVideoService's run, then the success screen and the share screen. */
@RunWith(RobolectricTestRunner.class)
public class ExportJobTest {

    @Test
    public void savingAtAChosenResolutionRunsTheServiceAndEndsOnTheShareScreen() throws Exception {
        Intent edit = EditJobTest.pickTwoClipsAndAPhoto();
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, edit).setup().get();
        VideoEditFragmentManager fragments = editor.getNavigator();
        waitFor(() -> fragments.getTopFragment().isVisible());

        // save asks for a resolution; the medium one is picked
        editor.findViewById(R.id.st).performClick();
        waitFor(() -> editor.findViewById(R.id.sr) != null && editor.findViewById(R.id.sr).isShown());
        View medium = editor.findViewById(R.id.a5w);
        assertTrue(medium.isShown());
        medium.performClick();

        Application app = RuntimeEnvironment.getApplication();
        Intent[] service = new Intent[1];
        waitFor(() -> {
            // the start also starts other services (without a component)
            for (Intent next; service[0] == null && (next = shadowOf(app).getNextStartedService()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(SaveVideoService.class.getName())) {
                    service[0] = next;
                }
            }
            return service[0] != null;
        });
        int width = EditState.Companion.get().getCropIndex();
        int height = EditState.Companion.get().getColorIndex();
        assertEquals(720, Math.min(width, height));

        // The service takes the picked size and starts rendering the first clip (VideoMaker). The
        // host's MediaCodec has no codec list, so the render stops at the encoder's setup.
        SaveVideoService run = Robolectric.buildService(SaveVideoService.class, service[0]).create().startCommand(0, 1).get();
        assertEquals(width, (int) ReflectionHelpers.getField(run, "width"));
        assertEquals(height, (int) ReflectionHelpers.getField(run, "height"));
        // Android ends a service that stopped itself; Robolectric leaves it subscribed to later tests' events.
        run.onDestroy();

        // The service's success, as finish() posts it, opens the success screen and then sharing.
        String saved = EditJobTest.clip(R.raw.g, "saved.mp4", "160", "160", "3000").getPath();
        EditState.Companion.get().setFontPath(saved);
        EventBusHelper.post(new EditShareSaveEvent());
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent success = shadowOf(editor).getNextStartedActivity();
        assertEquals(VideoSaveSuccessTransferActivity.class.getName(), success.getComponent().getClassName());

        VideoSaveSuccessTransferActivity transfer =
                Robolectric.buildActivity(VideoSaveSuccessTransferActivity.class, success).setup().get();
        Intent share = shadowOf(transfer).getNextStartedActivity();
        assertEquals(VideoEditShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(transfer.isFinishing());

        VideoEditShareActivity shareScreen = Robolectric.buildActivity(VideoEditShareActivity.class, share).setup().get();
        VideoView video = shareScreen.findViewById(R.id.p06_share_video);
        assertEquals(saved, shadowOf(video).getVideoPath());
        shareScreen.findViewById(R.id.p06_share_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BottomSheetDialog && dialog.isShowing());
    }
}
