/*
 * Handles the template edit page's buttons: back, a funny-edit export that ends in the motion edit
 * page, and a save export that ends in sharing. An export runs from exportVideo, through the
 * output manager's effect LiveData, to encodeVideo and then onVideoSaved. The exporter's progress
 * dialog stays open from the start until a non-final status arrives or the next page takes over.
 * The presenter registers with the event bus when it is built, so unregisterEvents must be called
 * when the page goes away. A share-finish event returns to the home screen, and handleBack blocks
 * leaving during an export and asks before discarding edits.
 */
package com.video.master.function.template.editpage.module

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import app.media.MediaParams
import app.stats.StatReporter
import com.video.master.application.EventBusHelper
import com.video.master.application.WorkerThreads
import com.video.master.application.WowApplication
import com.video.master.av.encode.VideoEncoder
import com.video.master.common.ui.dialog.ButtonDialog
import com.video.master.common.ui.dialog.TipDialog
import com.video.master.function.edit.EditEventReporter
import com.video.master.function.edit.data.EditMediaItem
import com.video.master.function.edit.resolution.EditShareFinishEvent
import com.video.master.function.home.home2.HomeFunction2Activity
import com.video.master.function.share.ShareReporter
import com.video.master.function.template.editpage.base.TemplateVideoExporter
import com.video.master.function.template.editpage.output.OutputSizeConfig
import com.video.master.function.template.repo.entity.Status
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.ui.AudioFlags
import com.video.master.utils.StorageUtils
import com.video.master.utils.ToastUtils
import com.video.master.utils.ViewUtils
import com.zalmevik.video.master.R
import com.zalmevik.video.master.databinding.ActivityTemplateEditBinding
import java.io.File
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 模板编辑页的点击处理、导出与分享流程
 */
class TemplateEditPresenter(val module: TemplateEditModule) : View.OnClickListener {

    private val binding: ActivityTemplateEditBinding = module.binding
    /**
     * Exporter bound to the page's lifecycle owner and root view. Its exporting flag and startTime
     * feed handleBack and the save-time report.
     */
    private val exporter = TemplateVideoExporter(module.lifecycleOwner, binding.root as ViewGroup)

    init {
        bindClicks()
    }

    private fun bindClicks() {
        binding.ivBack.setOnClickListener(this)
        binding.tvCopy.setOnClickListener(this)
        binding.tvExport.setOnClickListener(this)

        // This registration pairs with unregisterEvents, and until that call the event bus keeps a
        // reference to this presenter.
        EventBusHelper.register(this)
    }

    /**
     * 导出视频
     * @param needEdit 导出后是否进入编辑页
     */
    private fun exportVideo(needEdit: Boolean) {
        exporter.showProgress() //展示导出进度弹窗
        EditEventReporter.reportEditSaved("5", "2")//打点统计

        val showWatermark = AudioFlags.verboseLog

        val outputManager = module.resourceProvider.getOutputManager()
        // The output manager supplies the edit info. Its media width and height size the output
        // config below, and the same info is passed to encodeVideo.
        val editInfo = outputManager.createEditInfo()

        val outputConfig = OutputSizeConfig.create(
            editInfo,
            editInfo.getMediaInfo().getWidth(),
            editInfo.getMediaInfo().getHeight(),
            showWatermark
        )

        // Only the all-finish stage starts encoding. Any other emitted status, or a null value,
        // closes the progress dialog.
        outputManager.requestEffect(outputConfig).observe(module.lifecycleOwner, Observer {
            if (it?.effectResult == Status.CODE_STAGE_ALL_FINISH) {//如果视频编辑完成，则执行编码流程
                // The filter is asserted non-null at the final stage and is later cast to
                // FilterGroup, so a plain filter fails with ClassCastException.
                encodeVideo(outputConfig, editInfo, it.filter!!, needEdit)//视频编码后进入编辑或分享页
            } else {//否则则停止弹窗
                exporter.dismissProgress()
            }
        })
    }

    /**
     * 将滤镜效果编码输出到目标视频文件
     */
    private fun encodeVideo(
        config: OutputSizeConfig,
        editInfo: EditMediaItem,
        filter: BaseFilter?,
        motionEdit: Boolean
    ) {
        val mediaParams = MediaParams()
        // The source file is the path stored in the edit info's media info.
        val src = File(editInfo.getMediaInfo().getPath())//源视频路径
        // Entering the edit page writes to a temp file; a save/share export writes to the output
        // file instead.
        val dst = if (motionEdit) StorageUtils.getTempFile() else StorageUtils.createOutputFile(
            WowApplication.getApp(),
            2
        )

        // Width and height come from the output config, and the rotation comes from the source
        // media info.
        exporter.startExport(
            editInfo, mediaParams, src, dst, filter as FilterGroup,
            config.width, config.height, editInfo.getMediaInfo().getDegrees(),
            object : VideoEncoder.EncoderListener {
                // Progress updates are ignored here.
                override fun onProgress(progress: Float, time: Long) {
                }

                // onVideoSaved picks the next page using the same motionEdit flag that chose the
                // destination file.
                override fun onOutputReady(file: File) {
                    onVideoSaved(motionEdit, file.getAbsolutePath())
                }

                // onFinish shows a failure toast through the UI-thread helper.
                override fun onFinish() {
                    ToastUtils.showToastOnUiThread(module.lifecycleOwner, "Generate Failed.")
                }
            })
    }

