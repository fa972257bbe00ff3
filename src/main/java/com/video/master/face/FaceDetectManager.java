/*
 * A one-value enum gives every caller the same face detection object for camera preview frames.
 * Readiness is kept in an AtomicBoolean that starts false, so isInitSuccess can be read from any
 * thread.
 */
package com.video.master.face;

import android.hardware.Camera;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 脸核处理类
 */
public enum FaceDetectManager {

    /**
     * The only constant, so all callers share one instance and one readiness flag.
     */
    INSTANCE;

    public static final String TAG = "FaceDetect";

    private AtomicBoolean initSuccess = new AtomicBoolean(false);

    public interface FaceDetectCallback {
    }

    /**
     * face++相关
     */
    public void initFacepp() {
    }

    /**
     * 是否初始化成功
     *
     * @return 初始化成功返回true
     */
    public boolean isInitSuccess() {
        return initSuccess.get();
    }

    public void release() {
    }

    public void detectFace(byte[] imgData, boolean frontCamera, Camera.Size size, int degree, FaceDetectCallback faceDetectCallback) {
    }

    /**
     * 重置人脸跟踪
     */
    public void resetTrack() {
    }


    public void setupFaceConfig(int minFaceSize) {
    }
}
