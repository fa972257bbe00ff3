/*
 * Turns actions and outcomes on the video edit screens into analytics events and passes each one
 * to StatReporter. Most methods build a StatEvent under a fixed event name, fill some of its
 * value1 to value5 slots, and call StatReporter.report; the rest use the reporter's shortcuts
 * (reportSimple, reportWithValue, reportWithInt, reportWithFlag, reportWithTwoValues). A few
 * helpers turn raw inputs into report codes: convertLegacyId remaps numeric id strings,
 * functionToCode maps a WowFunction to a digit string, and the two ratio methods build labels such
 * as "16:9*fit". Each call sends at most one event and keeps nothing between calls, though
 * reportEditSaved and reportFilterChosen read the current state of VideoEditDataManager and
 * FilterManager when they run.
 */
package com.video.master.function.edit;

import android.text.TextUtils;
import android.util.Pair;

import app.filter.manager.FilterManager;
import app.stats.StatReporter;
import app.stats.event.StatEvent;
import com.video.master.av.edit.VideoCropRatio;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.WowFunction;
import com.video.master.function.home.HomeStatistics;
import com.video.master.function.shot.ShootStats;
import com.video.master.gpuimage.scale.GPUImageScaleType;

/**
 * Declares no fields and only static methods, so no call depends on an earlier one, and events
 * reach the reporter in the order the callers invoke these methods.
 */
public class EditEventReporter {
    /**
     * Only a null name is dropped; any other string becomes value1 of a new event with no further
     * checks.
     */
    public static void reportBackgroundColorArgb(String argbName) {
        if (argbName != null) {
            StatEvent event = new StatEvent("c000_edit_bgcolor_argb");
            event.value1 = argbName;
            StatReporter.report(event);
        }
    }

    /**
     * Same null filter as reportBackgroundColorArgb, but the name goes through the reportWithValue
     * shortcut instead of a hand-built StatEvent.
     */
    public static void reportBackgroundColorClick(String colorName) {
        if (colorName != null) {
            StatReporter.reportWithValue("c000_edit_bgcolor_cli", colorName);
        }
    }

    /**
     * Sends the same kind of payload as reportBackgroundColorClick under the save event name, and
     * also skips a null name.
     */
    public static void reportBackgroundColorSave(String colorName) {
        if (colorName != null) {
            StatReporter.reportWithValue("c000_edit_bgcolor_save", colorName);
        }
    }

    /**
     * The int goes to the reporter unchecked, so any value the caller picks, including negatives,
     * is reported.
     */
    public static void reportRatioSelected(int ratioType) {
        StatReporter.reportWithInt("c000_edit_ratio_sel", ratioType);
    }

    /**
     * Builds a label from scale type and ratio, for example FIT with MUSICALLY gives "9:16*fit"
     * and FULL with INS_RECT gives "1:1*full". Switching on a null type throws
     * NullPointerException, as Java enum switches do, and so does a null ratio once the FIT or
     * FULL branch is taken.
     */
    public static void reportRatioUsed(GPUImageScaleType type, VideoCropRatio ratio) {
        // 填充模式下的自定义比例不上报
        if (type == GPUImageScaleType.FULL && ratio == VideoCropRatio.CUSTOM) {
            return;
        }

        StatEvent event = new StatEvent("c000_edit_ratio_use");
        String value = null;
        switch (type) {
            case FIT:
                // Under FIT, a ratio other than the four named here leaves value null, and the
                // event is still sent with a null value1.
                switch (ratio) {
                    case YOU_TUBE:
                        value = "16:9*fit";
                        break;
                    case MUSICALLY:
                        value = "9:16*fit";
                        break;
                    case INS_A:
                        value = "4:5*fit";
                        break;
                    case INS_RECT:
                        value = "1:1*fit";
                        break;
                }
                break;
            case FULL:
                switch (ratio) {
                    case YOU_TUBE:
                        value = "16:9*full";
                        break;
                    case MUSICALLY:
                        value = "9:16*full";
                        break;
                    case INS_A:
                        value = "4:5*full";
                        break;
                    case INS_RECT:
                        value = "1:1*full";
                        break;
                }
                break;
            // Every scale type other than FIT and FULL lands here; "original" is only a marker
            // that makes the check below drop the event.
            default:
                value = "original";
                break;
        }

        // Returning here means that non-FIT, non-FULL scale types produce no event at all, unlike
        // reportRatioLeft, which sends "original".
        if ("original".equals(value)) {
            return;
        }

        event.value1 = value;
        StatReporter.report(event);
    }

    /**
     * Uses the same label table as reportRatioUsed but sends every combination: an unknown scale
     * type is reported as "original", and a ratio outside the four named ones, including FULL with
     * CUSTOM, leaves key null. The pair and both of its members must be non-null, or the switches
     * throw NullPointerException. The caller's value is copied into value2 unchanged.
     */
    public static void reportRatioLeft(Pair<GPUImageScaleType, VideoCropRatio> pair, String value) {
        StatEvent event = new StatEvent("c000_edit_ratio_leave");
        String key = null;
        switch (pair.first) {
            case FIT:
                switch (pair.second) {
                    case YOU_TUBE:
                        key = "16:9*fit";
                        break;
                    case MUSICALLY:
                        key = "9:16*fit";
                        break;
                    case INS_A:
                        key = "4:5*fit";
                        break;
                    case INS_RECT:
                        key = "1:1*fit";
                        break;
                }
                break;
            case FULL:
                switch (pair.second) {
                    case YOU_TUBE:
                        key = "16:9*full";
                        break;
                    case MUSICALLY:
                        key = "9:16*full";
                        break;
                    case INS_A:
                        key = "4:5*full";
                        break;
                    case INS_RECT:
                        key = "1:1*full";
                        break;
                }
                break;
            default:
                key = "original";
                break;
        }
        event.value1 = key;
        event.value2 = value;
        StatReporter.report(event);
    }

