/*
 * Reports the shoot file-lost event with value "1" when the file is lost and "2" otherwise.
 */
package com.video.master.function.shot;

import app.stats.StatReporter;
import app.stats.event.StatEvent;

public class FileLostStats {
    static void reportFileLost(boolean isLost) {
        StatEvent event = new StatEvent("u000_shoot_filelost");
        if (isLost) {
            event.value = "1";
        } else {
            event.value = "2";
        }
        StatReporter.report(event);
    }
}
