/*
 * Shows the material download area for a template and drives the download through the module's
 * ResourceProvider. setupViews fetches the provider. Unless the material is already loaded, it
 * shows the loading state, observes the download-status LiveData on the host activity and starts
 * loading. Progress, completion and failure all update a single button. On failure the button
 * becomes a one-shot retry that restarts the download and runs any retryAction.
 */
package com.video.master.function.template.editpage.module

import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import com.video.master.function.template.editpage.base.BaseTemplateFragment
import com.video.master.utils.ViewUtils
import com.video.master.utils.setVisible
import com.zalmevik.video.master.R
import com.zalmevik.video.master.databinding.FragmentTemplateDownloadBinding

/**
 * 功能简介:      素材下载中状态和提示区域
 * 实现的主要功能:  素材下载中状态和提示区域
 */
class TemplateDownloadFragment : BaseTemplateFragment<FragmentTemplateDownloadBinding>() {

    override fun setupViews() {
        resourceProvider = moduleContract.resourceProvider
        loadIfNeeded()
    }

    /**
     * 素材未下载时执行下载任务，并监听下载状态在UI上提示。
     */
    private fun loadIfNeeded() {
        loaded = resourceProvider.isLoaded()
        if (loaded) {//素材已存在就不需要下载
            return
        }
        setLoading(true)//素材下载区域显示

        //监听下载状态
        resourceProvider.getDownloadStatus().observe(hostActivity, Observer {
            // States 1 and 3 report progress, 0 marks completion and -1 marks failure. A null
            // value or any other state is ignored.
            when (it?.state) {
                1, 3 -> {
                    updateProgress(it.progress)
                }
                0 -> {//下载完成则关闭下载素材UI提示
                    loaded = true
                    setLoading(false)
                }
                -1 -> showRetry()//状态异常则展示重试按钮
            }
        })

        resourceProvider.startLoading(hostActivity)
    }

    /**
     * 设置下载过程中的LOADING
     * @param loading
     */
    private fun setLoading(loading: Boolean) {
        // Shows the intercept click layer only when not loading. With false this is the only
        // effect, because the root and the button are left as they are.
        moduleContract.setInterceptClickLayerVisible(!loading)
        if (loading) {
            binding.root.setVisible(true)
            binding.stickerButton.setLoadingState()
        }
    }

    /**
     * 更新下载进度
     * @param progress
     */
    private fun updateProgress(progress: Int) {
        // Progress is treated as 0 to 100 and scaled to a fraction, so 45 becomes 0.45.
        binding.stickerButton.setProgress(progress / 100f)
    }

    fun setContentVisible(visible: Boolean) {
        ViewUtils.setVisibility(binding.root, if (visible) View.VISIBLE else View.GONE)
    }

    /**
     * 显示点击重新下载按钮区域，如果素材文件下载失败的情况下。
     */
    fun showRetry() {
        binding.stickerButton.setStateText(R.string.template_video_download_retry)
        Toast.makeText(moduleContract.lifecycleOwner, R.string.network_unavailable, Toast.LENGTH_SHORT).show()
        binding.stickerButton.setOnClickListener(View.OnClickListener {
            // Clearing the listener first makes each retry button work once, until the next
            // failure sets it again.
            binding.stickerButton.setOnClickListener(null)
            binding.stickerButton.setLoadingState()

            if (!loaded) {//如果当前不存在，则尝试重新下载
                resourceProvider.startLoading(hostActivity)
            }

            // retryAction runs at most once and is then cleared.
            val action = retryAction
            if (action != null) {
                action.run()
                retryAction = null
            }
        })
    }


    override fun getLayoutId(): Int =
        R.layout.e5

    /**
     * Assigned in setupViews, so no method that uses it may run before that.
     */
    private lateinit var resourceProvider: ResourceProvider
    var retryAction: Runnable? = null
    private var loaded = false


}