    public static void reportSpliceTab(int type) {
        StatReporter.reportWithInt("c000_edit_splice_tab", type);
    }

    /**
     * The caller's string goes into value1 unchanged; no null or empty filter is applied.
     */
    public static void reportSplitEnter(String value) {
        StatEvent event = new StatEvent("c000_edit_split_ent");
        event.value1 = value;
        StatReporter.report(event);
    }

    public static void reportSplitCancelled() {
        StatReporter.report(new StatEvent("c000_edit_split_cancel"));
    }

    public static void reportSplitUsed() {
        StatReporter.report(new StatEvent("c000_edit_split_used"));
    }

    /**
     * type fills value1 and source fills value2, in parameter order.
     */
    public static void reportSplitSaved(String type, String source) {
        StatEvent event = new StatEvent("c000_edit_split_save");
        event.value1 = type;
        event.value2 = source;
        StatReporter.report(event);
    }

    public static void reportSplitMove() {
        StatReporter.report(new StatEvent("c000_edit_split_move"));
    }

    public static void reportEditAdd() {
        StatReporter.reportSimple("c000_edit_add");
    }

    public static void reportEditDelete() {
        StatReporter.reportSimple("c000_edit_delete");
    }

    public static void reportEditTab() {
        StatReporter.report(new StatEvent("c000_edit_edit_tab"));
    }

    public static void reportPushSaved() {
        StatReporter.report(new StatEvent("c000_save_pushcli_saved"));
    }

    public static void reportPushSaving() {
        StatReporter.report(new StatEvent("c000_save_pushcli_saving"));
    }

    public static void reportFullPushSaved() {
        StatReporter.report(new StatEvent("f000_save_push_saved"));
    }

    public static void reportFullPushSaving() {
        StatReporter.report(new StatEvent("f000_save_push_saving"));
    }

    /**
     * The reason text goes into value1 unchanged; this event name uses the u000 prefix that the
     * other failure reports in this class also use.
     */
    public static void reportSelectFailed(String reason) {
        StatEvent event = new StatEvent("u000_edit_select_fail");
        event.value1 = reason;
        StatReporter.report(event);
    }

    /**
     * value goes through convertLegacyId, so "12" is reported as "5", and a null value throws
     * NullPointerException there. The int type is turned into its report code by
     * HomeStatistics.toStatCode.
     */
    public static void reportEditOpened(String value, int type) {
        StatEvent event = new StatEvent("f000_open_edit");
        event.value1 = convertLegacyId(value);
        event.value2 = HomeStatistics.toStatCode(type);
        StatReporter.report(event);
    }

    /**
     * value2 is filled only when scale is exactly "1". It holds the number of edit items held by
     * the VideoEditDataManager singleton at the moment of the call, for example three items give
     * "3". For any other scale, including null, which "1".equals handles, value2 stays unset.
     */
    public static void reportEditSaved(String scale, String type) {
        StatEvent event = new StatEvent("c000_edit_save");
        event.value1 = scale;
        if ("1".equals(scale)) {
            // Appending "" turns the int size into its decimal text.
            event.value2 = VideoEditDataManager.getInstance().getEditItems().size() + "";
        }
        event.value3 = type;
        StatReporter.report(event);
    }

    public static void reportEditBack(String s, String value) {
        StatEvent event = new StatEvent("c000_edit_back");
        event.value1 = value;
        StatReporter.report(event);
    }

    public static void reportPauseClicked() {
        StatReporter.report(new StatEvent("c000_edit_pause_click"));
    }

    public static void reportPlayClicked() {
        StatReporter.report(new StatEvent("c000_edit_play_click"));
    }

    public static void reportSeekbarMove() {
        StatReporter.report(new StatEvent("c000_edit_seekbar_move"));
    }

    public static void reportDeleteConfirmed() {
        StatReporter.reportSimple("c000_edit_delete_ok");
    }

    public static void reportDeleteCancelled() {
        StatReporter.reportSimple("c000_edit_delete_no");
    }

    /**
     * info is copied into value1 as given.
     */
    public static void reportTrimPlay(String info) {
        StatEvent event = new StatEvent("c000_edit_trim_play");
        event.value1 = info;
        StatReporter.report(event);
    }

    public static void reportTrimPause() {
        StatReporter.report(new StatEvent("c000_edit_trim_pause"));
    }

    public static void reportTrimLeftMove() {
        StatReporter.report(new StatEvent("c000_edit_trim_left_move"));
    }

    public static void reportTrimRight() {
        StatReporter.report(new StatEvent("c000_edit_trim_right"));
    }

    /**
     * Both ints are written in decimal, for example before 15000 and after 9000 give value1
     * "15000" and value2 "9000".
     */
    public static void reportTrimSaved(int before, int after) {
        StatEvent event = new StatEvent("c000_edit_trim_save");
        event.value1 = String.valueOf(before);
        event.value2 = String.valueOf(after);
        StatReporter.report(event);
    }

    public static void reportTrimLine() {
        StatReporter.reportSimple("c000_edit_trim_line");
    }

    /**
     * Sends the int result through the reportWithInt shortcut; reportTrimCancel below does the
     * same under a different event name.
     */
    public static void reportTrimCancelPopup(int result) {
        StatReporter.reportWithInt("c000_edit_trim_can_pop", result);
    }

    public static void reportTrimCancel(int result) {
        StatReporter.reportWithInt("c000_edit_trim_can", result);
    }

    /**
     * info goes through the same convertLegacyId remap as reportEditOpened, so it must be
     * non-null.
     */
    public static void reportTrimEnter(String info) {
        StatEvent event = new StatEvent("c000_edit_trim_ent");
        event.value1 = convertLegacyId(info);
        StatReporter.report(event);
    }

    /**
     * The two long times are written as decimal text in value1 and value2, and the int source as
     * decimal text in value3.
     */
    public static void reportTrimUsed(long startTimeInMilliSeconds, long endTimeInMilliSeconds, int source) {
        StatEvent event = new StatEvent("c000_edit_trim_used");
        event.value1 = String.valueOf(startTimeInMilliSeconds);
        event.value2 = String.valueOf(endTimeInMilliSeconds);
        event.value3 = String.valueOf(source);
        StatReporter.report(event);
    }

