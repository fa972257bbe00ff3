package app.permission.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import app.permission.PermissionChecker;

import com.zalmevik.video.master.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The deny dialog lists only the permissions still missing; its settings button is recorded as confirmed. */
@RunWith(RobolectricTestRunner.class)
public class PermissionDenyDialogTest {

    @Test
    public void listsTheMissingPermissionsAndRecordsTheSettingsChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted before the dialog is built, so the visibility checks below see CAMERA as held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionDenyDialog dialog = new PermissionDenyDialog(activity, true, false);
        // This is a one-element array because the anonymous listener can only capture effectively
        // final locals.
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

        assertEquals(View.GONE, dialog.findViewById(R.id.iw).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iy).getVisibility());
        dialog.findViewById(R.id.j3).performClick();
        assertTrue(settings[0]);
        // permissionChecked is static, so it stays true for later tests in this process.
        assertTrue(PermissionChecker.permissionChecked);
    }
}
