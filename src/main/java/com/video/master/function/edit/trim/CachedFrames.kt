package com.video.master.function.edit.trim

import android.graphics.Bitmap

/**
 * Thumbnails extracted once for a clip span (path, start..end), kept for reuse by the trim and
 * split panels.
 */
data class CachedFrames(
    val path: String,
    val startTime: Long,
    val endTime: Long,
    val frames: List<Bitmap>
)
