/*
 * Binds PermissionRequest2 to the CAMERA permission; subclasses supply the granted and denied
 * handlers.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;

public abstract class CameraPermissionRequest extends PermissionRequest2 {
    protected CameraPermissionRequest(Activity activity) {
        super(activity, Manifest.permission.CAMERA);
    }
}