    /**
     * Maps six WowFunction values to "1" to "6" in the order of the cases, so Sticker gives "4"
     * and StickerFont gives "6". Both null and any constant not listed give "0", so a "0" in the
     * report does not tell them apart.
     */
    private static String functionToCode(WowFunction function) {

        // This guard is needed because a switch on a null enum throws NullPointerException.
        if (function == null) {
            return "0";
        }

        String functionName = "0";
        switch (function) {
            case Theme:
                functionName = "1";
                break;
            case Music:
                functionName = "2";
                break;
            case Magic:
                functionName = "3";
                break;
            case Sticker:
                functionName = "4";
                break;
            case FXCamera:
                functionName = "5";
                break;
            case StickerFont:
                functionName = "6";
                break;
        }

        return functionName;
    }

    /**
     * Slots do not follow parameter order: result goes to value3 as decimal text and name to
     * value4, so readers of this event match fields by slot, not by argument position.
     */
    public static void reportMusicUsed(String function, String style, String name, int result) {
        StatEvent event = new StatEvent("c000_edit_music_used");
        event.value1 = function;
        event.value2 = style;
        event.value4 = name;
        event.value3 = String.valueOf(result);
        StatReporter.report(event);
    }

    /**
     * A null or empty text drops the whole event, because TextUtils.isEmpty treats null as empty;
     * fontTypeface and isCanceled are not checked.
     */
    public static void reportTextUsed(String fontTypeface, String isCanceled, String text) {
        if (!TextUtils.isEmpty(text)) {
            StatEvent event = new StatEvent("c000_edit_text_used");
            event.value1 = fontTypeface;
            event.value2 = isCanceled;
            event.value3 = text;
            StatReporter.report(event);
        }
    }

    /**
     * All four strings are copied into value1 to value4 in parameter order without conversion.
     */
    public static void reportProsCancelled(String value1, String value2, String value3, String value4) {
        StatEvent event = new StatEvent("c000_edit_pros_cancel");
        event.value1 = value1;
        event.value2 = value2;
        event.value3 = value3;
        event.value4 = value4;
        StatReporter.report(event);
    }

    /**
     * The function becomes a digit code through functionToCode, so Music is reported as "2" and a
     * null function as "0".
     */
    public static void reportDownloadFailed(WowFunction function, String errDescription) {
        StatEvent event = new StatEvent("u000_edit_down_fail");
        event.value1 = functionToCode(function);
        event.value2 = errDescription;
        StatReporter.report(event);
    }

    /**
     * Fills its slots the same way as reportDownloadFailed, with the URL string in value2 in place
     * of the error text.
     */
    public static void reportDownloadSucceeded(WowFunction function, String downLoadURL) {
        StatEvent event = new StatEvent("a000_edit_down_ok");
        event.value1 = functionToCode(function);
        event.value2 = downLoadURL;
        StatReporter.report(event);
    }

    /**
     * The int result is reported as decimal text in value1; reportMusicScanCancelled below follows
     * the same layout.
     */
    public static void reportMusicScanDone(int result) {
        StatEvent event = new StatEvent("c000_edit_music_scan_done");
        event.value1 = String.valueOf(result);
        StatReporter.report(event);
    }

    public static void reportMusicScanCancelled(int result) {
        StatEvent event = new StatEvent("c000_edit_music_scan_cancel");
        event.value1 = String.valueOf(result);
        StatReporter.report(event);
    }

    public static void reportMusicScanEnter() {
        StatReporter.report(new StatEvent("c000_edit_music_scan_ent"));
    }

    /**
     * The tab string is copied into value1; the other music-edit tab reports that follow use the
     * same single-slot layout.
     */
    public static void reportMusicEditSlide(String tab) {
        StatEvent event = new StatEvent("c000_edit_music_edit_slide");
        event.value1 = tab;
        StatReporter.report(event);
    }

    public static void reportMusicEditCancel(String tab) {
        StatEvent event = new StatEvent("c000_edit_music_edit_can");
        event.value1 = tab;
        StatReporter.report(event);
    }

    public static void reportMusicEditCancelPopup(String tab) {
        StatEvent event = new StatEvent("c000_edit_muaic_edit_can_pop");
        event.value1 = tab;
        StatReporter.report(event);
    }

    /**
     * Slot order differs from parameter order: tab goes to value1, musicId to value2, ret to
     * value3 and musicSource to value4.
     */
    public static void reportMusicEditBack(String tab, String ret, String musicId, String musicSource) {
        StatEvent event = new StatEvent("c000_edit_music_edit_back");
        event.value1 = tab;
        event.value3 = ret;
        event.value2 = musicId;
        event.value4 = musicSource;
        StatReporter.report(event);
    }

    public static void reportMusicEditDone(String tab) {
        StatEvent event = new StatEvent("c000_edit_music_edit_done");
        event.value1 = tab;
        StatReporter.report(event);
    }

    public static void reportMusicListBack(String s) {
        StatReporter.report(new StatEvent("c000_edit_music_list_back"));
    }

    /**
     * The value string goes into value1 unchanged; reportActiveUseTime uses the same layout.
     */
    public static void reportActiveEditTime(String value) {
        StatEvent event = new StatEvent("c000_active_edit_time");
        event.value1 = value;
        StatReporter.report(event);
    }

    public static void reportActiveUseTime(String value) {
        StatEvent event = new StatEvent("c000_active_use_time");
        event.value1 = value;
        StatReporter.report(event);
    }

    /**
     * s is copied into value1 and count into value2, both unchanged.
     */
    public static void reportActiveFunctionUsed(String s, String count) {
        StatEvent event = new StatEvent("c000_active_use_fun");
        event.value1 = s;
        event.value2 = count;
        StatReporter.report(event);
    }

