package com.video.master.function.edit;

import app.stats.StatReporter;
import app.stats.event.StatEvent;

/**
 * Statistics of choices made inside the editor.
 */
public final class EditTracker {

    private EditTracker() {
    }

    /**
     * A theme was picked in the filter panel: its list position and display name.
     */
    public static void onThemeChanged(int position, String name) {
        StatEvent event = new StatEvent("c000_edit_theme_choose");
        event.value1 = name;
        // The position is sent as text in value4; the name goes in value1.
        event.value4 = String.valueOf(position);
        StatReporter.report(event);
    }
}
