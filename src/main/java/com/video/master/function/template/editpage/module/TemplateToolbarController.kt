/*
 * Binds the template edit page's playback toolbar to the player. Seek bar drags go to the player
 * fragment, while LiveData from the view model's videoState sets the play icon, cover visibility,
 * current time and seek bar range. The playing field, set by the playingState observer, is read by
 * the click handler. The init order matters: bindViews must run before the listener and observers
 * touch the lateinit views.
 */
package com.video.master.function.template.editpage.module

import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.video.master.function.edit.data.EditMediaItem
import com.video.master.function.edit.trim.GlobalSeekBar
import com.video.master.utils.time.TimeFormatter
import com.video.master.utils.setVisible
import com.zalmevik.video.master.R

class TemplateToolbarController(val module: TemplateEditModule) : View.OnClickListener {

    private val binding = module.binding
    private val parent: View = binding.ivExport
    private lateinit var videoSeekBar: GlobalSeekBar
    private lateinit var tvTotalPlayTime: TextView
    private lateinit var tvCurrentPlayTime: TextView

    private lateinit var ivSmallPlayButton: ImageView
    private var playing = false

    init {
        bindViews()
        setupSeekBar()
        observeState()
    }

    private fun setupSeekBar() {
        videoSeekBar.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?, progress: Int, fromUser: Boolean
                ) {
                    // Progress set by code, as updateTime does with updateSeekBar true, also fires
                    // this callback, and the fromUser check keeps those changes from being sent
                    // back to the player.
                    if (!fromUser) return
                    updateTime(progress, false)
                    module.playerFragment?.seekTo(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    module.playerFragment?.setSeeking(true)
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // Seeking is switched off before the last seekTo, so the final position is
                    // sent as an ordinary seek.
                    val progress = seekBar!!.progress
                    updateTime(progress, true)
                    module.playerFragment?.setSeeking(false)
                    module.playerFragment?.seekTo(progress)
                }
            })

    }

    private fun observeState() {
        val videoState = module.viewModel.videoState
        videoState.playingState.observe(module.lifecycleOwner) { playState ->
            // 播放状态判断
            playing = playState == 1
            updatePlayButton(!playing)
        }
        videoState.playProgress.observe(module.lifecycleOwner) { progress ->
            updateTime(progress!!, true)
        }

        videoState.videoSource.observe(module.lifecycleOwner) { item ->
            applyTrimInfo(item!!)
        }
        videoState.loadingState.observe(module.lifecycleOwner) { loading ->
            if (loading == true) {
                // While loading, the pause icon is shown and the cover is hidden.
                updatePlayButton(false)
            }
        }
    }

    private fun updateTime(progress: Int, updateSeekBar: Boolean) {
        tvCurrentPlayTime.text = TimeFormatter.formatDuration(progress)
        if (updateSeekBar) videoSeekBar.progress = progress
    }

    private fun bindViews() {
        videoSeekBar = parent.findViewById(R.id.sb_video_seek_bar)
        tvTotalPlayTime = parent.findViewById(R.id.tv_video_total_time)
        tvCurrentPlayTime = parent.findViewById(R.id.tv_video_current_time)

        ivSmallPlayButton = parent.findViewById(R.id.iv_play_button)
        ivSmallPlayButton.setOnClickListener(this)

        binding.frameContainer.setOnClickListener(this)
    }

    private fun applyTrimInfo(item: EditMediaItem) {
        val trimInfo = item.trimInfo
        // The trimmed duration, narrowed to Int, sets both the total label and the seek bar scale,
        // so progress values are in the same unit.
        val totalDuration = trimInfo.duration.toInt()
        tvTotalPlayTime.text = TimeFormatter.formatDuration(totalDuration)
        videoSeekBar.max = totalDuration
        videoSeekBar.setRange(0, totalDuration)
    }

    private fun updatePlayButton(showPlay: Boolean) {
        ivSmallPlayButton.setImageResource(if (showPlay) R.drawable.ic_template_play else R.drawable.ic_template_pause)
        // When asked to show the play icon while the player still reports playing, the cover is
        // left as it is and only the icon changes.
        if (showPlay && module.playerFragment?.isPlaying() == true) {
            return
        }
        binding.ivCover.setVisible(showPlay)
    }

    override fun onClick(v: View) {
        // Both click targets share one rule: nothing happens while the player reports it is
        // playing, and otherwise the playing field picks pause or play.
        when (v.id) {
            R.id.iv_play_button -> {
                if (module.playerFragment?.isPlaying() == true) return
                if (playing) module.playerFragment?.pause() else module.playerFragment?.play()
            }
            // 点击Cover或者大按钮
            binding.frameContainer.id -> {
                if (module.playerFragment?.isPlaying() == true) return
                if (playing) module.playerFragment?.pause() else module.playerFragment?.play()
            }
        }
    }

}
