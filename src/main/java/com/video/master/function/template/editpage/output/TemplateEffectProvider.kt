/*
 * Builds the filter for a template edit and, for special templates, first asks for photo art
 * effects. loadEffect reloads the config and either posts a filter at once or calls
 * requestPhotoEffects. That method builds an EffectRequestCompact, observes it on the main thread,
 * stores the result paths in the edit state and then posts the filter. Each outcome goes to the
 * LiveData handed in by OutputManager.requestEffect, and each effect request is timed and
 * reported.
 */
package com.video.master.function.template.editpage.output

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.stats.StatReporter
import app.stats.event.StatEvent
import com.video.master.function.edit.data.EditMediaItem
import com.video.master.function.template.editpage.base.TemplateEditState
import com.video.master.function.template.editpage.filter.CompositeFilterProvider
import com.video.master.function.template.repo.entity.EffectRequestCompact
import com.video.master.function.template.repo.entity.Status
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.utils.parseInt

class TemplateEffectProvider(dataModel: TemplateEditState) : OutputManager(dataModel) {

    private fun buildFilter(sizeConfig: OutputSizeConfig): BaseFilter {
        // The group is filled with whatever filters CompositeFilterProvider adds for this edit
        // state and size config.
        return FilterGroup().apply {
            addFilters(ArrayList<BaseFilter>().also { filters ->
                CompositeFilterProvider(dataModel, sizeConfig).apply {
                    applyFilters(filters)
                }
            })
        }
    }

    private fun requestPhotoEffects(
        templateImagePath: String, sizeConfig: OutputSizeConfig,
        data: MutableLiveData<EffectFilterResult>
    ) {
        // With no valid art configs there is nothing to request, and the result fails with a null
        // status.
        val artConfigs = dataModel.validArtConfigs
        if (artConfigs.isNullOrEmpty()) {
            data.postValue(failedResult())
            return
        }

        val userPhotoPath = dataModel.srcPhotos?.firstOrNull() ?: ""
        // artClass 2 picks the server form of the request, which carries art ids as integers. Any
        // other value sends pairs of original color and art id string, with a null id becoming
        // empty.
        val invokeServer = dataModel.templateData?.artClass == 2
        val templateId = dataModel.templateData?.id
        // 生成请求参数
        val request = if (invokeServer) EffectRequestCompact(
            userPhotoPath, templateImagePath, artConfigs.orEmpty().map {
                it.artId.parseInt()
            }, null, templateId, dataModel.faceInput
        ) else EffectRequestCompact(
            userPhotoPath, templateImagePath, null,
            artConfigs.orEmpty().map { Pair(it.originalColor, it.artId ?: "") }, templateId, dataModel.faceInput
        )

        val startTime = System.currentTimeMillis()
        // observeForever must be called on the main thread, so registration is posted there while
        // loadEffect runs on a pool thread.
        Handler(Looper.getMainLooper()).post {
            request.observeForever(object : Observer<Status> {
                override fun onChanged(status: Status?) {
                    // Only the first status is handled: the observer removes itself, so later
                    // statuses from the request are ignored.
                    request.removeObserver(this)
                    val duration = System.currentTimeMillis() - startTime
                    if (status == Status.CODE_STAGE_ALL_FINISH) {
                        trackEffectTime(true, duration, request)
                        // Storing the paths also makes photoPaths non-null, so a later loadEffect
                        // skips the request and builds the filter directly.
                        dataModel.photoPaths = request.allChains.map {
                            it.resultPath ?: ""
                        }
                        data.postValue(successResult(sizeConfig.run { buildFilter(this) }))
                    } else {
                        trackEffectTime(false, duration, request)
                        data.postValue(failedResult(status))
                    }
                }
            })
        }
    }

    private fun trackEffectTime(success: Boolean, duration: Long, request: EffectRequestCompact) {
        StatReporter.report(StatEvent("t000_funny_effect_time").apply {
            type = if (dataModel.templateData?.artClass == 2) "2" else "1"
            result = if (success) "1" else "2"
            templateId = dataModel.templateData?.id
            this.duration = "$duration"
            uploadStatus = if (request.uploadFinished) "2" else "1"
        })
    }

    override fun loadEffect(sourceConfig: OutputSizeConfig, liveData: MutableLiveData<EffectFilterResult>) {
        dataModel.loadConfig()
        if (dataModel.templateData == null) {
            liveData.postValue(failedResult())
            return
        }
        // Without a user photo the result fails, and the run block posts it and then returns from
        // loadEffect.
        val path = dataModel.userPhotos?.firstOrNull() ?: return run {
            liveData.postValue(failedResult())
        }

        // A request is made only for special types that have no stored paths and an unlocked size
        // config.
        if (dataModel.isSpecialType() && dataModel.photoPaths == null && !sourceConfig.locked) {
            // 1. 需要走初始化静态特效的流程
            // 2. 获取不到特效服务器返回的数据
            // 3. 非版权模板
            requestPhotoEffects(path, sourceConfig, liveData)
        } else {
            liveData.postValue(successResult(buildFilter(sourceConfig)))
        }
    }

    override fun createEditInfo(): EditMediaItem = EditMediaItem(dataModel.getVideoPath())

}
