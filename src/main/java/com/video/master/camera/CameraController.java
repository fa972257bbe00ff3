package com.video.master.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.SurfaceHolder;

import com.video.master.function.shot.supershot.SuperShotActivity;
import com.video.master.gpuimage.GPUImageRenderer;
import com.video.master.gpuimage.GpuRenderListener;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.GPUEmptyFilter;
import com.video.master.gpuimage.filter.PausableFilter;
import com.video.master.gpuimage.filter.older.OldFilterManager;
import com.video.master.gpuimage.util.Rotation;
import com.video.master.utils.logging.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.filter.manager.FilterManager;

/**
 * Runs the camera (android.hardware.Camera) of the shooting screens: it previews through a
 * GPUImageRenderer on the screen's GLSurfaceView with the chosen colour filter, old look and
 * timeline overlay, records clips (segments) with the same chain, and has the segments joined
 * by ProcessVideoService2. Screen updates go through the CameraRouter.
 */
public class CameraController {
    private static final String TAG = "CameraController";
    public static final String ACTION_VIDEO_SAVED = "action_video_save_suc";
    public static final String EXTRA_SPLICE = "extra_video_splice_type";
    public static final String EXTRA_DST_PATH = "extra_dst_video_path";
    public static final String FLASH_OFF = "flash_off";
    public static final String FLASH_AUTO = "flash_auto";
    public static final String FLASH_ON = "flash_on";
    public static final String FLASH_TORCH = "flash_torch";
    private static final String[] PHOTO_FLASH_CYCLE = {FLASH_OFF, FLASH_AUTO, FLASH_ON, FLASH_TORCH};

    /**
     * Told when the open camera's preview size is known.
     */
    public interface CameraListener {
        void onPreviewSizeChanged(CameraConfig config);

        /**
         * The face photo a shot asked for (see startRecording): upright, and the JPEG it was saved
         * to.
         */
        void onPictureTaken(Bitmap bitmap, String path);
    }

    /**
     * A size the camera delivers, in camera (landscape) orientation.
     */
    public static class CameraMode {
        public final int width;
        public final int height;

