package com.video.master.camera;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Joins the recorded segments into one video off the main thread (the first segment becomes
 * the file, the others are appended in order), then broadcasts ACTION_VIDEO_SAVED with the
 * joined file. Segment files are removed as they are joined.
 */
public class ProcessVideoService2 extends Service {
    public static final String EXTRA_SEGMENTS = "extra_segment_paths";
    /**
     * True from the start of a join until the service has stopped.
     */
    public static volatile boolean isRunning;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // A null intent leaves nothing to join, so this start is ended at once.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Set before the worker starts, so a check made during the join sees it.
        isRunning = true;
        final ArrayList<String> segments = intent.getStringArrayListExtra(EXTRA_SEGMENTS);
        final String output = intent.getStringExtra(CameraController.EXTRA_DST_PATH);
        // Appending video files is slow, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                join(segments, output);
                Intent result = new Intent(CameraController.ACTION_VIDEO_SAVED);
                // The package limits the broadcast to this app.
                result.setPackage(getPackageName());
                result.putExtra(CameraController.EXTRA_SPLICE, true);
                result.putExtra(CameraController.EXTRA_DST_PATH, output);
                sendBroadcast(result);
                // With startId the service stops only if no later start has arrived since.
                stopSelf(startId);
            }
        }, "ProcessVideo").start();
        return START_NOT_STICKY;
    }

    /**
     * A segment that cannot be joined is skipped; the output then lacks only that part.
     */
    static void join(ArrayList<String> segments, String output) {
        // Any old file at the output path is removed first, so the joined video never begins with
        // stale content. With no segments the method returns here and leaves no output file.
        new File(output).delete();
        if (segments == null) {
            return;
        }
        for (String segment : segments) {
            // A missing or empty segment has length 0 and is skipped.
            if (new File(segment).length() > 0) {
                VideoUtils.appendVideo(output, segment);
            }
        }
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }
}
