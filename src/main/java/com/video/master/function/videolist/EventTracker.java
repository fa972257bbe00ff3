/*
 * Sends usage statistics for the media selection screen. Each method builds a StatEvent from an
 * event id and optional label, value and extra strings, then passes it to StatReporter. Any
 * Exception thrown while building or uploading is caught and printed, so it does not reach the
 * caller.
 */
package com.video.master.function.videolist;

import app.stats.StatReporter;
import app.stats.event.StatEvent;

import com.video.master.utils.time.TimeFormatter;

public class EventTracker {

    public static int MODE_FIRST = 1;
    public static int MODE_SECOND = 2;
    public static int MODE_THIRD = 3;

    /**
     * 选择页点击下一步时的统计
     *
     * @param mode            选择类型，上报时加一
     * @param totalVideoCount 选中的视频数
     * @param totalImageCount 选中的图片数
     * @param time            时长
     */
    public static void trackSelectNext(int mode, int totalVideoCount, int totalImageCount, long time) {
        try {
            final StatEvent event = new StatEvent("c000_edit_select_next");
            // The label is mode plus one, so MODE_FIRST (1) is sent as "2"; trackSelectBack sends
            // its mode unchanged.
            event.label = (String.valueOf(mode + 1));
            // Joins the two counts with an underscore, e.g. 3 videos and 2 images give "3_2".
            event.value = (totalVideoCount + "_" + totalImageCount);
            event.extra = (TimeFormatter.formatDuration(time));
            StatReporter.uploadEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackSelectBack(int mode) {
        try {
            final StatEvent event = new StatEvent("c000_edit_select_back");
            event.label = (String.valueOf(mode));
            StatReporter.uploadEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports any event id, with the count as its label text, e.g. count 5 gives label "5".
     */
    public static void trackEvent(String eventID, int count) {

        try {
            final StatEvent event = new StatEvent(eventID);
            event.label = (String.valueOf(count));
            StatReporter.uploadEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses StatReporter's simple-event call, which takes only the id and no label, value or extra.
     */
    public static void trackSimpleEvent(String eventID) {
        try {
            StatReporter.uploadSimpleEvent(eventID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
