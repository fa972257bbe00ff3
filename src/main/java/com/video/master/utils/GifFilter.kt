package com.video.master.utils

import android.text.TextUtils
import com.video.master.utils.luban.CompressionPredicate
import java.util.Locale

object GifFilter: CompressionPredicate {
    /**
     * Empty or null paths end up in path!!, which throws a NullPointerException when the path is
     * null; any non-empty path is accepted.
     */
    override fun accept(path: String?) = if (TextUtils.isEmpty(path)) path!!.lowercase(Locale.ROOT).endsWith(".gif") else true
}
