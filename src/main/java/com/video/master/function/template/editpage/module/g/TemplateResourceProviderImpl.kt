/*
 * Supplies the template's downloadable resources to the edit page. A non-empty local config file
 * counts as loaded, and startLoading downloads the template zip through the repository and mirrors
 * its status into one LiveData. getOutputManager hands out a TemplateEffectProvider for the same
 * edit state, and the LiveData is the shared state read by callers of getDownloadStatus.
 */
package com.video.master.function.template.editpage.module.g

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.stats.StatReporter
import com.video.master.function.magicvideo.entity.ArtDownloadStatus
import com.video.master.function.template.editpage.base.TemplateEditState
import com.video.master.function.template.editpage.module.ResourceProvider
import com.video.master.function.template.editpage.output.OutputManager
import com.video.master.function.template.editpage.output.TemplateEffectProvider
import com.video.master.function.template.repo.TemplateRepository
import com.video.master.utils.file.FileUtils

class TemplateResourceProviderImpl(dataModel: TemplateEditState) : ResourceProvider(dataModel) {

    private val effectLiveData = MutableLiveData<ArtDownloadStatus>()

    override fun getDownloadStatus() = effectLiveData

    init {
        // With a non-empty config file on disk, the status starts as completed before any
        // download.
        if (isLoaded()) {
            // 本地有缓存
            effectLiveData.value = ArtDownloadStatus.completed()
        }
    }

    override fun getOutputManager(): OutputManager {
        return TemplateEffectProvider(dataModel)
    }

    override fun startLoading(owner: LifecycleOwner) {
        TemplateRepository.forceRefreshDownloader.download(
            dataModel.templateData?.zipUrl, dataModel.getTemplateId()
        ).observe(owner) { outputStatus ->
            if (effectLiveData.value?.state == 0) {
                return@observe
            }
            effectLiveData.value = outputStatus
            if (outputStatus?.state == 0) {
                StatReporter.logTemplateEvent(
                    "a000_funny_dlff_suc", dataModel.templateData?.id, "3"
                )
            }
        }
    }

    override fun isLoaded(): Boolean {
        return FileUtils.isFileNonEmpty(dataModel.getConfigPath())
    }

}