    /**
     * Remaps the incoming string before sending. "-1" becomes "2", "12" becomes "5", "8" to "11"
     * become "6" to "9", and "1", "3" and "4" stay the same. Any other string, including "2",
     * passes through unchanged. This differs from convertLegacyId only for "-1", which that method
     * leaves as "-1". Switching on a null string throws NullPointerException.
     */
    public static void reportMusicEnter(String activityNum) {
        StatEvent event = new StatEvent("c000_edit_music_ent");
        switch (activityNum) {
            case "1":
                activityNum = "1";
                break;
            case "-1":
                activityNum = "2";
                break;
            case "3":
                activityNum = "3";
                break;
            case "4":
                activityNum = "4";
                break;
            case "12":
                activityNum = "5";
                break;
            case "8":
                activityNum = "6";
                break;
            case "9":
                activityNum = "7";
                break;
            case "10":
                activityNum = "8";
                break;
            case "11":
                activityNum = "9";
                break;
        }
        event.value1 = activityNum;
        StatReporter.report(event);
    }

    /**
     * value1 starts as strength, but an action of "1", "2" or "5" overwrites it with "1", "2" and
     * "2", while any other action keeps strength. A null action throws NullPointerException at the
     * string switch. The third argument goes to value3.
     */
    public static void reportProsFailed(String strength, String action, String value) {
        StatEvent strenthritonEvent = new StatEvent("u000_edit_pros_fail");
        strenthritonEvent.value1 = strength;
        switch (action) {
            case "1":
                strenthritonEvent.value1 = "1";
                break;
            case "2":
                strenthritonEvent.value1 = "2";
                break;
            case "5":
                strenthritonEvent.value1 = "2";
                break;
        }
        strenthritonEvent.value3 = value;
        StatReporter.report(strenthritonEvent);
    }

    /**
     * strength fills value1 and oldSize fills value2, unchanged.
     */
    public static void reportProsSucceeded(String strength, String oldSize) {
        StatEvent strenthritonEvent = new StatEvent("a000_edit_pros_suc");
        strenthritonEvent.value1 = strength;
        strenthritonEvent.value2 = oldSize;
        StatReporter.report(strenthritonEvent);
    }

    public static void reportProsShown(String newSiz) {
        StatEvent strenthritonEvent = new StatEvent("c000_edit_pros_show");
        strenthritonEvent.value1 = newSiz;
        StatReporter.report(strenthritonEvent);
    }

    /**
     * All four strings go into value1 to value4 in parameter order.
     */
    public static void reportStickerUsed(String type, String style, String name, String code) {
        StatEvent event = new StatEvent("c000_edit_sticker_used");
        event.value1 = type;
        event.value2 = style;
        event.value3 = name;
        event.value4 = code;
        StatReporter.report(event);
    }

    /**
     * time goes to value1 and result to value2, both as given.
     */
    public static void reportPhotoUsed(String time, String result) {
        StatEvent event = new StatEvent("c000_edit_photo_used");
        event.value1 = time;
        event.value2 = result;
        StatReporter.report(event);
    }

    public static void reportPhotoLoadFailed(String value1, String value2) {
        StatEvent event = new StatEvent("u000_edit_photo_load_fail");
        event.value1 = value1;
        event.value2 = value2;
        StatReporter.report(event);
    }

    /**
     * The argument goes through convertLegacyId before sending, so a value such as "9" is reported
     * as "7" and other strings pass through; it must be non-null.
     */
    public static void reportArtEnter(String url) {
        StatReporter.reportWithValue("c000_edit_art_ent", convertLegacyId(url));
    }

    /**
     * time is written as decimal text in value2. percent is turned into text by concatenation,
     * which gives the same text as String.valueOf, and goes to value4. value3 is left unset.
     */
    public static void reportArtLeft(String id, int time, int percent) {
        StatEvent event = new StatEvent("c000_edit_art_leave");
        event.value1 = id;
        event.value2 = String.valueOf(time);
        event.value4 = "" + percent;
        StatReporter.report(event);
    }

    /**
     * rate is written with Java float formatting, so 0.75f gives "0.75" and 1f gives "1.0". val is
     * turned into a name by ShootStats.filterTypeName, and duration is written as decimal text in
     * value4.
     */
    public static void reportFilterUsed(String type, int val, float rate, long duration) {
        StatEvent event = new StatEvent("c000_edit_filter_used");
        event.value1 = type;
        event.value2 = String.valueOf(rate);
        event.value3 = ShootStats.filterTypeName(val);
        event.value4 = String.valueOf(duration);
        StatReporter.report(event);
    }

    /**
     * Same layout as reportFilterUsed except that value3 is left unset, because no filter type is
     * passed.
     */
    public static void reportArtUsed(String type, float rate, long duration) {
        StatEvent event = new StatEvent("c000_edit_art_used");
        event.value1 = type;
        event.value2 = String.valueOf(rate);
        event.value4 = String.valueOf(duration);
        StatReporter.report(event);
    }

    /**
     * Only value2 is filled; value1 stays unset, as in reportFilterPercent.
     */
    public static void reportArtPercent(int value) {
        StatEvent event = new StatEvent("c000_edit_art_per");
        event.value2 = String.valueOf(value);
        StatReporter.report(event);
    }

    public static void reportTextEnter() {
        StatReporter.reportSimple("c000_edit_text_enter");
    }

    /**
     * The typeface string goes into value1; reportTextEdit below has the same layout.
     */
    public static void reportTextChosen(String fontTypeface) {
        StatEvent event = new StatEvent("c000_edit_text_choose");
        event.value1 = fontTypeface;
        StatReporter.report(event);
    }

    public static void reportTextAddConfirmed() {
        StatReporter.reportSimple("c000_edit_text_add_ok");
    }

    public static void reportTextEdit(String fontTypeface) {
        StatEvent event = new StatEvent("c000_edit_text_edit");
        event.value1 = fontTypeface;
        StatReporter.report(event);
    }

