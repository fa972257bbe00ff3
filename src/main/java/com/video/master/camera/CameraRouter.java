/*
 * Forwards camera-screen calls to whichever of two targets was bound last: a ShootCallback
 * controller or a SuperShotActivity. bindController and bindActivity each clear both references
 * through resetTarget before storing their own, so only one target is ever reachable and routeMode
 * alone picks the path. Each public method first checks isController and forwards to a controller
 * method whose name often differs from the router method's. In activity mode only a handful of
 * calls reach the activity; the rest evaluate isActivity and drop the result. With nothing bound,
 * void calls do nothing and getters return null or a fixed fallback.
 */
package com.video.master.camera;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;

import com.video.master.function.shot.ShootCallback;
import com.video.master.function.shot.supershot.SuperShotActivity;

public class CameraRouter {
    /**
     * 0 when unbound, 1 for the controller, 2 for the activity; it is read only through
     * isController and isActivity.
     */
    private int routeMode;
    private ShootCallback controller = null;
    private SuperShotActivity activity = null;

    public CameraRouter() {
        resetTarget();
    }

    /**
     * Clears both targets and the mode, so a rebind never leaves the previous target reachable;
     * the constructor and both bind methods start with it.
     */
    private void resetTarget(){
        controller = null;
        activity = null;
        routeMode = 0;
    }

    /**
     * Replaces any bound activity; afterwards every call takes the controller branch.
     */
    public void bindController(ShootCallback controller){
        resetTarget();
        this.controller = controller;
        routeMode = 1;
    }

    /**
     * Replaces any bound controller; afterwards only the few methods with an activity branch do
     * anything.
     */
    public void bindActivity(SuperShotActivity activity){
        resetTarget();
        this.activity = activity;
        routeMode = 2;
    }

    /**
     * Forwards to controller.switchCamera.
     */
    public void startRecording() {
        if (isController()) {
            controller.switchCamera();
        } else {
            // The boolean is discarded, so in activity or unbound mode this method does nothing;
            // every method written this way behaves the same.
            isActivity();
        }
    }

    public void stopRecording() {
        if (isController()) {
            controller.updateProgress();
        } else {
            isActivity();
        }
    }

    public void pauseRecording() {
        if (isController()) {
            controller.startRecording();
        } else {
            isActivity();
        }
    }

    public void resumeRecording() {
        if (isController()) {
            controller.releaseCamera();
        } else {
            isActivity();
        }
    }

    public void takePhoto() {
        if (isController()) {
            controller.restartCamera();
        } else {
            isActivity();
        }
    }

    public void setZoom(int value) {
        if (isController()) {
            controller.setFilterIndex(value);
        } else {
            isActivity();
        }
    }

    /**
     * This and showMessage, setDuration, onFocusChanged, runOnUiThread and showItem are the calls
     * that also reach the activity.
     */
    public void showFocusUi() {
        if (isController()) {
            controller.dismissDialog();
        } else if (isActivity()) {
            activity.refreshFlashState();
        }
    }

    /**
     * The same text and momentary flag go to controller.showFaceTip or
     * activity.onCameraStateChanged; unbound drops the message.
     */
    public void showMessage(String message, boolean momentary) {
        if (isController()) {
            controller.showFaceTip(message, momentary);
        } else if (isActivity()) {
            activity.onCameraStateChanged(message, momentary);
        }
    }

    public void saveBitmap(Bitmap bitmap, int orientation) {
        if (isController()) {
            controller.showCapturedBitmap(bitmap, orientation);
        } else {
            isActivity();
        }
    }

    public void setFlashEnabled(boolean enabled) {
        if (isController()) {
            controller.setFlashEnabled(enabled);
        } else {
            isActivity();
        }
    }

    public void openSettings() {
        if (isController()) {
            controller.hideFilterPanel();
        } else {
            isActivity();
        }
    }

    public void switchCamera() {
        if (isController()) {
            controller.finishRecording();
        } else {
            isActivity();
        }
    }

    public void updateUi() {
        if (isController()) {
            controller.hideLoading();
        } else {
            isActivity();
        }
    }

    /**
     * The duration is passed on unchanged to controller.setCountdown or
     * activity.onShotTimeChanged.
     */
    public void setDuration(long duration) {
        if (isController()) {
            controller.setCountdown(duration);
        } else if (isActivity()) {
            activity.onShotTimeChanged(duration);
        }
    }


