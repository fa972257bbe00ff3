/*
 * Reporting helpers for saving and sharing. Each method fills a StatEvent that has a fixed event
 * name, putting its arguments into the value, extra and source fields, and hands it to
 * StatReporter. Two share methods use the same event name and differ only in which fields they
 * fill.
 */
package com.video.master.function.share;

import app.stats.StatReporter;
import app.stats.event.StatEvent;
import com.video.master.utils.logging.DebugLog;

/**
 * 分享相关的上报
 */
public class ShareReporter {

    /**
     * 编辑主题保存的上报
     */
    public static void reportEditThemeSave(long id, String name, String duration) {
        // The numeric id travels as text in value, with the theme name in extra and the duration
        // in source.
        StatEvent event = new StatEvent("c000_edit_theme_save");
        event.value = id + "";
        event.extra = name;
        event.source = duration;
        StatReporter.report(event);
    }

    /**
     * 保存页退出的上报
     */
    public static void reportSaveExit(long elapsedTime, long totalDuration) {
        StatEvent event = new StatEvent("c000_save_exit");
        // Both times are joined with a semicolon, so 1200 and 5000 give "1200;5000".
        event.value = String.valueOf(elapsedTime) + ';' + totalDuration;
        DebugLog.info("KQZ", "uploadSaveReturn: " + event.detail);
        StatReporter.report(event);
    }

    /**
     * 分享页面上报
     *
     * @param type 分享类型
     * @param source 来源
     */
    public static void reportSaveShareByType(String type, String source) {
        StatEvent event = new StatEvent("c000_save_share");
        event.value = type;
        event.source = source;
        StatReporter.report(event);
    }

    public static void reportSaveShareByApp(String packageName, String appName) {
        // Same event name as reportSaveShareByType, but the package goes in value and the app
        // label in extra, and no source is set.
        StatEvent event = new StatEvent("c000_save_share");
        event.value = packageName;
        event.extra = appName;
        StatReporter.report(event);
    }

    public static void reportSaveReedit(String source) {
        StatReporter.reportEvent("c000_save_reedit", source);
    }

    public static void reportSaveDone(String source) {
        StatEvent event = new StatEvent("c000_save_done");
        event.source = source;
        StatReporter.report(event);
    }

    public static void reportSaveSuccess(long length, double pixel, String video_id) {
        StatEvent event = new StatEvent("a000_save_succ");
        event.value = String.valueOf(length);
        event.extra = video_id;
        // The source is fixed to "1" here, while reportSaveSuccessDetail sends the same event with
        // a source chosen by the caller.
        event.source = "1";
        DebugLog.info("KQZ", "uploadSaveSuccess: " + event.detail);
        StatReporter.report(event);
    }

    public static void reportSaveSuccessDetail(long length, String video_id, String source) {
        StatEvent event = new StatEvent("a000_save_succ");
        event.value = String.valueOf(length);
        event.extra = video_id;
        event.source = source;
        StatReporter.report(event);
    }

    public static void reportThemeShare(long id, String name) {
        StatEvent event = new StatEvent("c000_save_theme_share");
        event.value = id + "";
        event.extra = name;
        StatReporter.report(event);
    }

}
