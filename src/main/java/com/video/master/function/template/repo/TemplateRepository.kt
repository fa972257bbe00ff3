/*
 * Binds the base fetcher and downloaders to the template module: one fetcher for the template
 * list, one downloader for template files and one that saves into the common directory.
 * scheduleRefresh() later triggers the fetcher's getData() on the main thread.
 */
package com.video.master.function.template.repo

import com.video.master.application.WorkerThreads
import com.video.master.function.WowFunction
import com.video.master.function.template.entity.TemplateListConverter
import com.video.master.function.template.entity.TemplateListData
import com.video.master.utils.StorageUtils
import com.video.master.wowhttp.bean.WowHttpModuleResBean

object TemplateRepository {
    /**
     * No asset path, so a missing or expired cache leaves the list null until the server answers.
     */
    val templateFetcher = object : BaseServerConfigFetcher<TemplateListData>() {
        override fun convertResponse(modules: List<WowHttpModuleResBean<*>>): List<TemplateListData> {
            return TemplateListConverter(modules).toTemplateList()
        }

        override fun getModule(): ServerConfigs.Module = ServerConfigs.Module.Template
        override fun itemClass(): Class<TemplateListData> = TemplateListData::class.java
        override fun getLogTag(): String = "卡点模板"
    }

    val templateDownloader = object : BaseResourceDownloader() {
        override fun getFunction(): WowFunction = WowFunction.Template
        // Only URLs containing mp43 are queued as MP4; every other URL, zip ones included, goes as
        // FILE, so nothing is unzipped and deleteTempFile() adds no extension.
        override fun resolveResourceType(url: String): ResourceType {
            return if (url.contains("mp43")) ResourceType.MP4 else ResourceType.FILE
        }

        override fun getResourceDir(): String = StorageUtils.getTemplateDir()

        override fun shouldClearCache(url: String): Boolean = false
    }

    /**
     * shouldClearCache is true, so each new download() here first pauses this downloader's other
     * running URLs; the base resolveResourceType() applies.
     */
    val forceRefreshDownloader = object : BaseResourceDownloader() {
        override fun getFunction(): WowFunction = WowFunction.Template

        override fun getResourceDir(): String = StorageUtils.getCommonDir()

        override fun shouldClearCache(url: String): Boolean = true
    }

    /**
     * RefreshTask is one shared Runnable; getData() itself skips loading when data exists or a
     * request is LOADING.
     */
    fun scheduleRefresh(delayMillis: Long = 3000L) {
        WorkerThreads.runOnMainDelayed(RefreshTask, delayMillis)
    }

    private object RefreshTask : Runnable {
        override fun run() {
            templateFetcher.getData()
        }
    }
}
