/*
 * Maps a seekbar progress value onto an AdjustType's value range, narrowed to its trim fractions,
 * and logs each step of the calculation. For example, a range of 0 to 2 with trims 0.25 and 0.75
 * gives trimmed bounds 0.5 and 1.5.
 */
package com.video.master.function.edit.adjust

import com.video.master.function.edit.data.AdjustType
import com.video.master.utils.logging.DebugLog

class AdjustProgressConverter(private val adjustType: AdjustType) {

    fun convertProgress(progress: Float): Float {
        val span = adjustType.valueUpper - adjustType.valueLower
        val trimLower = adjustType.valueLower + span * adjustType.trimLower
        val trimUpper = adjustType.valueLower + span * adjustType.trimUpper
        // FROM_HALF shifts progress by 0.5, so a progress of 0 lands at the midpoint. In the
        // example above that gives delta 0.5 and a result of 1.0, while FROM_ZERO maps 0 to the
        // trimmed lower bound.
        val delta = when (adjustType.progressType) {
            SeekbarType.FROM_HALF -> progress + 0.5f
            SeekbarType.FROM_ZERO -> progress
        }
        val result = trimLower + (trimUpper - trimLower) * delta

        DebugLog.verbose(
            "BaseAdjustAdapter", "AdjustType = ${adjustType.name}" +
                    ", valueLower = ${adjustType.valueLower}" +
                    ", valueUpper = ${adjustType.valueUpper}" +
                    ", trimLower = ${adjustType.trimLower}" +
                    ", trimUpper = ${adjustType.trimUpper}" +
                    ", trimValueLower = $trimLower" +
                    ", trimValueUpper = $trimUpper" +
                    ", currentValue = $result"
        )
        return result
    }
}
