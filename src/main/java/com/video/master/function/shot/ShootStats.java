/*
 * Static helpers that send shooting, filter, theme and edit analytics. Each method either reports
 * a bare key, or builds a StatEvent under a fixed key and places its arguments into value, page,
 * source, label or extra before reporting it. Durations pass through TimeFormatter.formatDuration,
 * and filter types pass through filterTypeName.
 */
package com.video.master.function.shot;

import app.stats.StatReporter;
import app.stats.event.StatEvent;
import com.video.master.utils.time.TimeFormatter;

public class ShootStats {
    /**
     * The camera-side tag goes into value unchanged.
     */
    public static void reportFrontBack(String tag) {
        StatEvent statEvent = new StatEvent("c000_shoot_frontback");
        statEvent.value = tag;
        StatReporter.report(statEvent);
    }


    public static void reportTapShoot() {
        StatReporter.reportKey("c000_tap_shoot");
    }


    /**
     * Fixed value "2" on the same key that reportCountDownOne and reportCountDown use.
     */
    public static void reportCountDownTwo() {
        StatEvent statEvent = new StatEvent("c000_count_down");
        statEvent.value = "2";
        StatReporter.report(statEvent);
    }


    public static void reportCountDownOne() {
        StatEvent statEvent = new StatEvent("c000_count_down");
        statEvent.value = "1";
        StatReporter.report(statEvent);
    }

    /**
     * Unlike the fixed variants, this puts seconds into page and mode into value, both as decimal
     * strings.
     */
    public static void reportCountDown(int mode, int seconds) {
        StatEvent statEvent = new StatEvent("c000_count_down");
        statEvent.page = seconds + "";
        statEvent.value = mode + "";
        StatReporter.report(statEvent);
    }

    /**
     * seconds goes into value and duration into page, both unformatted.
     */
    public static void reportFullTime(int seconds, int duration) {
        StatEvent statEvent = new StatEvent("a000_shoot_fulltime");
        statEvent.value = seconds + "";
        statEvent.page = duration + "";
        StatReporter.report(statEvent);
    }

    public static void reportFocusing(String loc) {
        StatEvent statEvent = new StatEvent("c000_shoot_focusing");
        statEvent.value = loc;
        StatReporter.report(statEvent);
    }

    public static void reportBack() {
        StatReporter.reportKey("c000_shoot_back");
    }


    /**
     * The four fields carry path, type, formatted length and resolution; only the length is
     * transformed.
     */
    public static void reportGalleryOpenError(String path, String type, long length, String resolution) {
        StatEvent statEvent = new StatEvent("u000_gallery_openfile_error");
        statEvent.value = path;
        statEvent.page = type;
        statEvent.source = TimeFormatter.formatDuration(length);
        statEvent.label = resolution;
        StatReporter.report(statEvent);
    }

    public static void reportBackPop(String tag) {
        StatEvent statEvent = new StatEvent("f000_shoot_back_pop");
        statEvent.value = tag;
        StatReporter.report(statEvent);
    }

    public static void reportPressShoot() {
        StatReporter.reportKey("c000_press_shoot");
    }

    /**
     * The id goes into value and the list item into page.
     */
    public static void reportShootFinish(String id, String listItem) {
        StatEvent statEvent = new StatEvent("c000_shoot_finish");
        statEvent.value = id;
        statEvent.page = listItem;
        StatReporter.report(statEvent);
    }

    /**
     * The numeric theme id is stringified into value; reportThemePic and reportThemePreview fill
     * the same two fields under their own keys.
     */
    public static void reportThemeShoot(long id, String listItem) {
        StatEvent statEvent = new StatEvent("c000_shoot_theme_shoot");
        statEvent.value = id + "";
        statEvent.page = listItem;
        StatReporter.report(statEvent);
    }

    public static void reportThemePic(long id, String listItem) {
        StatEvent statEvent = new StatEvent("c000_shoot_theme_pic");
        statEvent.value = id + "";
        statEvent.page = listItem;
        StatReporter.report(statEvent);
    }

    public static void reportThemePreview(long id, String listItem) {
        StatEvent statEvent = new StatEvent("c000_shoot_theme_preview");
        statEvent.value = id + "";
        statEvent.page = listItem;
        StatReporter.report(statEvent);
    }

    /**
     * Sends the event with no fields set.
     */
    public static void reportFilterEnter() {
        StatEvent statEvent = new StatEvent("c000_shoot_filter_ent");
        StatReporter.report(statEvent);
    }

    /**
     * source holds the filter type name, and label holds the raw length.
     */
    public static void reportFilterChoose(String id, int type, long length) {
        StatEvent statEvent = new StatEvent("c000_shoot_filter_choose");
        statEvent.value = id;
        statEvent.source = filterTypeName(type);
        statEvent.label = String.valueOf(length);
        StatReporter.report(statEvent);
    }

    public static void reportFilterSort(String result) {
        StatEvent statEvent = new StatEvent("b000_shoot_filter_sort");
        statEvent.value = result;
        StatReporter.report(statEvent);
    }

