/*
 * Static switches that callers check before using face scanning or face tracking; both return
 * false, so both features are reported as unavailable.
 */
package com.video.master.face;

public class FaceFeatureFlags {

    /**
     * 是否支持face++人脸扫描
     */
    public static boolean isFaceDetectSupported() {
        return false;
    }

    /**
     * 是否支持人脸跟踪
     */
    public static boolean isFaceTrackingSupported() {
        return false;
    }

}
