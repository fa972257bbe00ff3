/*
 * Lists eight touch-region values, NONE among them, with no fields or behaviour of their own.
 */
package com.video.master.function.edit.magic;

/**
 * 描述：触摸区域定义
 */
public enum MagicPenTouchLoc {
    NONE,
    RIGHT,
    CENTER,
    CENTER_VERTICAL,
    CENTER_HORIZONTAL,
    BOTTOM,
    BOTTOM_CENTER_HORIZONTAL,
    BOTTOM_RIGHT;


}