    /**
     * Same field layout as reportFilterChoose, but the length is an int.
     */
    public static void reportFilterLeave(String id, int type, int length) {
        StatEvent statEvent = new StatEvent("c000_shoot_filter_leave");
        statEvent.value = id;
        statEvent.source = filterTypeName(type);
        statEvent.label = String.valueOf(length);
        StatReporter.report(statEvent);
    }

    /**
     * The percent goes into page, and value is left unset.
     */
    public static void reportFilterPercent(int percent) {
        StatEvent statEvent = new StatEvent("c000_shoot_filter_per");
        statEvent.page = String.valueOf(percent);
        StatReporter.report(statEvent);
    }

    /**
     * Levels 1, 2 and 3 map to "20", "40" and "60"; any other level sends an empty string. It
     * shares a key with reportFilterUsed but goes through reportKeyValue.
     */
    public static void reportFilterUsedLevel(int level) {
        String selection = "";
        switch (level) {
            case 1:
                selection = "20";
                break;
            case 2:
                selection = "40";
                break;
            case 3:
                selection = "60";
                break;
        }
        StatReporter.reportKeyValue("c000_shoot_filter_used", selection);
    }

    /**
     * percent and length are floats, stringified with String.valueOf, so 50 becomes "50.0".
     */
    public static void reportFilterUsed(String id, float percent, int type, float length) {
        StatEvent statEvent = new StatEvent("c000_shoot_filter_used");
        statEvent.value = id;
        statEvent.page = String.valueOf(percent);
        statEvent.source = filterTypeName(type);
        statEvent.label = String.valueOf(length);
        StatReporter.report(statEvent);
    }

    public static void reportThemeEnter(String tag) {
        StatEvent statEvent = new StatEvent("c000_shoot_theme_ent");
        statEvent.value = tag;
        StatReporter.report(statEvent);
    }

    /**
     * Only the theme id is sent, in value.
     */
    public static void reportThemeSetError(long id) {
        StatEvent statEvent = new StatEvent("u000_shoot_theme_seterror");
        statEvent.value = id + "";
        StatReporter.report(statEvent);
    }


    public static void reportThemeDown(long id, String listItem) {
        StatEvent statEvent = new StatEvent("c000_shoot_theme_down");
        statEvent.value = id + "";
        statEvent.page = listItem;
        StatReporter.report(statEvent);
    }

    /**
     * The download time is formatted and placed in value, not in source as in other events.
     */
    public static void reportThemeDownOk(long length) {
        StatEvent statEvent = new StatEvent("a000_shoot_theme_down_ok");
        statEvent.value = TimeFormatter.formatDuration(length);
        StatReporter.report(statEvent);
    }

    public static void reportThemeDownFail(String result) {
        StatEvent statEvent = new StatEvent("u000_shoot_theme_down_fail");
        statEvent.value = result;
        StatReporter.report(statEvent);
    }

    public static void reportPushShoot() {
        StatReporter.reportKey("c000_shoot_push_shoot");
    }

    /**
     * The error code goes into value and the stack text into extra.
     */
    public static void reportShootFail(int errorcode, String stack) {
        StatEvent statEvent = new StatEvent("u000_shoot_fail");
        statEvent.value = errorcode + "";
        statEvent.extra = stack;
        StatReporter.report(statEvent);
    }

    public static void reportNoFace() {
        StatReporter.reportKey("u000_shoot_noface");
    }


    /**
     * Here extra holds result and value holds action, the reverse of how most methods use value.
     */
    public static void reportArtCancel(String result, String action) {
        StatEvent statEvent = new StatEvent("c000_edit_art_cannel");
        statEvent.extra = result;
        statEvent.value = action;
        StatReporter.report(statEvent);
    }

    public static void reportArtChoose(String id, long length) {
        StatEvent statEvent = new StatEvent("c000_edit_art_choose");
        statEvent.value = id;
        statEvent.label = String.valueOf(length);
        StatReporter.report(statEvent);
    }

    /**
     * Fills all four fields: id, edit label, formatted length and fix.
     */
    public static void reportThemeEdit(long id, String edit, long length, int fix) {
        StatEvent statEvent = new StatEvent("c000_edit_theme_edit");
        statEvent.value = id + "";
        statEvent.page = edit;
        statEvent.source = TimeFormatter.formatDuration(length);
        statEvent.label = fix + "";
        StatReporter.report(statEvent);
    }

    /**
     * The id goes into value, the filtered string into page, the filter type name into source and
     * the raw filter value into label.
     */
    public static void reportThemeFilterChange(long id, String filteredString, int filterType, long filterValue) {
        StatEvent statEvent = new StatEvent("c000_shoot_theme_chge_filter");
        statEvent.value = String.valueOf(id);
        statEvent.page = filteredString;
        statEvent.source = filterTypeName(filterType);
        statEvent.label = String.valueOf(filterValue);
        StatReporter.report(statEvent);
    }


    /**
     * Maps 2 to "color" and 3 to "scenery"; every other value, including 0, 1 and negatives,
     * becomes "people".
     */
    public static String filterTypeName(int filterType) {
        return filterType == 2 ? "color" : filterType == 3 ? "scenery" : "people";
    }
}
