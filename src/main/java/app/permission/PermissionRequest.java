/*
 * Binds PermissionRequest2 to the RECORD_AUDIO permission; subclasses supply the granted and
 * denied handlers.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;

public abstract class PermissionRequest extends PermissionRequest2 {
    protected PermissionRequest(Activity activity) {
        super(activity, Manifest.permission.RECORD_AUDIO);
    }
}
