/*
 * Supplies a list of Parcelable items for one server module, held in a single LiveData. getData()
 * runs loadData() on the main thread, which uses the in-memory list if there is one, else a
 * marshalled cache file younger than eight hours. Failing both, it falls back to asset bytes while
 * fetchRemote() asks the server. A successful response is converted on a worker thread, its
 * timestamp and bytes are written to the cache, and the list is set on the main thread.
 * requestVersion drops responses from superseded requests, and status stops loadData() from
 * starting a second request while one is LOADING.
 */
package com.video.master.function.template.repo

import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import com.video.master.application.WorkerThreads
import com.video.master.application.WowApplication
import com.video.master.utils.StoreUtils
import com.video.master.utils.StorageUtils
import com.video.master.utils.file.FileUtils
import com.video.master.utils.logging.DebugLog
import com.video.master.wowhttp.WowListDataLoader
import com.video.master.wowhttp.bean.WowHttpModuleResBean
import com.video.master.wowhttp.bean.WowHttpResourceBean
import java.util.concurrent.atomic.AtomicInteger

abstract class BaseServerConfigFetcher<T : Parcelable> {
    enum class RequestStatus {
        IDLE, LOADING, FINISH
    }

    /**
     * Set to LOADING by fetchRemote(), back to IDLE on failure so a later getData() can retry, and
     * to FINISH on success.
     */
    private var status = RequestStatus.IDLE
    private val dataLiveData = MutableLiveData<List<T>?>()
    /**
     * Each fetchRemote() call takes the next number; callbacks compare against it to see whether a
     * newer request has started.
     */
    private val requestVersion = AtomicInteger(0)

    /**
     * Writes an int count followed by each item; unmarshalList() reads exactly this layout, so the
     * two must change together.
     */
    private fun marshalList(list: List<T>): ByteArray {
        val parcel = Parcel.obtain()
        parcel.writeInt(list.size)
        list.forEach { parcel.writeParcelable(it, it.describeContents()) }
        val data = parcel.marshall()
        parcel.recycle()
        return data
    }

