/*
 * Resolves a raw resource id to the Uri that ExoPlayer's RawResourceDataSource reports once
 * opened. The source is opened only to read that Uri and is closed in every case; a failed open
 * yields null.
 */
package com.video.master.utils

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.exoplayer2.upstream.RawResourceDataSource.RawResourceDataSourceException

object RawResourceUris {

    fun getRawResourceUri(context: Context, resourceId: Int): Uri? {
        val rawDataSpec = DataSpec(RawResourceDataSource.buildRawResourceUri(resourceId))
        val dataSource = RawResourceDataSource(context)
        try {
            dataSource.open(rawDataSpec)
            return dataSource.uri
        } catch (e: RawResourceDataSourceException) {
            e.printStackTrace()
        } finally {
            dataSource.close()
        }
        return null
    }
}
