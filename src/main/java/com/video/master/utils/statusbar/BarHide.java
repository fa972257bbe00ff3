/*
 * Names the four ways the status and navigation bars can be hidden or shown.
 */
package com.video.master.utils.statusbar;

public enum BarHide {
    //隐藏状态栏
    FLAG_HIDE_STATUS_BAR,

    //隐藏虚拟按键(导航栏)
    FLAG_HIDE_NAVIGATION_BAR,

    //隐藏状态栏和导航栏
    FLAG_HIDE_BAR,

    //显示状态栏和导航栏
    FLAG_SHOW_BAR,

}
