package com.video.master.utils

import android.text.TextUtils
import com.video.master.utils.luban.CompressionPredicate
import java.util.Locale

object GifFilter: CompressionPredicate {
    /**
     * Empty or null paths are rejected, as are paths ending in .gif; any other non-empty path is
     * accepted.
     */
    override fun accept(path: String?) = !(TextUtils.isEmpty(path) || path!!.lowercase(Locale.ROOT).endsWith(".gif"))
}
