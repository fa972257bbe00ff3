/*
 * Aligns a view inside its parent by setting its top-left pixel position to the centred value plus
 * its offset. For example, parent width 1080, width 480 and offset 0 give posX 300. GLView.layout
 * stores the parent size before calling these methods.
 */
package com.video.master.gpuimage.animation;

public class GLPositioner {
    public static void alignCenter(GLView view) {
        alignHorizontal(view);
        alignVertical(view);
    }

    public static void alignHorizontal(GLView view) {
        view.setPosX((view.getParentWidth() - view.getWidth()) / 2 + view.getOffsetX());
    }

    public static void alignVertical(GLView view) {
        view.setPosY((view.getParentHeight() - view.getHeight()) / 2 + view.getOffsetY());
    }
}