    /**
     * 视频导出完成后进入编辑或分享页
     * @param motionEdit
     * @param destPath
     */
    private fun onVideoSaved(motionEdit: Boolean, destPath: String) {
        // The elapsed time runs from the exporter's startTime to now.
        ShareReporter.reportSaveSuccessDetail(
            System.currentTimeMillis() - exporter.startTime,
            "2", "5"
        )//打点统计

        // The motion edit page receives the template id under the resource-name key, and a missing
        // template model puts null there.
        if (motionEdit) {//可编辑状态-》编辑窗口
            val bundle = Bundle()
            bundle.putString(
                "key_video_edit_resource_name",
                module.templateDataModel?.templateData?.id
            )
            exporter.startMotionEdit(
                module.lifecycleOwner,
                "18",
                destPath, bundle
            )
        } else {
            exporter.shareVideo(module.lifecycleOwner, "18", destPath)
        }
    }

    /**
     * 逗趣效果编辑
     */
    private fun showFunnyEditDialog() {
        // Confirm runs the export on the main thread, and back and cancel only send the same stat
        // report.
        exporter.showConfirmDialog(
            module.lifecycleOwner,
            R.string.face_joke_edit_dialog,//本地化多语言文本
            object : ButtonDialog.ButtonCallback {
                override fun onConfirm() {//确认点击配置
                    // Drops a confirm tap that follows another too quickly.
                    if (ViewUtils.isFastClick()) {
                        return
                    }

                    //打点统计
                    StatReporter.report("c000_funny_edit_pop", "1", "3")
                    WorkerThreads.runOnMain(Runnable { exportVideo(true) })
                }

                override fun onBack() {
                    StatReporter.report("c000_funny_edit_pop", "2", "3")
                }

                override fun onCancel() {
                    StatReporter.report("c000_funny_edit_pop", "2", "3")
                }
            })
    }

    /**
     * 导出并保存视频
     */
    private fun saveVideo() {
        exportVideo(false)
    }


    /**
     * Views are matched by reference, and clicks on any other view do nothing.
     */
    override fun onClick(v: View) {
        if (v == binding.ivBack) {//页面退出
            // Finishes the activity only when handleBack did not consume the press.
            if (!handleBack()) {
                module.lifecycleOwner.finish()
            }
        } else if (v == binding.tvCopy) {//逗趣效果编辑-点击计数
            if (ViewUtils.isFastClick()) {//防止重复多次快速点击
                return
            }
            // Pauses playback before the dialog or export starts, and skips this when there is no
            // player.
            module.playerFragment?.pause()
            StatReporter.reportExtra(
                "c000_funny_edit",
                module.templateDataModel?.templateData?.id,
                "3",
                "1",
                ""
            )
            showFunnyEditDialog()
        } else if (v == binding.tvExport) {//保存点击
            if (ViewUtils.isFastClick()) {
                return
            }
            module.playerFragment?.pause()
            StatReporter.reportExtra(
                "c000_funny_save",
                module.templateDataModel?.templateData?.id,
                "3",
                "1",
                ""
            )
            saveVideo()
        }
    }

    /**
     * 全局事件分发
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSharePageFinish(event: EditShareFinishEvent) {
        // Only a finished event acts. CLEAR_TOP brings the home activity to the front, and then
        // this page finishes.
        if (event.isFinished()) {
            val intent = Intent(module.lifecycleOwner, HomeFunction2Activity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            module.lifecycleOwner.startActivity(intent)
            module.lifecycleOwner.finish()
        }
    }

    fun unregisterEvents() {
        EventBusHelper.unregister(this)
    }

    /**
     * 处理用户预览编辑完毕后的返回
     */
    fun handleBack(): Boolean {
        // Reported on every call, before any check.
        StatReporter.report(
            "c000_funny_detail_back",
            module.templateDataModel?.templateData?.id, "3"
        )

        // 判断视频是否是正在导出
        if (exporter.exporting) {
            // A running export consumes the back press without showing a dialog.
            return true
        }

        if (module.playerFragment?.isEdited() == true) {//如果判断状态是编辑过则暂停，暂停之后弹框
            module.playerFragment?.pause()
            showExitDialog()
            return true
        }

        // When the page is unedited and no export is running, the caller may finish it.
        return false
    }


    private fun showExitDialog() {
        // A new dialog is built on each call. Only confirm acts, by finishing the page, while the
        // no and back buttons leave it open.
        val dialog = TipDialog(module.lifecycleOwner, false)
        dialog.setTextGravity(Gravity.CENTER)
        dialog.setTextRes(R.string.template_video_not_create_hint)
        dialog.setConfirmText(R.string.yes)
        dialog.setCancelText(R.string.no)
        //点击确认则退出页面
        dialog.setButtonCallback(object : ButtonDialog.ButtonCallback {
            override fun onConfirm() {
                module.lifecycleOwner.finish()
            }

            override fun onBack() {

            }

            override fun onCancel() {

            }
        })
        dialog.show()
    }


}