    /**
     * time is copied into value1 unchanged.
     */
    public static void reportTextAddMore(String time) {
        StatEvent event = new StatEvent("c000_edit_text_addmore");
        event.value1 = time;
        StatReporter.report(event);
    }

    public static void reportTextCancel() {
        StatReporter.reportSimple("c000_edit_text_cancel");
    }

    /**
     * Both strings are copied as given, typeface to value1 and isNotNull to value2.
     */
    public static void reportTextEntryWithDetails(String fontTypeface, String isNotNull) {
        StatEvent event = new StatEvent("c000_edit_text_ent");
        event.value1 = fontTypeface;
        event.value2 = isNotNull;
        StatReporter.report(event);
    }

    /**
     * Both flags travel as the caller's strings; no boolean encoding is applied here.
     */
    public static void reportTextChanged(String isTranslated, String isCustomized) {
        StatEvent event = new StatEvent("c000_edit_text_change");
        event.value1 = isTranslated;
        event.value2 = isCustomized;
        StatReporter.report(event);
    }

    /**
     * The float offset uses Java float formatting, so -2.5f gives "-2.5" and 3f gives "3.0".
     */
    public static void reportTextSizeChanged(float offset) {
        StatEvent event = new StatEvent("c000_edit_text_size");
        event.value1 = String.valueOf(offset);
        StatReporter.report(event);
    }

    public static void reportTextColorClick() {
        StatReporter.report(new StatEvent("c000_edit_text_color"));
    }

    /**
     * Integer.toHexString prints the colour as unsigned lowercase hex with no leading zeros, so
     * opaque red 0xFFFF0000 becomes "ffff0000" and 0x0000FF00 becomes "ff00".
     */
    public static void reportTextColorChosen(int intColor) {
        StatEvent event = new StatEvent("c000_edit_text_color_choose");
        event.value1 = Integer.toHexString(intColor);
        StatReporter.report(event);
    }

    public static void reportTextSeekbarMove() {
        StatReporter.reportSimple("c000_edit_text_seekbar");
    }

    /**
     * Writes the int to value2 and leaves value1 unset, matching reportArtPercent.
     */
    public static void reportFilterPercent(int value) {
        StatEvent event = new StatEvent("c000_edit_filter_per");
        event.value2 = String.valueOf(value);
        StatReporter.report(event);
    }

    public static void reportFilterSorted(String order) {
        StatEvent event = new StatEvent("c000_edit_filter_sort");
        event.value1 = order;
        StatReporter.report(event);
    }

    /**
     * result and degree are written as decimal text in value2 and value4, and filterType is named
     * through ShootStats.filterTypeName for value3.
     */
    public static void reportFilterLeft(String filterName, int result, int filterType, int degree) {
        StatEvent event = new StatEvent("c000_edit_filter_leave");
        event.value1 = filterName;
        event.value2 = String.valueOf(result);
        event.value3 = ShootStats.filterTypeName(filterType);
        event.value4 = "" + degree;
        StatReporter.report(event);
    }

    /**
     * Both value1 and value4 come from the filter at the same index in
     * FilterManager.getAllFilters(), read once for its name and once for its filter id. The index
     * must address an existing entry of that list.
     */
    public static void reportFilterChosen(int index, int filterType) {
        StatEvent event = new StatEvent("c000_edit_filter_choose");
        event.value1 = FilterManager.getAllFilters().get(index).getName();
        event.value3 = ShootStats.filterTypeName(filterType);
        event.value4 = "" + FilterManager.getAllFilters().get(index).getFilterId();
        StatReporter.report(event);
    }

    /**
     * type goes through convertLegacyId, so it must be non-null, and "11" is reported as "9".
     */
    public static void reportFilterEnter(String type) {
        StatReporter.reportWithValue("c000_edit_filter_ent", convertLegacyId(type));
    }

    /**
     * true is sent as "1" and false as "2" through reportWithFlag.
     */
    public static void reportThemeDuration(boolean flag) {
        StatReporter.reportWithFlag("c000_edit_theme_dur", flag ? "1" : "2");
    }

    /**
     * The float offset is formatted as in reportTextSizeChanged, for example 0.5f gives "0.5".
     */
    public static void reportMusicVolumeChanged(float offset) {
        StatEvent event = new StatEvent("c000_edit_music_vol");
        event.value1 = String.valueOf(offset);
        StatReporter.report(event);
    }

    /**
     * The title is sent as given; the boolean becomes "1" for true and "2" for false as the second
     * value.
     */
    public static void reportThemeIntroTitle(String introTitle, boolean hasModifiedTitle) {
        StatReporter.reportWithTwoValues("c000_edit_theme_intro_title", introTitle, hasModifiedTitle ? "1" : "2");
    }

    /**
     * shortTheme is "1" when the theme is a short theme and "2" otherwise.
     */
    public static void reportThemeTextEdit(String themeName, String shortTheme) {
        StatReporter.reportWithTwoValues("c000_edit_theme_text", themeName, shortTheme);
    }

    public static void reportThemeOutro() {
        StatReporter.reportSimple("c000_edit_theme_outro");
    }

    /**
     * Uses the same encoding as reportThemeDuration, "1" for enabled and "2" for disabled, written
     * with if/else in place of a conditional expression.
     */
    public static void reportThemeOutroToggled(boolean enable) {
        StatEvent event = new StatEvent("c000_edit_theme_outro_onoff");
        if (enable) {
            event.value1 = "1";
        } else {
            event.value1 = "2";
        }
        StatReporter.report(event);
    }

    /**
     * The float offset is formatted with String.valueOf, as in the music volume report.
     */
    public static void reportVideoVolumeChanged(float offset) {
        StatEvent event = new StatEvent("c000_edit_video_vol");
        event.value1 = String.valueOf(offset);
        StatReporter.report(event);
    }

    public static void reportThemeTabOpened() {
        StatReporter.reportSimple("c000_edit_theme_tab");
    }

