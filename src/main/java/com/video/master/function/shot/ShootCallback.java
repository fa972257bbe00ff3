/*
 * Declares the contract between the shooting logic and the screen that hosts it. Query methods
 * report state such as location, flash, preview, countdown, capture, theme loading and which
 * camera is in use. Command methods drive controls, zoom, grid, filters, camera restart and
 * release, and the recording flow from countdown through start, cancel and finish. Others show
 * tips, loading and captured bitmaps, and expose the host activity and a UI Handler.
 */
package com.video.master.function.shot;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.video.master.camera.NamedMode;

public interface ShootCallback {
    Location getLocation();

    void dismissDialog();

    boolean isFlashOn();

    void setFlashEnabled(boolean enabled);

    void setShootEnabled(boolean enabled);

    void setBeautyEnabled(boolean enabled);

    void switchCamera();

    void showRecordTip();

    void setZoomLevel(float level);

    FragmentActivity getHostActivity();

    void setGridVisible(boolean visible);

    void onCameraInfo(NamedMode namedMode);

    void setFilterIndex(int filterIndex);

    void openGallery();

    void resetShootState();

    void restartCamera();

    boolean isThemeLoaded();

    boolean isPreviewing();

    boolean isCountingDown();

    void releaseCamera();

    void hideFilterPanel();

    void finishPreview();

    void updateProgress();

    void setCountdown(long countdown);

    void hideLoading();

    Handler getUiHandler();

    boolean isFrontCamera();

    void cancelRecording();

    void showTimeCountdown();

    void finishRecording();

    void startRecording();

    void showFaceTip(String tipText, boolean highlight);

    void showCapturedBitmap(Bitmap bitmap, int left);

    void onShootComplete();

    boolean isCapturing();

}
