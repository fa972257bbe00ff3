/*
 * Thin wrappers that send statistics events through StatReporter, filling the event's label, value
 * and extra as each method needs. Every method catches any exception and only prints it, so
 * reporting never throws into the caller.
 */
package com.video.master.function.superpower;

import app.stats.StatReporter;
import app.stats.event.StatEvent;

public class SuperPowerReporter {

    /**
     * A true flag is sent as label 1 and false as label 2.
     */
    public static void reportEventWithFlag(String tag, boolean show) {
        try {
            StatEvent event = new StatEvent(tag);
            event.label = show ? "1" : "2";
            StatReporter.record(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportEventWithValue(String tag, String function, long id) {
        try {
            StatEvent event = new StatEvent(tag);
            event.label = function;
            event.value = String.valueOf(id);
            StatReporter.record(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * progress is sent as its decimal text, so 0.5f becomes 0.5.
     */
    public static void reportEventWithProgress(String tag, String function, long id, float progress) {
        try {
            StatEvent event = new StatEvent(tag);
            event.label = function;
            event.value = String.valueOf(id);
            event.extra = String.valueOf(progress);
            StatReporter.record(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportEvent(String tag) {
        try {
            StatReporter.logEvent(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
