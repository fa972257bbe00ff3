/*
 * Maps statistics events onto the statistics SDK's 101 report. The many public entry points are
 * aliases. Those taking a StatEvent pass it straight to send. Those taking an operation and
 * strings go through report(String, String...), and those taking one value go through
 * reportWithValue. The int overloads convert with String.valueOf first. trackWithLabel and
 * reportWithEntrance build an event with only that one field set. Each call builds and uploads one
 * AppReportInfo, and no state is kept here.
 */
package app.stats;

import app.stats.event.StatEvent;
import com.video.master.statistics.inner.StatSdkManager;
import com.video.master.statistics.inner.report.AppReportInfo;

/**
 * Sends statistics events. Every entry point below ends in {@link #send(StatEvent)}.
 */
public final class StatReporter {

    private StatReporter() {
    }

    /**
     * Hands the event to the statistics SDK as a 101 report, in the slots StatBuilder uses:
     * operation, type, page, value, label, source; the other values go in the last slot.
     */
    public static void send(StatEvent event) {
        // The report's fields are reused as slots and their names do not describe what they carry,
        // e.g. the device id slot holds the operation.
        AppReportInfo info = new AppReportInfo();
        info.setDeviceId(event.operation);
        info.setAppName(event.type);
        info.setOsVersion(event.page);
        info.setChannelCode(event.value);
        info.setExtra(event.label);
        info.setVersionName(event.source);
        // Every other field set on the event goes here as name=value pairs joined by '&', e.g.
        // extra=x&value1=3; an event with none gives an empty string.
        info.setModel(event.details());
        StatSdkManager.INSTANCE.upload101Stat(info);
    }

    public static void report(StatEvent event) {
        send(event);
    }

    public static void upload(StatEvent event) {
        send(event);
    }

    public static void uploadEvent(StatEvent event) {
        send(event);
    }

    public static void record(StatEvent event) {
        send(event);
    }

    public static void logStatEvent(StatEvent event) {
        send(event);
    }

    /** Sends the operation with the given values as value1, value2, ... (at most five). */
    public static void report(String operation, String... values) {
        StatEvent event = new StatEvent(operation);
        // A null varargs array counts as no values, and values past the fifth are dropped, e.g.
        // six values send only the first five.
        int n = values == null ? 0 : values.length;
        if (n > 0) event.value1 = values[0];
        if (n > 1) event.value2 = values[1];
        if (n > 2) event.value3 = values[2];
        if (n > 3) event.value4 = values[3];
        if (n > 4) event.value5 = values[4];
        send(event);
    }

    public static void reportEvent(String operation, String... values) {
        report(operation, values);
    }

    public static void uploadEvent(String operation, String... values) {
        report(operation, values);
    }

    public static void uploadEvent(String operation, int value1) {
        // The int goes out as value1, e.g. uploadEvent("x", 3) sends value1 "3".
        report(operation, String.valueOf(value1));
    }

    public static void reportSimple(String operation) {
        // With no values the varargs array is empty, so only the operation is sent.
        report(operation);
    }

    public static void reportOperation(String operation) {
        report(operation);
    }

    public static void reportKey(String operation) {
        report(operation);
    }

    public static void logEvent(String operation) {
        report(operation);
    }

    public static void track(String operation) {
        report(operation);
    }

    public static void uploadSimpleEvent(String operation) {
        report(operation);
    }

    public static void reportWithValues(String operation, String... values) {
        report(operation, values);
    }

    public static void reportWithTwoValues(String operation, String value1, String value2) {
        report(operation, value1, value2);
    }

    public static void reportShow(String operation, String... values) {
        report(operation, values);
    }

    public static void reportClick(String operation, String... values) {
        report(operation, values);
    }

    public static void reportEventWithParams(String operation, String... values) {
        report(operation, values);
    }

    public static void uploadEventWithParams(String operation, String... values) {
        report(operation, values);
    }

    public static void reportExtra(String operation, String... values) {
        report(operation, values);
    }

    public static void logTemplateEvent(String operation, String... values) {
        report(operation, values);
    }

    /** Sends the operation with one value in the value field. */
    public static void reportWithValue(String operation, String value) {
        StatEvent event = new StatEvent(operation);
        // Unlike report(String, String...), this fills the value slot, which send maps to its own
        // report field, so it does not appear in details().
        event.value = value;
        send(event);
    }

    public static void reportEventWithValue(String operation, String value) {
        reportWithValue(operation, value);
    }

    public static void reportEventValue(String operation, String value) {
        reportWithValue(operation, value);
    }

    public static void reportEventValue(String operation, int value) {
        // The int is sent as its decimal string, e.g. 42 becomes "42".
        reportWithValue(operation, String.valueOf(value));
    }

    public static void reportKeyValue(String operation, String value) {
        reportWithValue(operation, value);
    }

    public static void reportWithFlag(String operation, String value) {
        reportWithValue(operation, value);
    }

    public static void reportWithInt(String operation, int value) {
        reportWithValue(operation, String.valueOf(value));
    }

    public static void trackWithValue(String operation, int value) {
        reportWithValue(operation, String.valueOf(value));
    }

    public static void trackWithLabel(String operation, String label) {
        StatEvent event = new StatEvent(operation);
        event.label = label;
        send(event);
    }

    public static void reportWithEntrance(String operation, String entrance) {
        StatEvent event = new StatEvent(operation);
        // entrance has no slot of its own, so it reaches the report only through details() as
        // entrance=...
        event.entrance = entrance;
        send(event);
    }
}
