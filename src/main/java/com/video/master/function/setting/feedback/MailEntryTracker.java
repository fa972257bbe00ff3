/*
 * Reports a single statistics event recording that the mail feedback entry was opened.
 */
package com.video.master.function.setting.feedback;

import app.stats.StatReporter;
import app.stats.event.StatEvent;

public class MailEntryTracker {

    public static void trackMailEntry() {
        StatReporter.report(new StatEvent("c000_option_mail_ent"));
    }

}
