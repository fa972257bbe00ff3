/*
 * Converts a touch point on a w by h preview into a square focus region in camera coordinates.
 * computeFocusRect sizes the square as an eighth of the larger side times scale, keeps it inside
 * the preview with clamp, maps it through the given matrix and rounds it with toRect.
 */
package com.video.master.camera;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class FocusUtils {
    public static Rect computeFocusRect(int x, int y,float scale,int w,int h,Matrix mPreviewToCamera) {
        int size = (int) (((float) getFocusSize(w,h)) * scale);
        int half = size / 2;
        // Example: w 1080, h 1920, scale 1 gives size 240; x 50 gives left = clamp(-70, 0, 840) =
        // 0. If size exceeds w, the max bound is negative and wins, because clamp tests max first.
        int left = clamp(x - half, 0, w - size);
        int top = clamp(y - half, 0, h - size);
        RectF rectF = new RectF((float) left, (float) top, (float) (left + size), (float) (top + size));
        Rect rect = new Rect();
        mPreviewToCamera.mapRect(rectF);
        toRect(rectF, rect);
        return rect;
    }

    private static int getFocusSize(int w,int h) {
        // min holds the larger side: 1080 by 1920 gives 1920 / 8 = 240.
        int min = Math.max(w, h);
        return min / 8;
    }

    public static void toRect(RectF rectF, Rect rect) {
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
    }

    public static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

}
