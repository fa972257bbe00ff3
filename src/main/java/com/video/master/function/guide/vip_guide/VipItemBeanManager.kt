/*
 * Keeps one in-memory list of VIP page items and serves it to callers from memory, from a cache
 * file read on a worker thread, or from a network request. load picks the source. A forced or
 * expired refresh with network available goes to requestFromNetwork; otherwise it tries memory,
 * then the file, then the network. While one network request runs, callers wait in listeners.
 * NetworkListener then stores the result, reorders it with applyConfig, clears the loading flag
 * and passes the list to every waiting caller on the main thread. The list field is shared by all
 * these paths and is replaced as a whole on each load.
 */
package com.video.master.function.guide.vip_guide

import android.app.Application
import android.text.TextUtils
import com.video.master.application.AppManager
import com.video.master.application.WorkerThreads
import com.video.master.application.WowApplication
import com.video.master.utils.FolderHelper
import com.video.master.utils.network.NetworkUtils
import com.video.master.utils.logging.DebugLog
import com.video.master.wowhttp.WowListDataLoader
import com.video.master.wowhttp.WowListDataLoader.ResourceListCallback
import com.video.master.wowhttp.bean.WowHttpModuleResBean
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.lang.ref.WeakReference

/**
 * The private constructor leaves the companion's INSTANCE as the only object.
 */
class VipItemBeanManager private constructor() {

    /**
     * Set only in requestFromNetwork and cleared only by NetworkListener, so requests made
     * meanwhile just add their callback.
     */
    private var loading: Boolean = false                                                             // 当前是否正在加载数据中，加载过程中为true
    private var vipItemBeanList = ArrayList<VipItemBean>()                                             // vip页面列表数据
    private val cacheDir: String                                                                    // vip页面缓存文件夹路径
    private val application: Application                                                            // Application上下文
    /**
     * Filled by requestFromNetwork and emptied by NetworkListener after each network outcome.
     */
    private val listeners: ArrayList<ResourceListCallback<VipItemBean>>                                   // 调用者监听事件

    // 距上次更新超过8小时视为过期
    private fun isCacheExpired() = AppManager.getInstance().prefStore.getLong(KEY_VIP_PAGE_LIST_LAST_UPDATE_TIME, System.currentTimeMillis()).let {
        // With no stored time the default is the current time, so the difference is about 0. The
        // cache then counts as fresh until a successful network load writes a timestamp.
        System.currentTimeMillis() - it > 28800000
    }

    private fun loadFromSdCard(file: File, cb: ResourceListCallback<VipItemBean>) {
        // The file is read off the main thread, and CacheFileLoader posts its own result back.
        WorkerThreads.runOnWorker(CacheFileLoader(this, file, cb))
    }

    private class CacheFileLoader(val manager: VipItemBeanManager, private val file: File, private val listener: ResourceListCallback<VipItemBean>) : Runnable {

