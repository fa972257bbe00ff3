/*
 * Covers PermissionDenyDialog in two ways. One test builds it directly with CAMERA already
 * granted, checks which views show, clicks one of them and expects both the listener's onSettings
 * and the static PermissionChecker.permissionChecked flag to be set. The other feeds denied
 * results to PermissionRequester under two request codes and reads whichever dialog was shown
 * last. The storage-only click request must show the view that the chain request hides.
 */
package app.permission.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import app.permission.PermissionChecker;

import com.video.master.function.home.permission.PermissionRequester;

import com.zalmevik.video.master.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The deny dialog lists only the permissions still missing; its settings button is recorded as confirmed. */
@RunWith(RobolectricTestRunner.class)
public class PermissionDenyDialogTest {

    @Test
    public void listsTheMissingPermissionsAndRecordsTheSettingsChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted before the dialog is built and shown, so the dialog treats camera as no longer
        // missing.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionDenyDialog dialog = new PermissionDenyDialog(activity, true, true);
        // A one-element array, because the anonymous listener can only write through an
        // effectively final local.
        boolean[] settings = {false};
        dialog.setCallback(new PermissionDenyDialog.PermissionDialogListener() {
            @Override
            public void onSettings() {
                settings[0] = true;
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();

        assertEquals(View.VISIBLE, dialog.findViewById(R.id.j2).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.iw).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iy).getVisibility());
        dialog.findViewById(R.id.j3).performClick();
        assertTrue(settings[0]);
        // The flag is static and stays set for the rest of the JVM run.
        assertTrue(PermissionChecker.permissionChecked);
    }

    /**
     * Home's storage-only click, denied, opens the dialog asking for the list (showItems true); a denial in
     * the camera, audio and storage chain asks for the storage tip alone (showItems false).
     */
    @Test
    public void homeListsTheMissingPermissionsOnlyWhereItAsksForThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionRequester requester = new PermissionRequester(activity);
        // One denied result, matching the single permission in each request.
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // The request code for home's storage-only click.
        requester.onRequestPermissionsResult(PermissionRequester.PERMISSION_REQUEST_STORAGE_CLICK_VIP,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, denied);
        // Reads the dialog the requester showed, since the test holds no reference to it.
        Dialog listed = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, listed.findViewById(R.id.j2).getVisibility());
        assertEquals(activity.getString(R.string.home_permission_deny_tip),
                ((TextView) listed.findViewById(R.id.j4)).getText().toString());
        // Closed before the second result, so only the dialog from the chain request is left
        // showing.
        listed.dismiss();

        // The plain storage request code used by the camera, audio and storage chain.
        requester.onRequestPermissionsResult(PermissionRequester.PERMISSION_REQUEST_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, denied);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, tip.findViewById(R.id.j2).getVisibility());
    }
}
