/*
 * Sends analytics events for the glitch editor. Each public method maps one user action to a fixed
 * event name and up to three string parameters, and sendEvent wraps them in a StatEvent for
 * StatReporter. The methods marked @JvmStatic can be called from Java as static methods; the rest
 * are reached through the companion object.
 */
package com.video.master.function.edit.glitch

import app.stats.StatReporter
import app.stats.event.StatEvent
import com.video.master.utils.logging.DebugLog

/**
 * 统计管理器,可以统计开始和暂停总记录
 * 以及其他数据，
 *
 */
class GlitchStatistics {

    companion object reporter {
        private fun sendEvent(type: String, param1: String?, param2: String?, param3: String?) {
            val event: StatEvent = StatEvent(type)
            event.param1 = param1
            event.param2 = param2
            event.param3 = param3
            StatReporter.report(event)
        }

        fun reportClose(effectCount: Int) {
            sendEvent("c000_edit_glitch_close", effectCount.toString() + "", null,
                null)
        }

        fun reportSave(ids: List<Int>) {
            // Duplicates are dropped in first-seen order and the ids are joined with underscores;
            // for example, [3, 1, 3] gives "3_1".
            val str = ids.distinct().joinToString(separator = "_")
            DebugLog.verbose("Glitch",str);
            sendEvent("c000_edit_glitch_save", str, null, null)
        }

        @JvmStatic
        fun reportEnter() {
            sendEvent("c000_edit_glitch_ent", null, null,
                null)
        }

        fun reportSubmenu(res: Int) {
            sendEvent("c000_edit_glitch_sub", res.toString() + "", null,
                null)
        }

        fun reportPress(nameRes: String, channel: Int) {
            sendEvent("c000_edit_glitch_press", nameRes, channel.toString() + "",
                null)
        }

        @JvmStatic
        fun reportPause() {
            sendEvent("c000_edit_glitch_pause", null,
                null, null)
        }

        @JvmStatic
        fun reportPlay() {
            sendEvent("c000_edit_glitch_play", null,
                null, null)
        }

        fun reportUndo(nameRes: String, cnt: Int) {
            sendEvent("c000_edit_glitch_undo", nameRes, cnt.toString() + "",
                null)
        }

        fun reportUsed(ids: MutableList<Int>) {
            // Same encoding as reportSave; an empty list gives an empty string.
            val str = ids.distinct().joinToString(separator = "_")
            DebugLog.verbose("Glitch",str);
            sendEvent("c000_edit_glitch_used", str, null, null)
        }
    }
}
