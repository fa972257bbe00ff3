/*
 * Supplies three home banner GIF files and fetches banner configs from the server. Each load
 * method first checks its fixed file under the storage base path. If the file is there, it returns
 * LiveData already set to completed. Otherwise it hands the URL and file name to one shared
 * downloader, whose resource directory is that same base path. bannerFetcher converts the server's
 * module response into HomeBannerConfig items for the HomeGuide module, remote only.
 */
package app.home.banner

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.video.master.baseconfig.bean.HomeBannerConfig
import com.video.master.function.WowFunction
import com.video.master.function.magicvideo.entity.ArtDownloadStatus
import com.video.master.function.template.repo.BaseResourceDownloader
import com.video.master.function.template.repo.BaseServerConfigFetcher
import com.video.master.function.template.repo.ServerConfigs
import com.video.master.utils.StorageUtils
import com.video.master.utils.file.FileUtils
import com.video.master.wowhttp.bean.WowHttpModuleResBean

object HomeBannerLoader {

    /**
     * Recomputed on every read, so the path always follows the current base path.
     */
    val magicPath: String
        get() = StorageUtils.getBasePath() + "home_banner_magic.gif"

    val templatePath: String
        get() = StorageUtils.getBasePath() + "home_banner_template.gif"

    val thirdPath: String
        get() = StorageUtils.getBasePath() + "home_banner_third.gif"

    /**
     * Shared by all three load methods, so every banner is downloaded into the directory that the
     * path properties point at.
     */
    private val templateDownloader = object : BaseResourceDownloader() {
        override fun getFunction(): WowFunction {
            return WowFunction.Template
        }

        override fun shouldClearCache(url: String): Boolean {
            return false
        }

        override fun getResourceDir(): String {
            return StorageUtils.getBasePath()
        }
    }

    val bannerFetcher: BaseServerConfigFetcher<HomeBannerConfig> = object : BaseServerConfigFetcher<HomeBannerConfig>() {
        override fun convertResponse(list: List<WowHttpModuleResBean<*>>): List<HomeBannerConfig> {
            val configs: MutableList<HomeBannerConfig> = ArrayList<HomeBannerConfig>()
            for (bean in list) {
                // Each response item maps to exactly one config, in the same order as the list.
                configs.add(HomeBannerConfig(bean.getId().toInt(), bean.getUrl(), bean.getType(),
                    bean.getExtra()))
            }
            return configs
        }

        override fun itemClass(): Class<HomeBannerConfig> {
            return HomeBannerConfig::class.java
        }

        override fun getModule(): ServerConfigs.Module {
            return ServerConfigs.Module.HomeGuide
        }

        override fun getLogTag(): String {
            return "首页引导图"
        }

        override fun isRemoteOnly(): Boolean {
            return true
        }
    }

    fun loadMagicBanner(url: String): LiveData<ArtDownloadStatus?>? {
        // When the cached file passes isFileNonEmpty, no download starts. A new LiveData is set to
        // completed with setValue, which LiveData allows only on the main thread, so callers must
        // be on that thread.
        if (FileUtils.isFileNonEmpty(magicPath)) {
            val data = MutableLiveData<ArtDownloadStatus?>()
            data.setValue(ArtDownloadStatus.completed())
            return data
        }
        return templateDownloader.download(url, "home_banner_magic.gif")
    }

    /**
     * Uses the same cache-or-download rule as loadMagicBanner, for the template file.
     */
    fun loadTemplateBanner(url: String): LiveData<ArtDownloadStatus?>? {
        if (FileUtils.isFileNonEmpty(templatePath)) {
            val data = MutableLiveData<ArtDownloadStatus?>()
            data.setValue(ArtDownloadStatus.completed())
            return data
        }
        return templateDownloader.download(url, "home_banner_template.gif")
    }

    /**
     * Uses the same cache-or-download rule as loadMagicBanner, for the third file.
     */
    fun loadThirdBanner(url: String): LiveData<ArtDownloadStatus?>? {
        if (FileUtils.isFileNonEmpty(thirdPath)) {
            val data = MutableLiveData<ArtDownloadStatus?>()
            data.setValue(ArtDownloadStatus.completed())
            return data
        }
        return templateDownloader.download(url, "home_banner_third.gif")
    }
}
