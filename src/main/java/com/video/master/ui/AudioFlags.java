/*
 * Four mutable static boolean switches shared process-wide, each false until assigned.
 */
package com.video.master.ui;

public class AudioFlags {
   public static boolean logEnabled;
   public static boolean verboseLog;
   public static boolean traceEnabled;
   public static boolean strictMode;
}