    public static void reportMagicEnter(String effectName) {
        StatEvent event = new StatEvent("c000_magic_ent");
        event.value1 = effectName;
        StatReporter.report(event);
    }

    /**
     * effectType goes to value3 and value2 stays unset.
     */
    public static void reportMagicSaved(String effectName, String effectType) {
        StatEvent event = new StatEvent("c000_edit_magic_save");
        event.value1 = effectName;
        event.value3 = effectType;
        StatReporter.report(event);
    }

    /**
     * isNew picks one of two event names; nothing else is attached.
     */
    public static void reportMagicPause(boolean isNew) {
        if (isNew) {
            StatReporter.reportSimple("c000_gui_magic_pause");
        } else {
            StatReporter.reportSimple("c000_magic_pause");
        }
    }

    /**
     * isNew picks the event name; the new path uses reportSimple and the other path sends a bare
     * StatEvent.
     */
    public static void reportMagicPlay(boolean isNew, boolean success) {
        if (isNew) {
            StatReporter.reportSimple("c000_gui_magic_play");
        } else {
            StatReporter.report(new StatEvent("c000_magic_play"));
        }
    }

    /**
     * event starts null, but both branches assign it, so the slot writes below always run on an
     * event. type and name fill value1 and value2 under either name.
     */
    public static void reportMagicSelected(String type, String name, boolean isNew) {
        StatEvent event = null;
        if (isNew) {
            event = new StatEvent("c000_magic_hpgui_sel");
        } else {
            event = new StatEvent("c000_magic_selfx");
        }

        event.value1 = type;
        event.value2 = name;
        StatReporter.report(event);
    }

    /**
     * Follows the same two-name pattern as reportMagicSelected, with style in value1 and name in
     * value2 under either name.
     */
    public static void reportMagicAdded(String effectStyle, String effectName, boolean isNew) {
        StatEvent event = null;
        if (isNew) {
            event = new StatEvent("c000_magic_hpgui_add");
        } else {
            event = new StatEvent("c000_magic_addfx");
        }

        event.value1 = effectStyle;
        event.value2 = effectName;
        StatReporter.report(event);
    }

    /**
     * Only the non-new event carries style and name; the new event is sent with no values set.
     */
    public static void reportMagicUndo(String effectStyle, String effectName, boolean isNew) {
        StatEvent event = null;
        if (isNew) {
            event = new StatEvent("c000_gui_magic_undo");
        } else {
            event = new StatEvent("c000_magic_undo_click");
            event.value1 = effectStyle;
            event.value2 = effectName;
        }
        StatReporter.report(event);
    }

    /**
     * Follows the same pattern as reportMagicUndo: the id and name go into value1 and value2 only
     * on the non-new event.
     */
    public static void reportMagicUndoConfirmed(String effectId, String effectName, boolean isNew) {
        StatEvent event = null;
        if (isNew) {
            event = new StatEvent("c000_gui_magic_undo_ok");
        } else {
            event = new StatEvent("c000_magic_undo_ok");
            event.value1 = effectId;
            event.value2 = effectName;
        }
        StatReporter.report(event);
    }

    public static void reportMagicSeekbarMove() {
        StatReporter.report(new StatEvent("c000_magic_seekbar_move"));
    }

    /**
     * effectType lands in value2 for the new event and in value3 for the other, while effectStyle
     * is in value1 for both.
     */
    public static void reportMagicSaveByMode(String effectStyle, String effectType, boolean isNew) {
        StatEvent event = null;
        if (isNew) {
            event = new StatEvent("c000_magic_hpgui_save");
            event.value2 = effectType;
        } else {
            event = new StatEvent("c000_magic_save");
            event.value3 = effectType;
        }
        event.value1 = effectStyle;
        StatReporter.report(event);
    }

    /**
     * Slot order is reversed from parameter order: position goes to value1 and effectName to
     * value2.
     */
    public static void reportMagicDownload(String effectName, String position) {
        StatEvent event = new StatEvent("c000_magic_dlfx");
        event.value1 = position;
        event.value2 = effectName;
        StatReporter.report(event);
    }

    public static void reportMagicDownloadFailed(String effectName) {
        StatEvent event = new StatEvent("u000_magic_dlfx_fail");
        event.value1 = effectName;
        StatReporter.report(event);
    }

    /**
     * position, name, id and URL fill value1 to value4 in that order, matching reportMagicDownload
     * for the first two slots.
     */
    public static void reportMagicDownloadSucceeded(String effectName, String position, String effectId, String effectUrl) {
        StatEvent event = new StatEvent("a000_magic_dlfx_suc");
        event.value1 = position;
        event.value2 = effectName;
        event.value3 = effectId;
        event.value4 = effectUrl;
        StatReporter.report(event);
    }

    public static void reportMagicLoadBack(String value1, String value2) {
        StatEvent event = new StatEvent("c000_magic_load_back");
        event.value1 = value1;
        event.value2 = value2;
        StatReporter.report(event);
    }

    public static void reportMagicSizeChanged(String size) {
        StatEvent event = new StatEvent("c000_gui_magic_size");
        event.value1 = size;
        StatReporter.report(event);
    }

    /**
     * The float percent sits in value2 between the two caller strings, for example 12.5f gives
     * "12.5".
     */
    public static void reportMagicSizeNumber(String beforeChanged, float percent, String afterChanged) {
        StatEvent event = new StatEvent("c000_magic_size_num");
        event.value2 = String.valueOf(percent);
        event.value1 = beforeChanged;
        event.value3 = afterChanged;
        StatReporter.report(event);
    }

    /**
     * value2 is left unset; the lock flag goes into value3 as the caller's string.
     */
    public static void reportGuiMagicSelected(String name, String isLocked) {
        StatEvent event = new StatEvent("c000_gui_magic_sel");
        event.value1 = name;
        event.value3 = isLocked;
        StatReporter.report(event);
    }