        override fun run() {
            // Lines are appended without their line breaks, so the parsed text is the whole file
            // joined into one string.
            var cache = StringBuilder("")
            var br: BufferedReader? = null
            try {
                br = BufferedReader(InputStreamReader(FileInputStream(file)))

                while (true) {
                    val line = br.readLine() ?: break
                    cache.append(line)
                }
                DebugLog.verbose(TAG, "从sd卡读取列表文件结果：" + cache.toString())
                try {
                    val module = cache.toString()
                    val magicBean = WowHttpModuleResBean<VipItemBean>()
                    WowHttpModuleResBean.parse(module, magicBean, VipItemBean::class.java)
                    // An absent or empty resources list is treated like a missing cache and falls
                    // through to the network request below.
                    magicBean.resources?.takeUnless {
                        it.isEmpty()
                    }?.also {
                        it.forEach { vipItemBean -> vipItemBean.splitPaths() }
                        // The shared field is replaced before the callback is posted, so
                        // CacheLoadCallback reads the new list.
                        manager.vipItemBeanList = ArrayList(magicBean.resources!!)
                        WorkerThreads.runOnMain(CacheLoadCallback(this))
                    } ?: let {
                        DebugLog.verbose(TAG, "sd卡读取失败，改为从网络加载")
                        // The same listener is passed on, so it gets its answer from
                        // NetworkListener instead.
                        manager.requestFromNetwork(listener)
                    }
                } catch (e: InstantiationException) {
                    e.printStackTrace()
                    // These two failures are reported on the worker thread, while the success path
                    // is posted to the main thread.
                    listener.onFailure()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                    listener.onFailure()
                }
                DebugLog.verbose(TAG, "从SD卡获取列表数据成功...")
            } catch (e: IOException) {
                e.printStackTrace() 
                DebugLog.verbose(TAG, "从SD卡获取列表数据失败,改为从网络加载...")
                // A read error also falls back to the network instead of reporting failure.
                manager.requestFromNetwork(listener)
            } finally {
                if (br != null) {
                    try {
                        br.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
            }
        }

        private class CacheLoadCallback(private val loader: CacheFileLoader) : Runnable {

            override fun run() {
                // Cache-served results always carry success false; only the network path can pass
                // true.
                loader.listener.onResult(false, loader.manager.vipItemBeanList)
            }
        }
    }


    private fun requestFromNetwork(listener: ResourceListCallback<VipItemBean>) {
        val cb = WeakReference(listener).get()!!
        listeners.add(cb)
        // Only the first caller starts a request, and later callers wait in listeners for the same
        // result.
        if (!this.loading) {
            this.loading = true
            // The URL is passed with its %s placeholder unfilled, along with the folder and file
            // name that load later checks for the cache file.
            WowListDataLoader.getInstance().loadResourceList(VipItemBean::class.java, VIP_ITEM_NET_URL_FORMAT, cacheDir, VIP_LIST_CACHE_FILE_NAME, NetworkListener(this))
        }
    }

    class NetworkListener(private val manager: VipItemBeanManager) : ResourceListCallback<VipItemBean> {
        override fun onResult(success: Boolean, list: List<VipItemBean>?) {
            if (success) {
                // Only a successful result moves the timestamp that isCacheExpired compares
                // against, so a result with success false leaves an expired cache expired.
                AppManager.getInstance().prefStore.putLong(KEY_VIP_PAGE_LIST_LAST_UPDATE_TIME, System.currentTimeMillis())
            }
            list?.let { it.forEach {
                vipItemBean ->vipItemBean.splitPaths()
            } }
            manager.vipItemBeanList = ArrayList(list)
            // applyConfig runs after the list is replaced, so the network result is reordered
            // before any caller sees it.
            manager.applyConfig()
            // Cleared before the notifier is posted, so a load made after this point starts a new
            // request.
            manager.loading = false
            WorkerThreads.runOnMain(ListenerNotifier(this,success))
        }

        private class ListenerNotifier(private val networkListener:NetworkListener,private val success: Boolean):Runnable{
            override fun run() {
                // A copy is walked so that callbacks which call load again can add to listeners
                // without disturbing this loop.
                val cbs = ArrayList(networkListener.manager.listeners)
                // Cleared before notifying so each queued caller receives exactly one result.
                networkListener.manager.listeners.clear()
                for (cb in cbs) {
                    cb.onResult(success, networkListener.manager.vipItemBeanList)
                }
            }

        }
        override fun onFailure() {
            manager.loading = false
            // Unlike onResult, these callbacks run directly on the thread that reports failure,
            // and the list is cleared only after all have run.
            for (cb in manager.listeners) {
                cb.onFailure()
            }
            manager.listeners.clear()
        }

    }

    /**
     * The config is a '#'-separated list of resourceIds; matching items are collected in config
     * order. If an id is not found in the list, the list keeps its order; otherwise the collected
     * list replaces it.
     */
    fun applyConfig() {
        var config = AppManager.getInstance().prefStore.getString(VIP_PAGE_CONFIG, "")
        // An empty string or "{}" skips reordering entirely.
        if (!TextUtils.isEmpty(config) && "{}" != config) {

            // Example: "3#1#" splits into 3, 1 and an empty tail, which dropLastWhile removes,
            // leaving ids 3 and 1.
            val configIds = config.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            val orderedList = ArrayList<VipItemBean>()
            val loop = vipItemBeanList.size

            for (configId in configIds) {

                var found = false
                // Example: items with ids 1, 2, 3 and config "3#1" give [3, 1], so item 2 is left
                // out of the result.
                for (i in 0 until loop) {

                    val vipItemBean = vipItemBeanList[i]
                    // Ids are compared as strings, so "03" does not match id 3.
                    if (vipItemBean.id.toString() == configId) {
                        orderedList.add(vipItemBean)
                        found = true
                        break
                    }
                }

                if (!found) {
                    DebugLog.verbose("material_store_AB", "魔术笔AB配置存在下发配置中没有的资源，则采用下发配置")
                    // One unknown id, as in "3#9", returns here and discards the partly built
                    // orderedList.
                    return
                }
            }

            vipItemBeanList = orderedList
            DebugLog.verbose("material_store_AB", "魔术笔：采用服务AB配置")
            return
        }


        DebugLog.verbose("material_store_AB", "未获取到魔术笔ab配置，则采用下发配置")
    }

    /**
     * Used by refresh, whose caller only needs the shared list and timestamp updated, so this
     * callback just logs.
     */
    class LoggingListener : ResourceListCallback<VipItemBean> {
        override fun onResult(success: Boolean, list: List<VipItemBean>?) {
            DebugLog.verbose("MYJ", "onGetListSuccess")
        }

        override fun onFailure() {
            DebugLog.verbose("MYJ", "onGetListFail")
        }
    }

    companion object {

        /**
         * Created eagerly when the companion is initialized.
         */
        private val INSTANCE = VipItemBeanManager()

        @JvmStatic
        fun getInstance(): VipItemBeanManager = INSTANCE

        private const val TAG = "VipItemBeanManager"
        private const val VIP_ITEM_NET_URL_FORMAT = "http://%s/api/v1/website/navigations/module?product_id=1918&module_id=18802"
        private const val VIP_LIST_CACHE_FILE_NAME = "VipItemList"
        private const val KEY_VIP_PAGE_LIST_LAST_UPDATE_TIME = "key_vip_page_list_last_update_time"
        private const val VIP_PAGE_CONFIG = "vip_page_cfg"
    }
    fun refresh(forceRefresh: Boolean) {
        // The callback only logs, so refresh matters for its effect on the shared list and the
        // update timestamp.
        load(forceRefresh, LoggingListener())
    }
    fun load(forceRefresh: Boolean, listener: ResourceListCallback<VipItemBean>) {
        //判断是否条件是否满足网络加载

        if (forceRefresh && NetworkUtils.isNetworkAvailable(application)) {
            DebugLog.verbose(TAG, "强制网络刷新获取列表数据...")
            requestFromNetwork(listener)
        } else if (isCacheExpired() && NetworkUtils.isNetworkAvailable(application)) {
            DebugLog.verbose(TAG, "超时，从网络更新列表数据...")
            requestFromNetwork(listener)
        } else {
            if (vipItemBeanList.size > 0) {//有内存缓存，直接读取内存缓存
                DebugLog.verbose(TAG, "从内存缓存中获取列表数据...")
                // Memory results are posted to the main thread with success false, the same as the
                // file path.
                WorkerThreads.runOnMain(Runnable {  listener.onResult(false, vipItemBeanList) })
            } else {//判断sd卡缓存是否存在
                // This is the cache file inside the folder from FolderHelper, the same directory and
                // file name passed to WowListDataLoader.
                val sdCache = File(cacheDir, VIP_LIST_CACHE_FILE_NAME)
                if (sdCache.exists()) {//有sd卡缓存，直接读取sd卡缓存
                    DebugLog.verbose(TAG, "从sd卡缓存中获取数据...")
                    loadFromSdCard(sdCache, listener)
                } else {
                    DebugLog.verbose(TAG, "sd卡没有缓存，直接从网络加载...")
                    requestFromNetwork(listener)
                }
            }
        }

    }


    /**
     * Runs after the property initializers and gives listeners, cacheDir and application their
     * only values.
     */
    init {
        listeners = ArrayList()
        vipItemBeanList = ArrayList()
        cacheDir = FolderHelper.getVipPageFolderPath()
        this.application = WowApplication.getApp()
        // The folder is created if missing, so the directory that load checks for the cache file
        // exists.
        File(this.cacheDir).takeUnless { it.exists() }?.mkdirs()
    }
}