        public CameraMode(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private final CameraRouter router;
    private final GLSurfaceView surfaceView;
    private final FocusOverlay focusOverlay;
    private final GPUImageRenderer renderer;
    private final CameraConfig config = new CameraConfig();
    private final List<String> segments = new ArrayList<>();
    private Camera camera;
    private boolean front;
    private boolean mirror = true;
    private boolean previewRequested;
    private boolean previewLocked;
    private String flashMode = FLASH_OFF;
    private int zoom;
    private float brightness;
    private boolean recordMode = true;
    private int cameraMode;
    private boolean recording;
    private File currentSegment;
    private CamcorderProfile firstProfile;
    private int filterIndex = -1;
    private PausableFilter timeline;
    private CameraListener listener;
    private SuperShotActivity activity;

    public CameraController(CameraRouter router, Bundle savedState, GLSurfaceView surfaceView, int previewMode) {
        this(router, savedState, surfaceView, null, previewMode);
    }

    /**
     * @param savedState  not read: the camera starts afresh from previewMode
     * @param previewMode 1 to start on the front camera, 0 on the back one
     */
    public CameraController(CameraRouter router, Bundle savedState, GLSurfaceView surfaceView,
            FocusOverlay focusOverlay, int previewMode) {
        this.router = router;
        this.surfaceView = surfaceView;
        this.focusOverlay = focusOverlay;
        front = previewMode == 1;
        renderer = new GPUImageRenderer(buildChain());
        renderer.setRendererListener(new GpuRenderListener() {
            @Override
            public void onFrameTimestamp(long timestamp) {
                surfaceView.requestRender();
                if (activity != null) {
                    activity.onFrameTimestamp(timestamp);
                }
            }

            @Override
            public void onSurfaceSizeChanged(int outputWidth, int outputHeight) {
                if (activity != null) {
                    activity.onSurfaceSizeChanged(outputWidth, outputHeight);
                }
            }

            @Override
            public void onTextureReady(SurfaceTexture surfaceTexture) {
                if (previewRequested) {
                    renderer.startPreview(CameraController.this);
                }
                if (activity != null) {
                    activity.onTextureReady(surfaceTexture);
                }
            }
        });
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.setRenderer(renderer);
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    private Context context() {
        return surfaceView.getContext().getApplicationContext();
    }

    /**
     * Camera frame, colour filter and old look as new filters (each GL context needs its own), and
     * the timeline overlay, the one instance the shot screen pauses and resumes; the recording
     * context is made sharing the preview's, so the overlay's program and textures serve both.
     */
    private FilterGroup buildChain() {
        FilterGroup chain = new FilterGroup();
        chain.addFilter(new GPUEmptyFilter());
        if (filterIndex >= 0) {
            BaseFilter color = FilterManager.createPreviewFilter(context(), filterIndex);
            if (color != null && color != FilterManager.passThroughFilter) {
                chain.addFilter(color);
            }
        }
        chain.addFilter(OldFilterManager.instance.createFilter());
        if (timeline != null) {
            chain.addFilter(timeline);
        }
        return chain;
    }

    private void updateChain() {
        renderer.setFilter(buildChain());
    }

    public void setCameraListener(CameraListener listener) {
        this.listener = listener;
    }

    /**
     * The super shot screen also hears the renderer's frame and surface events.
     */
    public void bindActivity(SuperShotActivity activity) {
        this.activity = activity;
    }

    /**
     * Whether the front camera's picture is shown mirrored.
     */
    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        applyRotation();
    }

    /**
     * 1 switches to the front camera, 0 to the back one.
     */
    public void setPreviewMode(int previewMode) {
        if ((previewMode == 1) != front) {
            switchCamera();
        }
    }

    /**
     * The screen's shooting mode (its entrance id); a face-photo screen sets it, so its shots are
     * pictures (see startRecording).
     */
    public void setCameraMode(int cameraMode) {
        this.cameraMode = cameraMode;
    }

    public int getCameraMode() {
        return cameraMode;
    }

    // ---- camera device ----

    private int findCameraId() {
        int wanted = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                return i;
            }
        }
        return 0;
    }

    private CamcorderProfile profile() {
        int id = config.cameraId;
        if (CamcorderProfile.hasProfile(id, CamcorderProfile.QUALITY_720P)) {
            return CamcorderProfile.get(id, CamcorderProfile.QUALITY_720P);
        }
        return CamcorderProfile.get(id, CamcorderProfile.QUALITY_HIGH);
    }

