/*
 * Static helpers that send statistics events for home-page actions through StatReporter. Most
 * build a StatEvent with a fixed event name, a few pass only the name to reportOperation, and some
 * fill the event's value fields before sending. toStatCode maps a scene mode number to a short
 * code string. reportFirstOpenApkInfo reports package details only while a stored first-open flag
 * is still set.
 */
package com.video.master.function.home;

import com.video.master.application.AppManager;
import com.video.master.application.WowApplication;
import com.video.master.utils.ApkInfoUtils;

import app.prefs.AbTestStore;
import app.stats.StatReporter;
import app.stats.event.StatEvent;

/**
 * 首页相关统计
 */
public class HomeStatistics {

    public static void reportShoot() {
        StatReporter.reportOperation("c000_hp_shoot");
    }

    public static void reportArtEntrance() {
        StatReporter.report(new StatEvent("c000_hp_art_ent"));
    }

    public static void reportGlitchEntrance() {
        StatReporter.report(new StatEvent("c000_hp_glitch_ent"));
    }

    public static void reportMagicEntrance() {
        StatReporter.report(new StatEvent("c000_hp_magic_ent"));
    }

    public static void reportMusicEntrance() {
        StatReporter.report(new StatEvent("c000_hp_music_ent"));
    }

    public static void reportSlideEntrance() {
        StatReporter.reportOperation("c000_hp_slide_ent");
    }

    public static void reportRateDismissed() {
        StatReporter.reportOperation("c000_option_rate_usnot");
    }

    public static void reportRateLoved() {
        StatReporter.reportOperation("c000_option_rate_uslove");
    }

    /**
     * The day number is sent as text in the event's value field, so day 3 becomes "3".
     */
    public static void reportActiveOpenApp(int day) {
        StatEvent event = new StatEvent("f000_active_open_app");
        event.value = String.valueOf(day);
        StatReporter.report(event);
    }

    public static void reportOpenHomePage(int day) {
        StatEvent event = new StatEvent("f000_open_hp");
        event.value = String.valueOf(day);
        StatReporter.report(event);
    }

    public static void reportSettings() {
        StatReporter.report(new StatEvent("c000_settings"));
    }

    public static void reportComingSoon() {
        StatReporter.report(new StatEvent("c000_hp_coming"));
    }

    public static void reportIntro() {
        StatReporter.report(new StatEvent("c000_hp_intro"));
    }

    /**
     * Several modes share a code: -1 and 8 both give "5", and 0 and 7 both give "6". Any mode not
     * listed, such as 1 or 5, falls through to "8".
     */
    public static String toStatCode(int sceneMode) {
        switch (sceneMode) {
            case -100: {
                return "7";
            }
            case -1:
            case 8: {
                return "5";
            }
            case 0:
            case 7: {
                return "6";
            }
            case 2: {
                return "1";
            }
            case 3: {
                return "2";
            }
            case 4: {
                return "3";
            }
            case 6: {
                return "4";
            }
            default: {
                return "8";
            }
        }
    }

    public static void reportFirstOpenApkInfo() {
        AbTestStore settings = AppManager.getInstance().getPrefStore();
        // Without a preference store nothing is reported and the flag is left untouched, so a
        // later call can still report.
        if (settings == null) {
            return;
        }
        // The flag defaults to true, so only a call made before the flag was ever written gets
        // past this check. It is cleared before the APK info is read, so a null result is not
        // retried on later calls.
        if (settings.getBoolean("first_time_open_app", true)) {
            settings.setBoolean("first_time_open_app", false);
            ApkInfoUtils.ApkInfo apkInfo = ApkInfoUtils.getApkInfo(WowApplication.getApp());
            if (apkInfo != null) {
                StatEvent event = new StatEvent("c000_hp_apk_info");
                event.value = apkInfo.getPackageName();
                event.extra = apkInfo.getVersionName();
                event.count = String.valueOf(apkInfo.getVersionCode());
                event.detail = apkInfo.getChannel();
                StatReporter.report(event);
            }
        }
    }
}
