/*
 * Sends adjust-tool statistics events through report, turning numbers into strings.
 */
package com.video.master.function.edit.adjust

import app.stats.report

class AdjustLogger {

    companion object {
        @JvmStatic
        fun logUsed(usedTools:IntArray?): IntArray? {
            // The return inside let leaves logUsed itself, so a null or empty array gives null
            // with no report. For example, [1, 3] reports "1_3" and returns the same array.
            return usedTools?.let {
                if (it.isEmpty()) return null
                report("c000_edit_adjust_used", it.joinToString("_"))
                it
            }
        }

        fun logSelect(toolId:Int, filterName:String) {
            report("c000_edit_adjust_sel", toolId.toString(),filterName)
        }

        fun logPercent(toolId:Int, filterName:String, value:Number) {
            report("c000_edit_adjust_per", toolId.toString(),filterName, value.toString())
        }

        fun logClose(saved:Int) {
            report("c000_edit_adjust_close", saved.toString())
        }

        @JvmStatic
        fun logEnter(usedTools: Int) {
            report("c000_edit_adjust_ent", usedTools.toString())
        }

        fun logSaved(isVideo:Boolean, usedTools:IntArray?): IntArray? {
            return usedTools?.let {
                if (it.isEmpty()) return null
                // Follows the same rules as logUsed, and the last argument is "2" for video and
                // "1" otherwise.
                report("c000_edit_adjust_save", it.joinToString("_"), if(isVideo) "2" else "1")
                it
            }
        }
    }
}
