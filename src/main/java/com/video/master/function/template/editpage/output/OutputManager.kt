/*
 * Base for producing the effect filter of a template edit. requestEffect runs the subclass's
 * loadEffect on a pool thread and returns a LiveData for the subclass to fill. successResult and
 * failedResult give the two shapes of result.
 */
package com.video.master.function.template.editpage.output

import android.os.AsyncTask
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.video.master.function.edit.data.EditMediaItem
import com.video.master.function.template.editpage.base.TemplateEditState
import com.video.master.function.template.repo.entity.Status
import com.video.master.gpuimage.filter.BaseFilter

abstract class OutputManager(val dataModel: TemplateEditState) {

    fun successResult(filter: BaseFilter) = EffectFilterResult(filter, Status.CODE_STAGE_ALL_FINISH)

    fun failedResult(status: Status? = null) = EffectFilterResult(effectResult = status)

    abstract fun loadEffect(sourceConfig: OutputSizeConfig, liveData: MutableLiveData<EffectFilterResult>)

    abstract fun createEditInfo(): EditMediaItem

    fun requestEffect(sourceConfig: OutputSizeConfig): LiveData<EffectFilterResult> {
        val liveData = MutableLiveData<EffectFilterResult>()
        // The work runs off the main thread, so loadEffect must use postValue rather than
        // setValue.
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            loadEffect(sourceConfig, liveData)
        }
        return liveData
    }
}