    public static void reportMusicDownloadFailed(String name) {
        StatEvent event = new StatEvent("u000_edit_music_down_fail");
        event.value1 = name;
        StatReporter.report(event);
    }

    /**
     * duration is written with Java float formatting into value3, so 30f gives "30.0"; name, id
     * and volume take value1, value2 and value4.
     */
    public static void reportMusicDownloadSucceeded(float duration, String musicName, String musicId, String volume) {
        StatEvent event = new StatEvent("a000_edit_music_down_ok");
        event.value1 = musicName;
        event.value2 = musicId;
        event.value3 = String.valueOf(duration);
        event.value4 = volume;
        StatReporter.report(event);
    }

    /**
     * volume, name and id go to value1, value2 and value4, leaving value3 unset; the delete and
     * download music reports below use the same layout.
     */
    public static void reportMusicDefaultLoaded(String volume, String musicName, String musicId) {
        StatEvent event = new StatEvent("c000_edit_music_def_load");
        event.value1 = volume;
        event.value2 = musicName;
        event.value4 = musicId;
        StatReporter.report(event);
    }

    public static void reportMusicLocate(){
        StatReporter.reportSimple("edit_music_loc");
    }

    public static void reportMusicLocatePlaylist(){
        StatReporter.reportSimple("c000_edit_music_loc_pl");
    }

    public static void reportMusicLocateUse(){
        StatReporter.reportSimple("c000_edit_music_loc_use");
    }

    /**
     * The int count is written as decimal text in value1.
     */
    public static void reportMusicCount(int musicCount){
        StatEvent event = new StatEvent("c000_edit_music_num");
        event.value1 = String.valueOf(musicCount);
        StatReporter.report(event);
    }

    public static void reportMusicDeleted(String volume, String musicName, String musicId) {
        StatEvent event = new StatEvent("c000_edit_music_delete");
        event.value1 = volume;
        event.value2 = musicName;
        event.value4 = musicId;
        StatReporter.report(event);
    }

    /**
     * Only value2 and value4 are filled, with name and id; reportMusicSortOp below uses the same
     * layout.
     */
    public static void reportMusicSorted(String musicName,  String musicId) {
        StatEvent event = new StatEvent("c000_edit_music_sort");
        event.value2 = musicName;
        event.value4 = musicId;
        StatReporter.report(event);
    }

    public static void reportMusicSortOp(String musicName,  String musicId) {
        StatEvent event = new StatEvent("c000_edit_music_sort_op");
        event.value2 = musicName;
        event.value4 = musicId;
        StatReporter.report(event);
    }

    public static void reportMusicDownloaded(String volume, String musicName, String musicId) {
        StatEvent event = new StatEvent("c000_edit_music_down");
        event.value1 = volume;
        event.value2 = musicName;
        event.value4 = musicId;
        StatReporter.report(event);
    }

    /**
     * id goes to value1 and typeface to value2; the sticker reports that follow keep this layout
     * and add order in value4.
     */
    public static void reportStickerEnter(String id, String typeface) {
        StatEvent event = new StatEvent("c000_edit_sticker_ent");
        event.value1 = id;
        event.value2 = typeface;
        StatReporter.report(event);
    }

    public static void reportStickerChosen(String id, String typeface, String order) {
        StatEvent event = new StatEvent("c000_edit_sticker_choose");
        event.value1 = id;
        event.value2 = typeface;
        event.value4 = order;
        StatReporter.report(event);
    }

    public static void reportStickerDeleted(String id, String typeface, String order) {
        StatEvent event = new StatEvent("c000_edit_sticker_delete");
        event.value1 = id;
        event.value2 = typeface;
        event.value4 = order;
        StatReporter.report(event);
    }

    /**
     * The float scale is written into value3, between typeface and order, for example 1.25f gives
     * "1.25".
     */
    public static void reportStickerEnlarged(String id, String typeface, float currentScale, String order) {
        StatEvent event = new StatEvent("c000_edit_sticker_large");
        event.value3 = String.valueOf(currentScale);
        event.value1 = id;
        event.value2 = typeface;
        event.value4 = order;
        StatReporter.report(event);
    }

    public static void reportStickerMovedLeft(String id, String typeface, String order) {
        StatEvent event = new StatEvent("c000_edit_sticker_left");
        event.value1 = id;
        event.value2 = typeface;
        event.value4 = order;
        StatReporter.report(event);
    }

    public static void reportStickerMovedRight(String id, String typeface, String order) {
        StatEvent event = new StatEvent("c000_edit_sticker_right");
        event.value1 = id;
        event.value2 = typeface;
        event.value4 = order;
        StatReporter.report(event);
    }

    /**
     * The float rotation goes into value3 in the same position as the scale in
     * reportStickerEnlarged.
     */
    public static void reportStickerRotated(String id, String typeface, float rotation, String order) {
        StatEvent event = new StatEvent("c000_edit_sticker_rotate");
        event.value1 = id;
        event.value2 = typeface;
        event.value3 = String.valueOf(rotation);
        event.value4 = order;
        StatReporter.report(event);
    }

    /**
     * stickerOrder goes to value1 and typeFace to value4, leaving the middle slots unset.
     */
    public static void reportStickerSortClick(String stickerOrder, String typeFace) {
        StatEvent event = new StatEvent("c000_edit_sticker_sort_cli");
        event.value1 = stickerOrder;
        event.value4 = typeFace;
        StatReporter.report(event);
    }

    /**
     * Uses its own slot layout, unlike the other sticker reports: id in value1, order in value2,
     * typeface in value3 and sort order in value4.
     */
    public static void reportStickerSave(String id, String typeface, String order, String stickerSortOrder) {
        StatEvent event = new StatEvent("c000_edit_sticker_save");
        event.value3 = typeface;
        event.value1 = id;
        event.value2 = order;
        event.value4 = stickerSortOrder;
        StatReporter.report(event);
    }

    public static void reportStickerPlay() {
        StatReporter.reportSimple("c000_edit_sticker_play");
    }

