package com.video.master.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;

import java.util.ArrayList;

/**
 * Receives "com.video.master.camera_record_finish" (sent by the camera screen once a recording
 * is joined) and adds the recorded files to the media store, so they show in the gallery.
 */
public class CameraRecordFinishReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.video.master.camera_record_finish";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, so this receiver can be registered for more than one
        // action.
        if (!ACTION.equals(intent.getAction())) {
            return;
        }
        ArrayList<String> paths = intent.getStringArrayListExtra("path_list");
        // Nothing to scan: a missing or empty list returns before the scanner is started.
        if (paths == null || paths.isEmpty()) {
            return;
        }
        // The application context is used because the context handed to a receiver may not bind
        // services, and the scanner connection binds one. Null MIME types let the scanner judge
        // each file by its extension.
        MediaScannerConnection.scanFile(context.getApplicationContext(), paths.toArray(new String[0]),
                null, null);
    }
}
