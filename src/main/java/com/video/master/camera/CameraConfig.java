package com.video.master.camera;

/**
 * The open camera: its id, whether it faces the user, and the preview size it delivers.
 */
public class CameraConfig {
    /**
     * Index for Camera.open, filled by prepareCamera.
     */
    public int cameraId;
    public boolean front;
    /**
     * In camera (landscape) orientation; null until a camera has been opened.
     */
    public CameraController.CameraMode previewSize;
}