    public static void reportStickerPause() {
        StatReporter.reportSimple("c000_edit_sticker_pause");
    }

    public static void reportStickerSeekbarMove() {
        StatReporter.reportSimple("c000_edit_sticker_seekbar");
    }

    public static void reportStickerEdit(String order) {
        StatEvent event = new StatEvent("c000_edit_sticker_edit");
        event.value1 = order;
        StatReporter.report(event);
    }

    public static void reportStickerAddConfirmed() {
        StatReporter.reportSimple("c000_edit_sticker_add_ok");
    }

    /**
     * The favourite flag is copied as a string into value1.
     */
    public static void reportStickerAddMore(String isFavourite) {
        StatEvent event = new StatEvent("c000_edit_sticker_addmore");
        event.value1 = isFavourite;
        StatReporter.report(event);
    }

    public static void reportTextPause() {
        StatReporter.reportSimple("c000_edit_text_pause");
    }

    /**
     * The int colour becomes unsigned lowercase hex without leading zeros, as in
     * reportTextColorChosen, and goes into value2.
     */
    public static void reportTextDeleted(String fontTypeface, int backgroundColor) {
        StatEvent event = new StatEvent("c000_edit_text_delete");
        event.value1 = fontTypeface;
        event.value2 = Integer.toHexString(backgroundColor);
        StatReporter.report(event);
    }

    /**
     * The text itself is sent in value1; reportTextMovedRight has the same layout.
     */
    public static void reportTextMovedLeft(String text) {
        StatEvent event = new StatEvent("c000_edit_text_left");
        event.value1 = text;
        StatReporter.report(event);
    }

    public static void reportTextMovedRight(String text) {
        StatEvent event = new StatEvent("c000_edit_text_right");
        event.value1 = text;
        StatReporter.report(event);
    }

    /**
     * The float rotation is formatted with String.valueOf into value2, for example 90f gives
     * "90.0".
     */
    public static void reportTextRotated(String fontTypeface, float rotation) {
        StatEvent event = new StatEvent("c000_edit_text_rotate");
        event.value1 = fontTypeface;
        event.value2 = String.valueOf(rotation);
        StatReporter.report(event);
    }

    /**
     * The background colour string goes into value1, btop as float text into value2, and the
     * typeface into value3.
     */
    public static void reportTextRotatedExtra(String backgroundColor, float btop, String fontTypeface) {
        StatEvent event = new StatEvent("c000_edit_text_rotate");
        event.value1 = backgroundColor;
        event.value2 = String.valueOf(btop);
        event.value3 = fontTypeface;
        StatReporter.report(event);
    }

    /**
     * This is the only report here that writes value5; value1 stays unset and the scale goes to
     * value2 as float text.
     */
    public static void reportTextEnlarged(String fontTypeface, float currentScale) {
        StatEvent event = new StatEvent("c000_edit_text_large");
        event.value2 = String.valueOf(currentScale);
        event.value5 = fontTypeface;
        StatReporter.report(event);
    }

    public static void reportTextSaved(String fontTypeface) {
        StatEvent event = new StatEvent("c000_edit_text_save");
        event.value1 = fontTypeface;
        StatReporter.report(event);
    }

    public static void reportTextDeleteConfirmed() {
        StatReporter.report(new StatEvent("c000_edit_text_delete_yes"));
    }

    public static void reportTextDeleteCancelled() {
        StatReporter.report(new StatEvent("c000_edit_text_delete_cancel"));
    }

    public static void reportTextPlay() {
        StatReporter.reportSimple("c000_edit_text_play");
    }

    public static void reportDurationPlay() {
        StatReporter.reportSimple("c000_edit_dur_play");
    }
    public static void reportDurationPause() {
        StatReporter.reportSimple("c000_edit_dur_pause");
    }

    public static void reportDurationEnter() {
        StatReporter.reportSimple( "c000_edit_dur_ent");
    }

    /**
     * The boolean uses "2" for true and "1" for false, the opposite of the theme flags above; the
     * durations string is sent as given.
     */
    public static void reportDurationSaved(String durations, boolean saved) {
        StatEvent event = new StatEvent( "c000_edit_dur_save");
        event.value1 = durations;
        event.value2 = saved ? "2" : "1";
        StatReporter.report(event);
    }

    public static void reportSaveClicked(String scope) {
        StatEvent event = new StatEvent("c000_edit_save_cli");
        event.value1 = scope;
        StatReporter.report(event);
    }

    /**
     * scope, type and resolution fill value1 to value3 in parameter order.
     */
    public static void reportSaveDetail(String scope, String type, String resolution) {
        StatEvent event = new StatEvent("c000_edit_save_detail");
        event.value1 = scope;
        event.value2 = type;
        event.value3 = resolution;
        StatReporter.report(event);
    }

    public static void reportSaveHd(String scope) {
        StatEvent event = new StatEvent("c000_edit_save_hd");
        event.value1 = scope;
        StatReporter.report(event);
    }

    /**
     * Remaps id strings for reportEditOpened, reportTrimEnter, reportArtEnter and
     * reportFilterEnter: "12" becomes "5", and "8" to "11" become "6" to "9". "1" to "4" map to
     * themselves, and any other string is returned unchanged, so "10" gives "8" while "7" stays
     * "7".
     */
    public static String convertLegacyId(String id) {
        String key;
        // The first test calls equals on id itself, so a null id throws NullPointerException here;
        // the later tests put the literal first.
        if (id.equals("12")) {
            key = "5";
        } else if ("8".equals(id)) {
            key = "6";
        } else if ("9".equals(id)) {
            key = "7";
        } else if ("10".equals(id)) {
            key = "8";
        } else if ("11".equals(id)) {
            key = "9";
        } else if ("1".equals(id)) {
            key = "1";
        } else if ("2".equals(id)) {
            key = "2";
        } else if ("3".equals(id)) {
            key = "3";
        } else if ("4".equals(id)) {
            key = "4";
        } else {
            key = id;
        }
        return key;
    }
}
