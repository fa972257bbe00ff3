/*
 * Runs after a video save. On the first pass it records paid art-filter usage, opens the share
 * screen, stops the save service and marks share as done in the shared EditState. It then reports
 * a saving or saved event from the intent extra and finishes. Later intents sent to a live
 * instance go through the same reporting handler.
 */
package com.video.master.function.edit

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.video.master.base.activity.BaseActivity
import com.video.master.function.WowFunction
import com.video.master.function.WowFunctionManager
import com.video.master.function.edit.artfilter.ArtFilterManager
import com.video.master.function.edit.fragment.state.EditState
import com.video.master.function.edit.service.SaveVideoService
import com.video.master.function.edit.share.VideoEditShareActivity
import com.zalmevik.video.master.R

/**
 * 视频保存后的中转Activity,用于显示成功后跳转，打点等操作。
 */
class VideoSaveSuccessTransferActivity : BaseActivity() {

    companion object Launcher {
        /**
         * handleSaveState reads state back: 1 reports saving, 2 reports saved, and any other value
         * reports nothing.
         */
        fun newIntent(context: Context, state:Int): Intent{
            return Intent(context, VideoSaveSuccessTransferActivity::class.java).apply {
                putExtra(VIDEO_STATE, state)
            }
        }
        private const val VIDEO_STATE = "video_save_state"
    }
    /**
     * While this is false, onCreate finishes the activity as soon as it has launched share and
     * reported.
     */
    private var keepOpen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bi)
        
        val state = EditState.get()
        // fontPath is passed to the share screen as its path; a null path, or share already done,
        // skips the whole block.
        if (!state.isShareSkipped && state.fontPath != null) {
            showArtFilterPay()
            val path = state.fontPath as String
            val string = state.fontName
            startActivity(VideoEditShareActivity.createIntent(this, path, false, string ?: ""))
            stopService(Intent(this, SaveVideoService::class.java))
            // Marking share as done after launching share keeps a second pass through this
            // screen from opening share again.
            state.isShareSkipped = true
        }
        // flipVertical is reset on every pass, whether or not share opened.
        state.flipVertical = false
        // 处理传入的intent
        handleSaveState()
        if (!keepOpen) {
            finish()
        }
    }

    /**
     * 处理保存状态
     */
    private fun handleSaveState() {
        // A missing extra reads as 0, so nothing is reported.
        when(intent.getIntExtra(VIDEO_STATE, 0)) {
            1 -> {
                EditEventReporter.reportPushSaving()

            }
            2 -> {
                EditEventReporter.reportPushSaved()
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            // setIntent makes handleSaveState read the new extra instead of the one this activity
            // was created with.
            setIntent(it)
            // 处理传入的intent
            handleSaveState()
        }
    }

    /**
     * 如果有ArtFilter 并且需要支付，增加使用记录
     */
    private fun showArtFilterPay() {
        val selectConfig = ArtFilterManager.getInstance().getCurrentFilter()
        if (selectConfig != null && selectConfig.isNeedPay) {
            WowFunctionManager.addUsage(WowFunction.create(
                selectConfig.filterId, selectConfig.filterName, WowFunction.ArtFilter
            ))
        }
    }
}