    /**
     * Opens the camera when it is not open and sets it up for the recording size. Called by the
     * renderer when its preview starts.
     */
    public synchronized void prepareCamera() {
        if (camera != null) {
            return;
        }
        config.cameraId = findCameraId();
        config.front = front;
        camera = Camera.open(config.cameraId);
        Camera.Parameters parameters = camera.getParameters();
        CamcorderProfile profile = profile();
        Camera.Size size = closestSize(parameters.getSupportedPreviewSizes(),
                profile.videoFrameWidth, profile.videoFrameHeight);
        parameters.setPreviewSize(size.width, size.height);
        parameters.setRecordingHint(recordMode);
        String focus = recordMode ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
                : Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes().contains(focus)) {
            parameters.setFocusMode(focus);
        }
        camera.setParameters(parameters);
        config.previewSize = new CameraMode(size.width, size.height);
        renderer.setInputSize(size.width, size.height);
        applyRotation();
        applyParameters();
        router.showItem(new NamedMode(size.width + "x" + size.height, config.previewSize));
        if (listener != null) {
            listener.onPreviewSizeChanged(config);
        }
        router.showFocusUi();
    }

    private static Camera.Size closestSize(List<Camera.Size> sizes, int width, int height) {
        Camera.Size best = sizes.get(0);
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            long diff = Math.abs((long) size.width * size.height - (long) width * height)
                    + Math.abs(size.width * height - size.height * width);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return best;
    }

    private void applyRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(config.cameraId, info);
        renderer.setRotationAndFlip(Rotation.fromInt(info.orientation), front && mirror, false);
    }

    /**
     * Zoom, exposure and flash as currently chosen.
     */
    private synchronized void applyParameters() {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isZoomSupported()) {
                parameters.setZoom(Math.min(zoom, parameters.getMaxZoom()));
            }
            int min = parameters.getMinExposureCompensation();
            int max = parameters.getMaxExposureCompensation();
            parameters.setExposureCompensation(Math.round(brightness >= 0 ? brightness * max : -brightness * min));
            List<String> flashModes = parameters.getSupportedFlashModes();
            String mode = toCameraFlash(flashMode);
            if (flashModes != null && flashModes.contains(mode)) {
                parameters.setFlashMode(mode);
            }
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            DebugLog.error(TAG, "camera parameters: " + e);
        }
    }

    private static String toCameraFlash(String mode) {
        switch (mode) {
            case FLASH_TORCH:
                return Camera.Parameters.FLASH_MODE_TORCH;
            case FLASH_ON:
                return Camera.Parameters.FLASH_MODE_ON;
            case FLASH_AUTO:
                return Camera.Parameters.FLASH_MODE_AUTO;
            default:
                return Camera.Parameters.FLASH_MODE_OFF;
        }
    }

    public synchronized Camera getCamera() {
        return camera;
    }

    /**
     * The preview is locked while it (re)starts and unlocked by the renderer once a frame has
     * been drawn; focus taps are ignored meanwhile.
     */
    public synchronized void lockPreview() {
        previewLocked = true;
    }

    public synchronized void unlockPreview() {
        previewLocked = false;
    }

    private synchronized void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    // ---- preview ----

    /**
     * Opens the camera and previews it once the renderer's surface exists.
     */
    public void startPreview() {
        previewRequested = true;
        lockPreview();
        if (renderer.getSurfaceTexture() != null) {
            renderer.startPreview(this);
        }
    }

    /**
     * Ends a running clip and closes the camera, so other apps can use it.
     */
    public void stopPreview() {
        previewRequested = false;
        if (recording) {
            finishCapture();
        }
        closeCamera();
    }

    /**
     * The screen went to the background: the renderer pauses with the view.
     */
    public void pausePreview() {
        renderer.setPaused(true);
        surfaceView.onPause();
    }

    public void resumePreview() {
        surfaceView.onResume();
        renderer.setPaused(false);
    }

    /**
     * The screen turned on again: the preview restarts on the recreated surface.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        if (previewRequested && renderer.getSurfaceTexture() != null) {
            renderer.startPreview(this);
        }
    }

    public void release() {
        stopPreview();
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.destroy();
            }
        });
    }

    // ---- camera controls ----

    public boolean isFrontCamera() {
        return front;
    }

    public void switchCamera() {
        if (recording) {
            return;
        }
        front = !front;
        closeCamera();
        if (previewRequested) {
            startPreview();
        }
        router.showFocusUi();
    }

    public String getFlashMode() {
        return flashMode;
    }

    public synchronized boolean isFlashUnsupported() {
        if (camera == null) {
            return front;
        }
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes == null || modes.size() <= 1;
    }

    /**
     * Torch on or off (video), on the back camera only.
     */
    public void toggleFlash() {
        if (front) {
            return;
        }
        flashMode = FLASH_TORCH.equals(flashMode) ? FLASH_OFF : FLASH_TORCH;
        applyParameters();
        router.showFocusUi();
    }

    /**
     * Photo flash: off, auto, on, torch, then off again.
     */
    public void cycleFlashMode() {
        int next = 0;
        for (int i = 0; i < PHOTO_FLASH_CYCLE.length; i++) {
            if (PHOTO_FLASH_CYCLE[i].equals(flashMode)) {
                next = (i + 1) % PHOTO_FLASH_CYCLE.length;
            }
        }
        flashMode = PHOTO_FLASH_CYCLE[next];
        applyParameters();
        router.showFocusUi();
    }

    /**
     * @param index position in the cycle off, auto, on, torch
     */
    public void setFlashMode(int index) {
        flashMode = PHOTO_FLASH_CYCLE[Math.max(0, Math.min(PHOTO_FLASH_CYCLE.length - 1, index))];
        applyParameters();
        router.showFocusUi();
    }

    /**
     * @param level 0 (wide) to 1 (the camera's longest zoom)
     */
    public synchronized void setZoom(float level) {
        if (camera != null && camera.getParameters().isZoomSupported()) {
            zoom = Math.round(Math.max(0f, Math.min(1f, level)) * camera.getParameters().getMaxZoom());
            applyParameters();
        }
    }

    public int getCurrentZoom() {
        return zoom;
    }

    /**
     * @param value exposure from -1 (the camera's darkest) to 1 (its brightest), 0 as metered
     */
    public void setBrightness(float value) {
        brightness = Math.max(-1f, Math.min(1f, value));
        applyParameters();
    }

    /**
     * Focuses on the point tapped at (x, y) of the preview view, and shows the ring there.
     */
    public synchronized void focusAt(int x, int y) {
        if (camera == null || previewLocked) {
            return;
        }
        if (focusOverlay != null) {
            focusOverlay.showFocus(x, y);
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getMaxNumFocusAreas() > 0) {
                int viewWidth = Math.max(1, surfaceView.getWidth());
                int viewHeight = Math.max(1, surfaceView.getHeight());
                // camera areas run -1000..1000 over the sensor, which is turned against the view
                int cx = y * 2000 / viewHeight - 1000;
                int cy = (viewWidth - x) * 2000 / viewWidth - 1000;
                if (front) {
                    cy = -cy;
                }
                Rect area = new Rect(clamp(cx - 100), clamp(cy - 100), clamp(cx + 100), clamp(cy + 100));
                parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(parameters);
            }
            camera.cancelAutoFocus();
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera cam) {
                    if (focusOverlay != null) {
                        focusOverlay.onFocusResult(success);
                    }
                }
            });
        } catch (RuntimeException e) {
            DebugLog.error(TAG, "focus: " + e);
        }
    }

    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }

    // ---- filters ----

    /**
     * Colour filter at this index of FilterManager's list.
     */
    public void applyFilter(int index) {
        filterIndex = index;
        updateChain();
    }

    /**
     * Old-look level 0..3 (0 off).
     */
    public void applyOldFilter(int level) {
        OldFilterManager.instance.setLevel(level);
        updateChain();
    }

    /**
     * Shows the old look at the level OldFilterManager has now.
     */
    public void prepareOldFilter() {
        updateChain();
    }

    /**
     * Frames drawn over the preview and the recording (the super shot's guide).
     */
    public void setTimeline(PausableFilter timeline) {
        this.timeline = timeline;
        updateChain();
    }

    // ---- photo / video mode ----

    public boolean isRecordMode() {
        return recordMode;
    }

    public void toggleMode() {
        recordMode = !recordMode;
    }

    /**
     * Sets the camera up for the current mode.
     *
     * @param focus          continuous focus for video or for photos
     * @param resetFlash     flash off when switching to video (a photo flash does not light video)
     * @param restartPreview reopen the camera with the new setup
     */
    public synchronized void applyMode(boolean focus, boolean resetFlash, boolean restartPreview) {
        if (resetFlash && recordMode && !FLASH_TORCH.equals(flashMode)) {
            flashMode = FLASH_OFF;
        }
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setRecordingHint(recordMode);
            String mode = recordMode ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
                    : Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            if (focus && parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(mode)) {
                parameters.setFocusMode(mode);
            }
            camera.setParameters(parameters);
            applyParameters();
        }
        if (restartPreview && previewRequested) {
            closeCamera();
            startPreview();
        }
        router.showFocusUi();
    }

    // ---- recording ----

    public boolean isRecording() {
        return recording;
    }

    /**
     * Clips were recorded and none is being recorded now.
     */
    public boolean isPaused() {
        return !recording && !segments.isEmpty();
    }

    private File segmentDir() {
        File dir = new File(context().getCacheDir(), "shot_segments");
        dir.mkdirs();
        return dir;
    }

    /**
     * Starts recording a clip with the preview's filters; a face-photo screen takes a picture
     * instead (takePicture).
     *
     * @param mute    record without sound
     * @param changed the camera setup changed since the first clip; the clip then keeps the
     *                first clip's size, so the clips can be joined
     */
    public void startRecording(boolean mute, boolean changed) {
        if (recording || camera == null) {
            return;
        }
        if (cameraMode != 0 && listener != null) {
            takePicture();
            return;
        }
        CamcorderProfile profile = changed && firstProfile != null ? firstProfile : profile();
        if (segments.isEmpty()) {
            firstProfile = profile;
        }
        currentSegment = new File(segmentDir(), "segment_" + System.currentTimeMillis() + ".mp4");
        renderer.startRecording(buildChain(), 0, false, currentSegment, profile, router.getLocation(), !mute);
        recording = true;
    }

    /**
     * A screen that shoots a face photo (its entrance set through setCameraMode) gets a still
     * picture instead of a clip: turned upright, mirrored like the preview on the front camera,
     * saved as a JPEG in the app's cache and handed to the listener; the preview then goes on.
     */
    private synchronized void takePicture() {
        camera.takePicture(null, null, (data, cam) -> {
            Bitmap picture = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
            cam.startPreview();
            if (picture == null || listener == null) {
                return;
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(config.cameraId, info);
            Matrix matrix = new Matrix();
            matrix.postRotate(info.orientation);
            if (front && mirror) {
                matrix.postScale(-1, 1);
            }
            Bitmap upright = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
            File file = new File(context().getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                upright.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (IOException e) {
                DebugLog.error(TAG, "photo not saved: " + e);
                return;
            }
            listener.onPictureTaken(upright, file.getPath());
        });
    }

    /**
     * Ends the clip being recorded; its file is announced with ACTION_VIDEO_SAVED.
     */
    public void finishCapture() {
        if (!recording) {
            return;
        }
        renderer.stopRecording();
        recording = false;
        if (currentSegment.length() > 0) {
            segments.add(currentSegment.getPath());
        }
        Intent intent = new Intent(ACTION_VIDEO_SAVED);
        intent.setPackage(context().getPackageName());
        intent.putExtra(EXTRA_SPLICE, false);
        intent.putExtra(EXTRA_DST_PATH, currentSegment.getPath());
        context().sendBroadcast(intent);
        currentSegment = null;
    }

    public int getSegmentCount() {
        return segments.size();
    }

    public List<String> getShotPaths() {
        return new ArrayList<>(segments);
    }

    /**
     * Nothing (valid) to save: no clip, or a clip's file is gone.
     */
    public boolean hasError() {
        if (segments.isEmpty() && !recording) {
            return true;
        }
        for (String segment : segments) {
            if (new File(segment).length() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the last clip.
     */
    public void resetRecording() {
        if (!segments.isEmpty()) {
            new File(segments.remove(segments.size() - 1)).delete();
        }
        if (segments.isEmpty()) {
            firstProfile = null;
        }
    }

    /**
     * Drops every clip, the one being recorded too.
     */
    public void discardRecording() {
        if (recording) {
            renderer.stopRecording();
            recording = false;
            currentSegment.delete();
            currentSegment = null;
        }
        for (String segment : segments) {
            new File(segment).delete();
        }
        segments.clear();
        firstProfile = null;
    }

    /**
     * Ends the clip and has all clips joined into one video by ProcessVideoService2, which
     * announces it with ACTION_VIDEO_SAVED (splice true).
     */
    public void saveVideo() {
        finishCapture();
        File output = new File(context().getFilesDir(), "shot_" + System.currentTimeMillis() + ".mp4");
        Intent intent = new Intent(context(), ProcessVideoService2.class);
        intent.putStringArrayListExtra(ProcessVideoService2.EXTRA_SEGMENTS, new ArrayList<>(segments));
        intent.putExtra(EXTRA_DST_PATH, output.getPath());
        context().startService(intent);
        segments.clear();
        firstProfile = null;
    }
}
