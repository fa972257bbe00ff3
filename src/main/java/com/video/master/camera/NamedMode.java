/*
 * Pairs a label with a CameraController.CameraMode; toString returns only the label.
 */
package com.video.master.camera;

public class NamedMode {
    public CameraController.CameraMode mode;
    public String label;

    public NamedMode(String label, CameraController.CameraMode mode) {
        this.mode = mode;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