    public void setExposure(float exposure) {
        if (isController()) {
            controller.setZoomLevel(exposure);
        } else {
            isActivity();
        }
    }

    public void onFocusChanged() {
        if (isController()) {
            controller.showTimeCountdown();
        } else if (isActivity()) {
            activity.animateFlashButton();
        }
    }

    public void setSoundEnabled(boolean enabled) {
        if (isController()) {
            controller.setShootEnabled(enabled);
        } else {
            isActivity();
        }
    }

    public void setGridVisible(boolean visible) {
        if (isController()) {
            controller.setGridVisible(visible);
        } else {
            isActivity();
        }
    }

    public void restartPreview() {
        if (isController()) {
            controller.openGallery();
        } else {
            isActivity();
        }
    }

    /**
     * In activity mode the activity itself serves as the Context and the getSelfContext result
     * goes unused; unbound returns null.
     */
    public Context getContext() {
        if (isController()) {
            return controller.getHostActivity();
        }
        if (isActivity()) {
            activity.getSelfContext();
            return activity;
        }
        return null;
    }

    /**
     * Controller mode reads the intent of the controller's host activity; unbound returns null.
     */
    public Intent getIntent() {
        if (isController()) {
            return controller.getHostActivity().getIntent();
        }
        return isActivity() ? activity.getIntent() : null;
    }

    public Location getLocation() {
        if (isController()) {
            return controller.getLocation();
        }
        isActivity();
        return null;
    }

    public Handler getHandler() {
        if (isController()) {
            return controller.getUiHandler();
        }
        isActivity();
        return null;
    }

    public void lockExposure() {
        if (isController()) {
            controller.finishPreview();
        } else {
            isActivity();
        }
    }

    public void unlockExposure() {
        if (isController()) {
            controller.onShootComplete();
        } else {
            isActivity();
        }
    }

    /**
     * Precondition: a target must be bound, because getContext returns null when unbound and this
     * line dereferences it.
     */
    public boolean isLandscape() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isRecording() {
        if (isController()) {
            return controller.isPreviewing();
        }
        isActivity();
        return false;
    }

    /**
     * Only activity mode returns a live value, from activity.isPermissionGranted; controller and
     * unbound modes fall through to false.
     */
    public boolean isSaving() {
        if (isController()) {
            controller.isFlashOn();
        } else if (isActivity())
            return activity.isPermissionGranted();
        return false;
    }

    /**
     * The fallback here is true rather than false whenever no controller is bound.
     */
    public boolean isFrontCamera() {
        if (isController()) {
            return controller.isCountingDown();
        }
        isActivity();
        return true;
    }

    public boolean isFlashOn() {
        if (isController()) {
            return controller.isFrontCamera();
        }
        isActivity();
        return false;
    }

    public boolean isZoomSupported() {
        if (isController()) {
            return controller.isThemeLoaded();
        }
        isActivity();
        return false;
    }

    public boolean isController() {
        return routeMode == 1;
    }

    public boolean isActivity() {
        return routeMode == 2;
    }

    public boolean isPreviewReady() {
        if (isController()) {
            return controller.isCapturing();
        }
        isActivity();
        return false;
    }

    public void cancelCapture() {
        if (isController()) {
            controller.showRecordTip();
        } else {
            isActivity();
        }
    }

    public void releaseCamera() {
        if (isController()) {
            controller.resetShootState();
        } else {
            isActivity();
        }
    }

    public void onResume() {
        if (isController()) {
            controller.cancelRecording();
        } else {
            isActivity();
        }
    }

    /**
     * Both branches post through an Activity's runOnUiThread; when unbound the action is dropped
     * and never runs.
     */
    public void runOnUiThread(Runnable action) {
        if (isController()) {
            controller.getHostActivity().runOnUiThread(action);
        } else if (isActivity()) {
            activity.runOnUiThread(action);
        }
    }

    public void setAutoFocus(boolean enabled) {
        if (isController()) {
            controller.setBeautyEnabled(enabled);
        } else {
            isActivity();
        }
    }

    /**
     * Passes the NamedMode on to controller.onCameraInfo or activity.onCameraSizeChanged.
     */
    public void showItem(NamedMode item) {
        if (isController()) {
            controller.onCameraInfo(item);
        } else if (isActivity()) {
            activity.onCameraSizeChanged(item);
        }
    }
}
