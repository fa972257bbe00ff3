/*
 * Sizes a RelativeLayout around a camera preview by setting margins on its own
 * RelativeLayout.LayoutParams, so that the camera's aspect ratio fits a screen size captured at
 * construction. layoutForCamera and layoutPreview each compute margins from the stored screen size
 * and a given camera size. Each one remembers that camera size and a ratio so it can skip
 * unchanged calls. The setters change one screen dimension and, once a camera size is known, force
 * one of those methods to run again.
 */
package com.video.master.function.shot;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.video.master.utils.DensityUtils;
import com.video.master.utils.NavigationBarUtils;
import com.video.master.utils.logging.DebugLog;

public class CameraPreViewLayout extends RelativeLayout {
    private int screenWidth;
    private int screenHeight;
    private int cameraWidth;
    private int cameraHeight;
    /**
     * Set by the last layout call: layoutForCamera stores screen width over height, and
     * layoutPreview stores height over width.
     */
    private float previewRatio;
    /**
     * Set by the setters so the next layout call ignores the unchanged-ratio shortcut; every
     * layout call clears it again.
     */
    private boolean forceLayout;
    private int contentWidth;

    public CameraPreViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraPreViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        screenWidth = DensityUtils.getScreenWidth(context);
        screenHeight = DensityUtils.getScreenHeight(context);

        boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }
        forceLayout = false;
        NavigationBarUtils.getNavigationBarHeight(context);

        // Screen width plus the navigation bar height; only the negative-delta branch of
        // layoutForCamera reads it.
        contentWidth = screenWidth + NavigationBarUtils.getNavigationBarHeight(context);
    }

    public void layoutForCamera(int cameraWidth, int cameraHeight) {
        // Returns early when the stored ratio equals the integer quotient of the camera size,
        // unless a setter forced a relayout.
        if (previewRatio == cameraWidth / cameraHeight && !forceLayout) {
            return;
        }
        forceLayout = false;
        this.cameraWidth = cameraWidth;
        this.cameraHeight = cameraHeight;
        DebugLog.warn("CameraPreViewLayout", "s width = " + screenWidth + " ,s height = " + screenHeight);
        float ratio = (float) screenWidth / screenHeight;
        float vRatio = (float) cameraWidth / cameraHeight;
        // Half the gap between the screen and camera width-to-height ratios; its sign picks the
        // branch. Example: a 1080x1920 screen gives 0.5625 and a 480x1280 camera gives 0.375, so
        // deltaRatio is 0.09375.
        float deltaRatio = (ratio - vRatio) / 2f;
        previewRatio = ratio;
        DebugLog.warn("CameraPreViewLayout", "s ratio = " + ratio + ", v ratio = " + vRatio + ", d ratio = " + deltaRatio);

        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) getLayoutParams();
        if (deltaRatio >= 0) {
            // Continuing the example: 1920 * 0.09375 * 0.5625 / 0.375 / 2 = 135. Negative margins
            // then push the view 135 px past its parent at top and bottom. The logged value uses
            // another formula and is only logged.
            int margin = (int) (screenHeight * deltaRatio * ratio / vRatio / 2f);
            DebugLog.warn("CameraPreViewLayout", "margin left and right= " + (int) (deltaRatio * screenWidth * ratio / vRatio));
            rlp.setMargins(0, -margin, 0, -margin);
        } else {
            // Integer math that ignores deltaRatio. With width 1080 and a 120 px bar,
            // 1080*1080/1200 = 972 and 972 - 1080 = -108, so each side gets a margin of -54.
            int margin = screenWidth * screenWidth / contentWidth - screenWidth;
            DebugLog.warn("CameraPreViewLayout", "margin top and bottom= " + (int) (deltaRatio * screenHeight * ratio / vRatio));
            rlp.setMargins(margin / 2, 0, margin / 2, 0);
        }
        setLayoutParams(rlp);
    }

    public void layoutPreview(int cameraWidth, int cameraHeight) {
        if (previewRatio == cameraWidth / cameraHeight && !forceLayout) {
            return;
        }
        forceLayout = false;
        this.cameraWidth = cameraWidth;
        this.cameraHeight = cameraHeight;
        float screenRatio = (float) screenHeight / screenWidth;//屏幕的高宽比
        previewRatio = screenRatio;

        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) getLayoutParams();
        DebugLog.warn("CameraPreViewLayout", "screenWidth: " + screenWidth + ", screenHeight:" + screenHeight + ", cameraWidth:" + cameraHeight + ", cameraHeight:" + cameraWidth);
        float screenScaleh = screenHeight * 1.0f / cameraWidth;
        float scaledHeight = cameraWidth * (screenWidth * 1.0f / cameraHeight);
        int tmpScreenHeight = screenHeight;
        // scaledHeight is the preview height when fitted to the screen width, with cameraWidth
        // along the screen height. If it is too tall, fit the height and center horizontally;
        // otherwise center vertically. Example: a 1080x1920 screen and a 1440x1080 camera give
        // 1440, so the margins are 240 top and bottom.
        if (scaledHeight > tmpScreenHeight) {
            int margin = (int) ((screenWidth - screenScaleh * cameraHeight) / 2);
            DebugLog.warn("CameraPreViewLayout", "margin left and right= " + margin);
            rlp.setMargins(margin, 0, margin, 0);
        } else {
            int margin = (int) ((tmpScreenHeight - scaledHeight) / 2);
            DebugLog.warn("CameraPreViewLayout", "margin top and bottom= " + margin);
            rlp.setMargins(0, margin, 0, margin);
        }
        setLayoutParams(rlp);
        requestLayout();
    }


    public void setScreenHeight(int screenHeight) {
        if (this.screenHeight == screenHeight) {
            return;
        }
        this.screenHeight = screenHeight;
        // Both camera fields stay zero until a layout call runs, so in that case only the new
        // value is stored.
        if (cameraWidth == 0 && cameraHeight == 0) {
            return;
        }
        DebugLog.warn("CameraPreViewLayout", "change root view height, onRequstLayout");
        forceLayout = true;
        // A height change reruns layoutPreview, while a width change reruns layoutForCamera.
        layoutPreview(cameraWidth, cameraHeight);
    }

    public void setScreenWidth(int screenWidth) {
        if (this.screenWidth == screenWidth) {
            return;
        }
        this.screenWidth = screenWidth;
        if (cameraWidth == 0 && cameraHeight == 0) {
            return;
        }
        DebugLog.warn("CameraPreViewLayout", "change root view mScreenWidth, onRequstLayout");
        forceLayout = true;
        layoutForCamera(cameraWidth, cameraHeight);
    }
}
