package com.video.master.function.edit.service

import android.app.Service
import android.content.Intent
import android.media.MediaFormat
import android.os.IBinder
import app.filter.manager.FilterManager
import app.media.event.JointResult
import com.video.master.application.EventBusHelper
import com.video.master.av.edit.VideoEditDataManager
import com.video.master.av.encode.JointVideoProcessor
import com.video.master.av.encode.PicVideoMaker
import com.video.master.av.encode.VideoEncoder
import com.video.master.av.encode.VideoMaker
import com.video.master.function.edit.data.EditMediaItem
import com.video.master.function.edit.fragment.state.EditState
import com.video.master.function.edit.resolution.EditShareFileInfo
import com.video.master.function.edit.resolution.EditShareSaveEvent
import com.video.master.function.edit.resolution.EditShareStartEvent
import com.video.master.function.edit.resolution.EditShareVolumeEvent
import com.video.master.function.edit.resolution.ResolutionSize
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.filter.GPUEmptyFilter
import com.video.master.utils.StorageUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * Exports the edit session: each clip of VideoEditDataManager, in order, is rendered at the chosen
 * resolution with its filter, the parts are joined, and the result is moved to the public folder.
 * Progress goes out as EditShareVolumeEvent (0..1); success as EditShareFileInfo and
 * EditShareSaveEvent with the path in EditState.fontPath; failure as EditShareStartEvent.
 */
class SaveVideoService : Service() {

    companion object {
        private var resolution: ResolutionSize? = null

        /** The size picked in the resolution dialog; without one the output size in EditState is used. */
        fun setResolution(size: ResolutionSize) {
            resolution = size
        }
    }

    private val parts = ArrayList<String>()
    private var items: List<EditMediaItem> = emptyList()
    private var width = 0
    private var height = 0
    private var format: MediaFormat? = null
    private var running = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!running) {
            running = true
            EventBusHelper.register(this)
            val state = EditState.get()
            width = resolution?.width ?: state.cropIndex
            height = resolution?.height ?: state.colorIndex
            resolution = null
            items = ArrayList(VideoEditDataManager.getInstance().editItems)
            parts.clear()
            if (items.isEmpty() || width <= 0 || height <= 0) fail() else encodePart(0)
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        EventBusHelper.unregister(this)
        super.onDestroy()
    }

    private fun filtersOf(item: EditMediaItem): FilterGroup {
        val group = FilterGroup()
        group.addFilter(GPUEmptyFilter())
        val index = item.filters.artIndex
        if (index != FilterManager.getUserFilters().size) {
            group.addFilter(FilterManager.createGpuFilter(this, index))
        }
        return group
    }

    private fun encodePart(index: Int) {
        val item = items[index]
        val params = VideoEditDataManager.getInstance().mergeParams
        val out = StorageUtils.createTempFile(this, 2)
        val listener = object : VideoEncoder.EncoderListener {
            override fun onProgress(progress: Float, currentTime: Long) {
                // Rendering the parts takes the first 90 %, joining the rest.
                EventBusHelper.post(EditShareVolumeEvent((index + progress) / items.size * 0.9f))
            }

            // The encoder skips a clip it cannot render; the export goes on without it.
            override fun onFinish() {
                next(index)
            }

            override fun onOutputReady(file: File) {
                parts.add(file.path)
                next(index)
            }
        }
        val onFormat = JointVideoProcessor.FormatListener { format = it }
        try {
            if (item.isImage) {
                PicVideoMaker.startEncoding(item, params, null, out, item.trimInfo.duration, filtersOf(item),
                    width, height, 0, params.cropType, params.cropRatio, false, 0, false,
                    0f, 0f, 0f, 1f, listener, onFormat)
            } else {
                VideoMaker.encode(item, params, File(item.mediaInfo.path), out, filtersOf(item),
                    width, height, item.mediaInfo.degrees, params.cropType, 0f, 0f, 0f, 1f, listener, onFormat)
            }
        } catch (e: Exception) {
            fail()
        }
    }

    private fun next(index: Int) {
        if (index + 1 < items.size) encodePart(index + 1) else joinParts()
    }

    private fun joinParts() {
        if (parts.isEmpty()) {
            fail()
            return
        }
        if (parts.size == 1) {
            finish(File(parts[0]))
            return
        }
        val params = VideoEditDataManager.getInstance().mergeParams
        // The clips' own sound keeps full volume unless music was mixed in (EditState.isActive).
        val state = EditState.get()
        JointVideoProcessor.join(params, parts, StorageUtils.getTempFile(), params.audioSampleRate,
            params.audioChannels, params.audioBitRate, 16, if (state.isActive) state.volume else 1f, format)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJoint(result: JointResult) {
        when {
            result.isError -> fail()
            result.isSuccess -> finish(File(result.outputPath))
            else -> EventBusHelper.post(EditShareVolumeEvent(0.9f + result.percent / 100f * 0.1f))
        }
    }

    private fun finish(file: File) {
        val saved = StorageUtils.saveToPublicDir(this, file, "video/mp4")
        EditState.get().fontPath = saved.path
        EventBusHelper.post(EditShareVolumeEvent(1f))
        EventBusHelper.post(EditShareFileInfo().apply { path = saved.path })
        EventBusHelper.post(EditShareSaveEvent())
        stopSelf()
    }

    private fun fail() {
        EventBusHelper.post(EditShareStartEvent())
        stopSelf()
    }
}
