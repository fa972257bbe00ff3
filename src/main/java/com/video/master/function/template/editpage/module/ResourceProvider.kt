/*
 * Abstract source of a template's material files, built around its TemplateEditState. Callers
 * check isLoaded, observe the LiveData from getDownloadStatus and then call startLoading with a
 * lifecycle owner. getOutputManager supplies the export side used when saving.
 */
package com.video.master.function.template.editpage.module

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.video.master.function.magicvideo.entity.ArtDownloadStatus
import com.video.master.function.template.editpage.base.TemplateEditState
import com.video.master.function.template.editpage.output.OutputManager

abstract class ResourceProvider(val dataModel: TemplateEditState) {

    /**
     * 获取LiveData变量,过程中回调过程相关数据。
     * @return 下载状态
     */
    abstract fun getDownloadStatus(): MutableLiveData<ArtDownloadStatus>

    /**
     * 开始下载素材资源文件
     * @param owner 生命周期入口
     */
    abstract fun startLoading(owner: LifecycleOwner)

    /**
     * 当前素材是否已经缓存到本地了
     */
    abstract fun isLoaded(): Boolean

    /**
     * 输出处理
     */
    abstract fun getOutputManager(): OutputManager
}
