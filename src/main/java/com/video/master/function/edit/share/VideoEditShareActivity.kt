/*
 * Shows an exported video in a looping VideoView and lets the user share it or finish. The video
 * path, draft flag and entrance tag travel as intent extras set by createIntent; onCreate needs
 * the path, and onResume and onPause start and pause playback.
 */
package com.video.master.function.edit.share

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.VideoView
import com.video.master.base.activity.BaseActivity
import com.video.master.function.edit.bean.VideoInfo
import com.video.master.function.share.ShareDialog
import com.video.master.function.share.ShareReporter
import com.zalmevik.video.master.R

/**
 * End of every export (editor, template, magic video): plays the saved video in a loop and shares
 * it through ShareDialog.
 */
class VideoEditShareActivity : BaseActivity() {

    companion object {
        private const val EXTRA_PATH = "extra_video_path"
        private const val EXTRA_FROM_DRAFT = "extra_from_draft"
        private const val EXTRA_ENTRANCE = "extra_entrance"

        /**
         * JvmStatic lets Java callers reach createIntent as a static method.
         */
        @JvmStatic
        fun createIntent(context: Context, path: String, fromDraft: Boolean, entrance: String): Intent =
            Intent(context, VideoEditShareActivity::class.java)
                .putExtra(EXTRA_PATH, path)
                .putExtra(EXTRA_FROM_DRAFT, fromDraft)
                .putExtra(EXTRA_ENTRANCE, entrance)
    }

    private lateinit var videoView: VideoView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val path = intent.getStringExtra(EXTRA_PATH)
        // Without a path the screen closes before any layout is set, so videoView is never
        // assigned; onResume and onPause check isInitialized for this case.
        if (path == null) {
            finish()
            return
        }
        setContentView(R.layout.activity_video_edit_share)
        videoView = findViewById(R.id.share_video)
        videoView.setOnPreparedListener { it.isLooping = true }
        videoView.setVideoPath(path)
        findViewById<android.view.View>(R.id.share_button).setOnClickListener {
            ShareDialog.showShareDialog(this, VideoInfo(path))
        }
        findViewById<android.view.View>(R.id.share_done).setOnClickListener {
            // The entrance is read from the intent at click time and can be null if the caller
            // never set it.
            ShareReporter.reportSaveDone(intent.getStringExtra(EXTRA_ENTRANCE))
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        if (::videoView.isInitialized) videoView.start()
    }

    override fun onPause() {
        super.onPause()
        if (::videoView.isInitialized) videoView.pause()
    }
}