    /**
     * Null or empty bytes, a count of zero or less, or any exception all yield null, which
     * loadData() treats as no cache, so an empty list never counts as a hit. Items that read back
     * as null are skipped, so the list can be shorter than the stored count. itemClass's class
     * loader lets the item classes be found.
     */
    private fun unmarshalList(bytes: ByteArray?, itemClass: Class<T>): List<T>? {
        if (bytes == null || bytes.isEmpty()) {
            return null
        }
        return try {
            val parcel = Parcel.obtain()
            parcel.unmarshall(bytes, 0, bytes.size)
            parcel.setDataPosition(0)
            val size = parcel.readInt()
            if (size <= 0) {
                return null
            }
            val list = mutableListOf<T>()
            repeat(size) {
                parcel.readParcelable<T>(itemClass.classLoader)?.let(list::add)
            }
            parcel.recycle()
            list
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 8 * 60 * 60 * 1000 is 28,800,000 ms, eight hours; with no stored time the default 0 makes
     * the cache always expired.
     */
    private fun isCacheExpired(): Boolean {
        val lastTime = StoreUtils.getLong(getTimeKey(), 0L)
        return System.currentTimeMillis() - lastTime > 8 * 60 * 60 * 1000L
    }

    /**
     * Module id plus app language, e.g. Template and en give 31684_101_en, so each language keeps
     * its own cache file, timestamp key and raw JSON name.
     */
    private fun buildCacheKeyPrefix(): String {
        return "${getModule().moduleId}_101_${WowApplication.getAppLocale().language}"
    }

    private fun getCacheFilePath(): String {
        return "${WowApplication.getAppContext().externalCacheDir}/${buildCacheKeyPrefix()}_request_data"
    }

    private fun getTimeKey(): String {
        return "${buildCacheKeyPrefix()}_request_time"
    }

    private fun getRawJsonName(): String {
        return "${buildCacheKeyPrefix()}_raw.json"
    }

    private fun log(message: String) {
        DebugLog.verbose("ServerConfig[${getLogTag()}]", message)
    }

    /**
     * Does nothing without an asset path. The worker skips reading if data already exists, and the
     * main thread checks again before setting, so data from the cache file or server that arrives
     * in between is not overwritten by the asset copy.
     */
    private fun loadAssetCache() {
        val assetPath = getAssetPath() ?: return
        WorkerThreads.runOnWorker(
            object : Runnable {
                override fun run() {
                    if (dataLiveData.value != null) {
                        return
                    }
                    val bytes = FileUtils.readAssetBytes(assetPath)
                    val list = unmarshalList(bytes, itemClass())
                    WorkerThreads.runOnMain(
                        object : Runnable {
                            override fun run() {
                                if (dataLiveData.value == null && list != null) {
                                    dataLiveData.value = list
                                    log("读取Assets缓存成功")
                                } else {
                                    log("Assets不应用，已有数据或无效")
                                }
                            }
                        },
                    )
                }
            },
        )
    }

    /**
     * Must run on the main thread because it sets the LiveData directly; getData() makes sure of
     * that.
     */
    private fun loadData() {
        if (dataLiveData.value != null) {
            return
        }
        if (status == RequestStatus.LOADING) {
            log("当前数据类型正在请求中，不再重复请求")
            return
        }
        // An expired, missing or unreadable cache takes the same path: show asset data if any, and
        // request fresh data.
        if (isCacheExpired()) {
            log("本地缓存数据已过期")
            loadAssetCache()
            fetchRemote()
            return
        }

        if (!FileUtils.isFileNonEmpty(getCacheFilePath())) {
            log("本地缓存数据为空")
            loadAssetCache()
            fetchRemote()
            return
        }

        val startTime = System.currentTimeMillis()
        val list = unmarshalList(FileUtils.readFileBytes(getCacheFilePath()), itemClass())
        if (list == null) {
            log("本地缓存数据转换无效")
            loadAssetCache()
            fetchRemote()
            return
        }
        log("获取本地数据耗时:${System.currentTimeMillis() - startTime}")
        dataLiveData.value = list
    }

    abstract fun getModule(): ServerConfigs.Module
    abstract fun convertResponse(modules: List<WowHttpModuleResBean<*>>): List<T>
    open fun getAssetPath(): String? = null
    abstract fun itemClass(): Class<T>
    abstract fun getLogTag(): String
    open fun isRemoteOnly(): Boolean = false

    /**
     * Off the main thread the load is posted and the LiveData is returned at once, so callers must
     * observe it rather than read its value.
     */
    fun getData(): MutableLiveData<List<T>?> {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            WorkerThreads.runOnMain(
                object : Runnable {
                    override fun run() {
                        loadData()
                    }
                },
            )
        } else {
            loadData()
        }
        return dataLiveData
    }

    fun fetchRemote() {
        log("开始请求线上数据")
        // Incremented before the request, so any earlier request still in flight becomes stale.
        val currentVersion = requestVersion.incrementAndGet()
        status = RequestStatus.LOADING
        WowListDataLoader.getInstance().loadModuleListWithFlag(
            WowHttpModuleResBean::class.java,
            WowHttpResourceBean::class.java,
            getModule().url(),
            StorageUtils.getClientDir(),
            getRawJsonName(),
            object : WowListDataLoader.ModuleListCallback<WowHttpModuleResBean<*>> {
                override fun onResult(success: Boolean, modules: List<WowHttpModuleResBean<*>>) {
                    // Responses of superseded requests are dropped
                    if (currentVersion != requestVersion.get()) {
                        log("回调版本为:$currentVersion, 与当前版本不符, 丢弃此次Response")
                        return
                    }
                    // A failure leaves any existing data in place and only resets status.
                    if (!success) {
                        status = RequestStatus.IDLE
                        log("拉取线上数据失败")
                        return
                    }
                    // The list is not checked for emptiness, but an empty list written to the
                    // cache reads back as null, so a later process would fetch again.
                    status = RequestStatus.FINISH
                    WorkerThreads.runOnWorker(
                        object : Runnable {
                            override fun run() {
                                val list = convertResponse(modules)
                                // The time is stored before the file is written; both use the
                                // language-specific key prefix.
                                StoreUtils.putLong(getTimeKey(), System.currentTimeMillis())
                                FileUtils.writeBytes(marshalList(list), getCacheFilePath())
                                log("获取线上数据成功")
                                WorkerThreads.runOnMain(
                                    object : Runnable {
                                        override fun run() {
                                            dataLiveData.value = list
                                        }
                                    },
                                )
                            }
                        },
                    )
                }

                // Same stale check as onResult, so only the newest request can reset status.
                override fun onFailure() {
                    if (currentVersion != requestVersion.get()) {
                        log("回调版本为:$currentVersion, 与当前版本不符, 丢弃此次Response")
                        return
                    }
                    status = RequestStatus.IDLE
                    log("拉取线上数据失败")
                }
            },
            isRemoteOnly(),
        )
    }
}
