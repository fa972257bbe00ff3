/*
 * Exports an edited template video and manages the progress overlay attached to attachRoot.
 * startExport hands the inputs to VideoMaker, forwards progress to the overlay and the caller's
 * listener, then copies the output to a public directory and media-scans it. The listener's
 * onOutputReady comes only after that scan. The exporting flag is true from startExport until the
 * scan completes or onFinish runs. startExport never shows the overlay itself, so callers use
 * showProgress to make progress visible. The remaining methods open the edit or share activity for
 * a finished video and show a yes/no confirmation dialog.
 */
package com.video.master.function.template.editpage.base

import android.app.Activity
import android.content.Context
import android.media.MediaFormat
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import app.media.MediaParams
import com.video.master.application.WorkerThreads
import com.video.master.application.WowApplication
import com.video.master.av.edit.VideoEditDataManager
import com.video.master.av.encode.JointVideoProcessor
import com.video.master.av.encode.VideoEncoder
import com.video.master.av.encode.VideoMaker
import com.video.master.common.ui.dialog.ButtonDialog
import com.video.master.common.ui.dialog.TipDialog
import com.video.master.function.edit.VideoEditActivity
import com.video.master.function.edit.data.EditMediaItem
import com.video.master.function.edit.share.VideoEditShareActivity
import com.video.master.function.edit.view.GenerateVideoProgressDialog
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.utils.ListUtils
import com.video.master.utils.StorageUtils
import com.zalmevik.video.master.R
import java.io.File

class TemplateVideoExporter(context: Context, attachRoot: ViewGroup) {

    private val progressHolder: ExportProgressView = ExportProgressView(context, attachRoot)
    var exporting = false
    /**
     * Wall-clock time at which the latest startExport began.
     */
    var startTime: Long = 0
        private set

    /**
     * Saves the file as video/mp4 in a public directory, scans it, then passes the scanned path to
     * the listener.
     */
    private fun saveToGallery(file: File, listener: VideoEncoder.EncoderListener?) {
        val savedFile = StorageUtils.saveToPublicDir(WowApplication.getApp(), file, "video/mp4")
        StorageUtils.scanFile(
            WowApplication.getApp(), savedFile, null,
            object : StorageUtils.ScanCallback {
                override fun onScanCompleted(path: String?, uri: Uri?, status: Int) {
                    // Hops to the main thread before hiding views, resetting state and calling the
                    // listener.
                    WorkerThreads.runOnMain {
                        VideoEncoder.sEnabled = false
                        progressHolder.hide()
                        listener?.onOutputReady(File(path))
                        exporting = false
                    }
                }
            })
    }

    fun startMotionEdit(activity: Activity, entrance: String, videoPath: String, bundle: Bundle) {
        val list: List<EditMediaItem> = VideoEditDataManager.getInstance().editItems
        if (!ListUtils.isEmpty(list)) {
            // Removes items from the highest index down, so each removal by index leaves the lower
            // indexes unchanged.
            for (i in list.indices.reversed()) {
                VideoEditDataManager.getInstance().removeItem(i)
            }
        }
        val paths = mutableListOf(videoPath)
        // After this call, the edit data manager holds only the exported video.
        VideoEditDataManager.getInstance().initWithPaths(paths)
        VideoEditActivity.start(
            activity,
            videoPath,
            "com.video.master.action.MOTION_EDIT_AND_PUBLISH",
            701,
            0,
            entrance,
            bundle
        )
    }

    fun shareVideo(activity: Activity, entrance: String, videoPath: String) {
        val intent = VideoEditShareActivity.createIntent(
            activity,
            videoPath, false, entrance
        )
        activity.startActivity(intent)
    }

    fun dismissProgress() {
        progressHolder.hide()
    }

    fun startExport(
        videoEditInfo: EditMediaItem,
        spliceInfo: MediaParams,
        srcVideo: File, dstVideo: File, filterGroup: FilterGroup,
        width: Int, height: Int, degree: Int,
        listener: VideoEncoder.EncoderListener?,
        ) {
        exporting = true
        startTime = System.currentTimeMillis()
        VideoMaker.encode(
            videoEditInfo,
            spliceInfo,
            srcVideo,
            dstVideo,
            filterGroup,
            width,
            height,
            degree,
            spliceInfo.cropType,
            0f,
            0f,
            0f,
            1f,
            object : VideoEncoder.EncoderListener {
                // The output is not forwarded directly. The listener receives the public copy once
                // saveToGallery's scan completes.
                override fun onOutputReady(outputFile: File) {
                    saveToGallery(outputFile, listener)
                }

                override fun onProgress(progress: Float, time: Long) {
                    progressHolder.setProgress(progress)
                    listener?.onProgress(progress, time)
                }

                // Performs the same cleanup as the scan callback, apart from the output handoff.
                override fun onFinish() {
                    VideoEncoder.sEnabled = false
                    dismissProgress()
                    listener?.onFinish()
                    exporting = false
                }
            },
            object : JointVideoProcessor.FormatListener {
                // The output format is ignored.
                override fun onFormat(mediaFormat: MediaFormat?) {}
            })
    }

    fun showConfirmDialog(
        activity: Activity,
        @StringRes textRes: Int,
        callBack: ButtonDialog.ButtonCallback
    ) {
        val tipDialog = TipDialog(activity, false)
        tipDialog.setTextGravity(Gravity.CENTER)
        tipDialog.setTextRes(textRes)
        tipDialog.setConfirmText(R.string.yes)
        tipDialog.setCancelText(R.string.no)
        tipDialog.setButtonCallback(callBack)
        tipDialog.show()
    }

    /**
     * Resets the progress to 0, so a repeated export does not start from the previous value.
     */
    fun showProgress() {
        progressHolder.show()
        progressHolder.setProgress(0f)
    }

    /**
     * 负责导出进度视图的添加、移除和进度更新。
     */
    private class ExportProgressView(private val context: Context, private val parent: ViewGroup) {
        private var progressView: View? = null
        private var progressDialog: GenerateVideoProgressDialog? = null

        private fun inflateProgress() {
            // View.inflate with a non-null parent attaches the layout to parent and returns
            // parent, so this search covers parent's whole tree.
            progressView = View.inflate(context, R.layout.kx, parent).findViewById(R.id.a_q)
            progressDialog = progressView?.findViewById(R.id.sp)
        }

        fun show() {
            if (progressView == null) inflateProgress()
            else if (progressView!!.parent == null) parent.addView(progressView)
        }

        fun hide() {
            // Removal is posted to parent, so it runs on the UI thread after pending work,
            // whichever thread calls hide.
            parent.post {
                val vg = progressView?.parent as ViewGroup?
                vg?.removeView(progressView)
            }
        }

        fun setProgress(progress: Float) {
            progressDialog?.apply {
                // Updates are posted so they run on the UI thread. Before the first show,
                // progressDialog is null and updates are dropped.
                post { this.setProgress(progress) }
            }
        }
    }
}
