package com.video.master.function.edit.service

import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.media.MediaFormat
import android.os.IBinder
import app.filter.manager.FilterManager
import app.media.event.JointResult
import com.video.master.application.EventBusHelper
import com.video.master.application.WorkerThreads
import com.video.master.audio.AudioRecombiner
import com.video.master.audio.ClipProcessor
import com.video.master.av.edit.VideoEditDataManager
import com.video.master.av.encode.JointVideoProcessor
import com.video.master.av.encode.PicVideoMaker
import com.video.master.av.encode.VideoEncoder
import com.video.master.av.encode.VideoMaker
import com.video.master.function.edit.adjust.AdjustFilterManager
import com.video.master.function.edit.bgcolor.VideoBgParams
import com.video.master.function.edit.data.EditMediaItem
import com.video.master.function.edit.fragment.VideoEditTopFragment
import com.video.master.function.edit.fragment.state.EditState
import com.video.master.function.edit.glitch.GlitchManager
import com.video.master.function.edit.magic.MagicViewManager
import com.video.master.function.edit.resolution.EditShareFileInfo
import com.video.master.function.edit.resolution.EditShareSaveEvent
import com.video.master.function.edit.resolution.EditShareStartEvent
import com.video.master.function.edit.resolution.EditShareVolumeEvent
import com.video.master.function.edit.resolution.ResolutionSize
import com.video.master.function.edit.text.bean.TextStyle
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.filter.GPUEmptyFilter
import com.video.master.gpuimage.filter.OverlayFilter
import com.video.master.gpuimage.watermark.WatermarkBean
import com.video.master.utils.StorageUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * Exports the edit session: each clip of VideoEditDataManager, in order, is rendered at the chosen
 * resolution through the chain the editor's preview draws, with the overlays on it (renderOf), the
 * parts are joined, the music of EditState.recombineBuilder is mixed in (mixMusic), and the result
 * is moved to the public folder. Progress goes out as EditShareVolumeEvent (0..1); success as
 * EditShareFileInfo and EditShareSaveEvent with the path in EditState.fontPath; failure as
 * EditShareStartEvent.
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
    /** The chain handed to the encoder for each clip, in order. */
    private val renders = ArrayList<FilterGroup>()
    private var items: List<EditMediaItem> = emptyList()
    private var width = 0
    private var height = 0
    private var format: MediaFormat? = null
    private var running = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A start while an export runs is ignored. Only a new instance has running false again.
        if (!running) {
            running = true
            EventBusHelper.register(this)
            val state = EditState.get()
            width = resolution?.width ?: state.cropIndex
            height = resolution?.height ?: state.colorIndex
            // Cleared, so the next export does not reuse this pick.
            resolution = null
            // A snapshot, so edits during the export do not shift the indexes.
            items = ArrayList(VideoEditDataManager.getInstance().editItems)
            parts.clear()
            // An empty edit or a size that is not positive fails before anything is encoded.
            if (items.isEmpty() || width <= 0 || height <= 0) fail() else encodePart(0)
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        EventBusHelper.unregister(this)
        super.onDestroy()
    }

    /**
     * The preview's chain (EditResources: the first clip's filter and effect, which the preview
     * shows on every clip, the one-key theme, the adjustments and the glitches), then the overlays
     * at output size: the animated background frames, collages, magic paint, stickers and texts,
     * each in its time range. The encoders give the filters the time on the whole edit
     * (VideoEditDataManager.computeSplitPoint), so the ranges stay as the editor set them.
     */
    private fun renderOf(state: EditState): FilterGroup {
        val group = FilterGroup()
        group.addFilter(GPUEmptyFilter())
        val filters = items[0].filters
        for (filter in listOf(filters.currentFilter, filters.effectFilter)) {
            // The pass-through filter would add a stage that changes nothing.
            if (filter != null && filter !== FilterManager.passThroughFilter) group.addFilter(filter)
        }
        // The theme is given the length of the whole edit, the sum of every clip's duration.
        state.filterConfig?.restore(group, false, width, height, items.sumOf { it.mediaInfo.duration.toInt() })
        group.addFilters(AdjustFilterManager.getActiveFilters())
        group.addFilters(GlitchManager.instance.pendingFilters)
        VideoEditTopFragment.applyFinalFrames(resources, state.animBackground, state.scaleType, group, width, height)

        val overlay = OverlayFilter()
        // Collages keep their place in the fields the collage layer fills: x, y in rotation and
        // alpha, output and surface width in scaleX and posX. The surface has the output's shape,
        // so one ratio maps both axes (as the theme's intensity in buildKeyThemeData).
        for (style in state.glitchListBak.orEmpty().filterNotNull()) {
            // Example: output 1080, surface 540 gives scale 2, so x 100 becomes 200.
            val scale = style.scaleX / style.posX
            overlay.addItemData(mark(style.bitmap, style.rotation * scale, style.alpha * scale,
                style.bitmap.width * scale, style.bitmap.height * scale, style.frames))
        }
        MagicViewManager.getInstance().setVideoSize(width, height)
        for (frame in MagicViewManager.getInstance().collectPenBeans()) {
            for (i in frame.stamps.indices) {
                // Each stamp draws the cover once, at its own place and its own start and end
                // time.
                overlay.addItemData(mark(frame.cover, frame.indices[i].toFloat(), frame.offsets[i].toFloat(),
                    frame.cover.width * frame.scale, frame.cover.height * frame.scale,
                    longArrayOf(frame.stamps[i], frame.times[i])))
            }
        }
        for (style in state.glitchList.orEmpty() + state.textBeans.orEmpty()) {
            // Without a surface width, layer would divide by zero.
            if (style?.bitmap != null && style.surfaceWidth > 0) overlay.addItemData(layer(style))
        }
        if (overlay.items.isNotEmpty()) group.addFilter(overlay)
        return group
    }

    /** A sticker or text: its image turned about its centre, moved from the preview surface onto the output. */
    private fun layer(style: TextStyle): WatermarkBean {
        val image = style.bitmap
        // With rotation, the bitmap grows to the rotated bounding box.
        val turned = if (style.rotation == 0f) image else Bitmap.createBitmap(image, 0, 0, image.width, image.height,
            Matrix().apply { postRotate(style.rotation) }, true)
        val scale = width / style.surfaceWidth.toFloat()
        // Half the growth is moved back so the centre stays put. Example: 100×50 turned 90° gives
        // 50×100, so left moves +25 and top −25.
        val left = style.x + (image.width - turned.width) / 2f
        val top = style.y + (image.height - turned.height) / 2f
        return mark(turned, left * scale, top * scale, turned.width * scale, turned.height * scale, style.frames)
    }

    private fun mark(image: Bitmap, x: Float, y: Float, w: Float, h: Float, frames: LongArray?) = WatermarkBean().apply {
        bitmap = image
        // Positions and sizes are cut toward zero.
        this.x = x.toInt()
        this.y = y.toInt()
        width = w.toInt()
        height = h.toInt()
        // Without two entries the bean keeps its default start and end time.
        if (frames != null && frames.size >= 2) {
            startTime = frames[0]
            endTime = frames[1]
        }
    }

    private fun encodePart(index: Int) {
        val item = items[index]
        val params = VideoEditDataManager.getInstance().mergeParams
        val out = StorageUtils.createTempFile(this, 2)
        val state = EditState.get()
        val render = renderOf(state)
        renders.add(render)
        // Must come before encoding, so this clip's filters get time on the whole edit.
        VideoEditDataManager.getInstance().computeSplitPoint(index)
        // A colour background is the colour the frame is cleared to, as in the preview.
        val bg = state.bgColor?.takeIf { it.bgType == VideoBgParams.BgType.ColorBg }?.bgColor ?: Color.BLACK
        // Clear colour channels run 0..1. Example: 0x80 gives about 0.502.
        val r = Color.red(bg) / 255f
        val g = Color.green(bg) / 255f
        val b = Color.blue(bg) / 255f
        val listener = object : VideoEncoder.EncoderListener {
            override fun onProgress(progress: Float, currentTime: Long) {
                // Rendering the parts takes the first 90 %, joining the rest.
                EventBusHelper.post(EditShareVolumeEvent((index + progress) / items.size * 0.9f))
            }

            // The encoder skips a clip it cannot render; the export goes on without it.
            override fun onFinish() {
                // Each part must end in exactly one of onFinish and onOutputReady, since both
                // advance to the next clip.
                next(index)
            }

            override fun onOutputReady(file: File) {
                parts.add(file.path)
                next(index)
            }
        }
        // The joiner gets the format the encoders last reported.
        val onFormat = JointVideoProcessor.FormatListener { format = it }
        try {
            if (item.isImage) {
                PicVideoMaker.startEncoding(item, params, null, out, item.trimInfo.duration, render,
                    width, height, 0, params.cropType, params.cropRatio, false, 0, false,
                    r, g, b, 1f, listener, onFormat)
            } else {
                VideoMaker.encode(item, params, File(item.mediaInfo.path), out, render,
                    width, height, item.mediaInfo.degrees, params.cropType, r, g, b, 1f, listener, onFormat)
            }
        } catch (e: Exception) {
            // An encoder that fails to start ends the whole export.
            fail()
        }
    }

    private fun next(index: Int) {
        // Clips are encoded strictly one after another. joinParts runs after the last one.
        if (index + 1 < items.size) encodePart(index + 1) else joinParts()
    }

    private fun joinParts() {
        // Every clip was skipped, so there is nothing to join.
        if (parts.isEmpty()) {
            fail()
            return
        }
        // The clips' own sound keeps full volume unless music was mixed in (EditState.isActive);
        // then even one part goes through the joiner, which sets that volume.
        val state = EditState.get()
        if (parts.size == 1 && !state.isActive) {
            finish(File(parts[0]))
            return
        }
        val params = VideoEditDataManager.getInstance().mergeParams
        JointVideoProcessor.join(params, parts, StorageUtils.getTempFile(), params.audioSampleRate,
            params.audioChannels, params.audioBitRate, 16, if (state.isActive) state.volume else 1f, format)
    }

    /**
     * Runs on the main thread, like the rest of the export's steps.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJoint(result: JointResult) {
        when {
            result.isError -> fail()
            // percent 0..100 maps onto 0.9..1.0. Example: 50 gives 0.95.
            result.isSuccess -> mixMusic(File(result.outputPath))
            else -> EventBusHelper.post(EditShareVolumeEvent(0.9f + result.percent / 100f * 0.1f))
        }
    }

    /**
     * The music the editor confirmed (EditState.recombineBuilder, filled by combineAudio) is cut,
     * resampled and joined to PCM at the music volume (EditState.alpha), then encoded into the
     * video beside its own sound, which stays when the editor left it audible (EditState.volume).
     */
    private fun mixMusic(video: File) {
        val state = EditState.get()
        val builder = state.recombineBuilder
        if (!state.isActive || builder == null) {
            finish(video)
            return
        }
        builder.setVideoPath(video.path).setVolume(state.alpha).setKeepAudio(state.volume > 0f).setReplaceAudio(true)
        AudioRecombiner(builder).start(object : AudioRecombiner.RecombineListener {
            // Moved to the main thread, where every other step of the export runs.
            override fun onSuccess(path: String) = WorkerThreads.runOnMain { finish(File(path)) }
            override fun onError(code: String) = WorkerThreads.runOnMain { fail() }
            override fun onClipsStarted() {}
            override fun onClipFinished(clip: ClipProcessor.Clip) {}
            override fun onJointFinished() {}
            override fun onProgress(progress: Float) {}
        })
    }

    private fun finish(file: File) {
        val saved = StorageUtils.saveToPublicDir(this, file, "video/mp4")
        // The reported path is the copy in the public folder, not the temp file.
        EditState.get().fontPath = saved.path
        EventBusHelper.post(EditShareVolumeEvent(1f))
        EventBusHelper.post(EditShareFileInfo().apply { path = saved.path })
        EventBusHelper.post(EditShareSaveEvent())
        // Stopping leads to onDestroy, which unregisters from the event bus.
        stopSelf()
    }

    private fun fail() {
        EventBusHelper.post(EditShareStartEvent())
        stopSelf()
    }
}
