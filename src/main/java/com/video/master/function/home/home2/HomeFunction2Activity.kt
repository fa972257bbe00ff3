/*
 * Runs the home screen: onCreate builds the content fragment, hands click handling to an
 * activity-scoped ViewModel, starts material, filter and network preloading, and counts visits.
 * Each home action asks PermissionRequester first and launches its screen with
 * startActivityForResult only when that call returns true, after which onActivityResult resets
 * filter intensities and reacts to the result code. EventBus subscriptions are registered in
 * initLaunchTasks and removed in onDestroy; they refresh material, language-dependent and super
 * power data on the main thread. onResume clears the cache directory off the main thread.
 * onDestroy releases managers, skips download cancellation and Glide memory clearing while
 * savingState is set, and reports usage once the app is no longer in the foreground.
 */
package com.video.master.function.home.home2

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProviders
import app.filter.cache.FilterBitmapCache
import app.filter.manager.FilterManager
import com.video.master.application.ActivityStats
import com.video.master.application.EventBusHelper
import com.video.master.application.AppManager
import com.video.master.application.WowApplication
import com.video.master.base.activity.BaseActivity
import com.video.master.function.advance.main.FunctionAdvanceActivity
import com.video.master.function.edit.EditEventReporter
import com.video.master.function.edit.FunctionUsingManager
import com.video.master.function.edit.FunctionUsingManager.FunctionType
import com.video.master.function.edit.artfilter.ArtFilterManager
import com.video.master.function.edit.collage.CollageManager
import com.video.master.function.edit.keytheme.onekey.OneKeyThemeDataManager
import com.video.master.function.edit.magic.MagicEffectManager
import com.video.master.function.edit.music.MusicDataManager
import com.video.master.function.edit.music.bean.MusicCategoryBean
import com.video.master.function.edit.music.scan.MusicScanManager
import com.video.master.function.edit.sticker.StickerFontManager
import com.video.master.function.edit.sticker.TextStickerManager
import com.video.master.function.edit.sticker.TextTimeManager
import com.video.master.function.edit.sticker.TextTimelineManager
import com.video.master.function.guide.VipIntroduce
import com.video.master.function.guide.vip_guide.VipItemBeanManager
import com.video.master.function.home.HomeStatistics
import com.video.master.function.home.MainActivity
import com.video.master.function.home.listener.ViewClickListener
import com.video.master.function.home.permission.PermissionRequester
import com.video.master.function.materialstore.event.ListLoadedEvent
import com.video.master.function.materialstore.manager.MagicMaterialManager
import com.video.master.function.materialstore.manager.StickerMaterialManager
import com.video.master.function.setting.SettingActivity
import com.video.master.function.superpower.SuperPowerMaterialManager
import com.video.master.function.superpower.SuperPowerStoreActivity
import com.video.master.function.superpower.bean.SuperPowerBean
import com.video.master.function.superpower.e.ResultEvent
import com.video.master.function.superpower.f.ImageLoader
import com.video.master.function.template.repo.TemplateRepository
import com.video.master.function.videolist.VideoListFragmentActivity
import com.video.master.function.videolist.VideoListManager
import com.video.master.function.videolist.bean.VideoPhotoFolderBean
import com.video.master.function.videolist.glide.ThumbnailLoader
import com.video.master.language.LanguageSwitchPrompt
import com.video.master.language.event.LanguageChangedEvent
import com.video.master.statistics.counter.BizCounterStore
import com.video.master.statistics.counter.CounterBiz
import com.video.master.utils.StorageUtils
import com.video.master.utils.file.FileUtils
import com.video.master.utils.logging.DebugLog
import com.video.master.wowhttp.WowHttpDownloader
import com.video.master.wowhttp.WowTaskManager
import com.zalmevik.video.master.R
import io.reactivex.functions.Consumer
import java.io.File
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFunction2Activity : BaseActivity(), HomeVipClickListener {
    /**
     * 权限处理和上报助手
     */
    private lateinit var homePermissionHelper: PermissionRequester

    /**
     * 是否退出app的返回键
     */
    private var exitOnBack = false

    /**
     * 和app的语言相关的数据
     */
    private var appLanguage: String? = null
    /**
     * Created in initLaunchTasks and released in onDestroy; it stays null until then, hence the
     * safe call on release.
     */
    private var languageHelper: LanguageSwitchPrompt? = null
    /**
     * Created in initLaunchTasks, which immediately asks it to cache all filters; nothing else in
     * this activity uses it.
     */
    private var homeTaskHelper: FilterBitmapCache? = null
    /**
     * 是否正在保存当前Activity状态
     */
    private var savingState = false

    /**
     * 标记Activity正在销毁中
     */
    private var destroying = false

    /**
     * homePermissionHelper is lateinit, so it must be assigned before initLaunchTasks and any
     * click handler call requestPermission on it; otherwise UninitializedPropertyAccessException
     * is thrown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        homePermissionHelper = PermissionRequester(this)
        setContentView(R.layout.ah)
        initContent()
        initLaunchTasks()
        reportEntrySource()
        BizCounterStore.record(CounterBiz.StartApp)
        TemplateRepository.scheduleRefresh()
    }

    /**
     * Created at construction, before onCreate, and handed to the ViewModel in initContent; each
     * handler relies on homePermissionHelper, so none may run before onCreate assigns it.
     */
    private val clickListener =
        object : ViewClickListener {
            override fun onShootClicked(view: View) {
                // Uses permission code 2. Only when requestPermission returns true is the age
                // camera tag cleared and MainActivity started with request code 169; on false
                // nothing else happens here.
                val requested = homePermissionHelper.requestPermission(2, view)
                if (requested) {
                    ViewModelProviders.of(this@HomeFunction2Activity)
                            .get(HomeFunction2ViewModel::class.java)
                            .clearAgeCameraTag()
                    openMain()
                }
            }

            override fun onMagicClicked(view: View) {
                openSuperPower()
            }

            override fun onGlitchClicked(view: View) {
                val requested = homePermissionHelper.requestPermission(1, view)
                if (requested) {
                    openVideoList()
                }
            }

            override fun onSlideClicked(view: View) {
                ViewModelProviders.of(this@HomeFunction2Activity)
                        .get(HomeFunction2ViewModel::class.java)
                        .markEditTagClicked()
                // Entrance 1 is passed through to the video list, but it is not one of the values
                // the statistics switch in openListWithEntrance matches, so no entrance report is
                // sent.
                openListWithEntrance(1, view)
            }

            override fun onRateClicked(view: View) {
                openListWithEntrance(4, view)
            }

            override fun onArtClicked(view: View?) {
                openListWithEntrance(20, view)
            }

            override fun onMusicClicked(view: View?) {
                openListWithEntrance(3, view)
            }

            override fun onSettingsClicked(view: View?) {
                openListWithEntrance(19, view)
            }

            // Uses permission code 1, stores the entrance under go_through_entrance and starts the
            // video list with request code 168. The report switch matches only 3, 4, 19 and 20, so
            // any other entrance launches without a report.
            private fun openListWithEntrance(entrance: Int, view: View?) {
                val requested = homePermissionHelper.requestPermission(1, view)
                if (requested) {
                    val intent = VideoListFragmentActivity.newIntent(this@HomeFunction2Activity)
                    intent.putExtra("go_through_entrance", entrance)
                    startActivityForResult(intent, 168)

                    when (entrance) {
                        3 -> HomeStatistics.reportMagicEntrance()
                        19 -> HomeStatistics.reportArtEntrance()
                        4 -> HomeStatistics.reportMusicEntrance()
                        20 -> HomeStatistics.reportGlitchEntrance()
                    }
                }
            }

            // Uses the fixed entrance 9 and the same request code 168 as openListWithEntrance;
            // onGlitchClicked reaches it only after permission code 1 returns true.
            private fun openVideoList() {
                val intent = VideoListFragmentActivity.newIntent(this@HomeFunction2Activity)
                intent.putExtra(
                    "go_through_entrance",
                    9
                )
                startActivityForResult(intent, 168)

                HomeStatistics.reportSlideEntrance()
            }

            private fun openMain() {
                val intent = Intent(this@HomeFunction2Activity, MainActivity::class.java)
                startActivityForResult(intent, 169)
                HomeStatistics.reportShoot()
            }

            private fun openSuperPower() {
                startActivityForResult(
                    SuperPowerStoreActivity.createIntent(this@HomeFunction2Activity),
                    174
                )
            }
        }

    /**
     * Registering with EventBus first lets events posted while the following steps run reach the
     * subscribers below. appLanguage is captured here as the baseline for the LanguageChangedEvent
     * handler.
     */
    private fun initLaunchTasks() {
        EventBusHelper.register(this)
        appLanguage = WowApplication.getAppLocale().language
        languageHelper = LanguageSwitchPrompt(this)
        homeTaskHelper = FilterBitmapCache(this)
        homeTaskHelper?.cacheAllFilters()

        MagicMaterialManager.getInstance().extractBuiltInResources()
        StickerMaterialManager.getInstance().unzipInnerStickers()
        SuperPowerMaterialManager.getInstance().release()

        // 需要网络的初始化放到消息队列中执行
        Handler().postDelayed({ initNetworkData() }, 0)

        // The network setup above is posted with zero delay on a Handler bound to this thread's
        // Looper, so it runs after onCreate returns instead of inline. initAfterPermission runs
        // here only when permission code 0 is already granted.
        if (homePermissionHelper.requestPermission(0, null)) {
            this.initAfterPermission()
        }

        // 记录进入首页的次数, -1 表示不再计数
        val preferences = AppManager.getInstance().getPrefStore()
        // -1 is the stop-counting value; any other stored count is incremented, so a missing key
        // reads 0 and is stored as 1, and a stored 4 becomes 5.
        var enterTimes = preferences.getInt("key_enter_main_times", 0)
        if (enterTimes != -1) {
            enterTimes++
            preferences.putInt("key_enter_main_times", enterTimes)
        }
    }

    /**
     * 需要网络的一些操作，都放在这里
     */
    private fun initNetworkData() {
        // Sets the parallel limit to 5 first, then issues the theme list, music category, super
        // power material and default magic pack requests in that order.
        DebugLog.verbose("download","initNetworkData")
        WowTaskManager.setMaxParallelCount(5)
        OneKeyThemeDataManager.getInstance().fetchThemeList(false)
        MusicDataManager.getInstance().preloadCategories()
        SuperPowerMaterialManager.getInstance().loadMaterialList(true)
        MagicEffectManager.getInstance().downloadDefaultPack()
    }

    private fun reportEntrySource() {
        val intent = intent

        // Only an intent whose fromLauncher extra is true reports source 1; a missing intent, a
        // missing extra or false reports 3.
        if (intent != null) {
            if (intent.getBooleanExtra("fromLauncher", false)) {
                HomeStatistics.reportOpenHomePage(1)
            } else {
                HomeStatistics.reportOpenHomePage(3)
            }
        } else {
            HomeStatistics.reportOpenHomePage(3)
        }
    }

    private fun initContent() {
        setContentView(R.layout.fp)

        // commitNow runs the transaction synchronously, so HomeFunction2Fragment is attached to
        // R.id.hm before the ViewModel is wired below.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.hm, HomeFunction2Fragment.create())
            .commitNow()

        // The ViewModel is activity-scoped, so the ViewModelProviders.of calls in the click
        // handlers return this same instance; it keeps clickListener as callback and this activity
        // as handler.
        val saveVM = ViewModelProviders.of(this).get(HomeFunction2ViewModel::class.java)
        saveVM.callback = clickListener
        saveVM.handler = this
    }

    override fun onFirstResume() {
        super.onFirstResume()
        // The VIP data refresh is deferred to the first resume instead of running in onCreate.
        val vipViewModel = ViewModelProviders.of(this).get(HomeVipViewModel::class.java)
        vipViewModel.refresh()
    }

    /**
     * Scans video folders, then fetches music categories with true and refreshes fonts with false.
     */
    fun initAfterPermission() {
        loadVideoFolders()
        MusicDataManager.getInstance().fetchCategories(true)
        StickerFontManager.getInstance().refreshFonts(false)
    }

    /**
     * Holds the activity only through a WeakReference, so a scan that finishes after the activity
     * has been collected finds null and skips the thumbnail preload.
     */
    private class VideoFolderCallback(activity: HomeFunction2Activity) : VideoListManager.ScanCallback {
        private val weakReference: WeakReference<HomeFunction2Activity>

        init {
            weakReference = WeakReference(activity)
        }

        override fun onStart() {
        }

        override fun onFolderListLoaded(folders: List<VideoPhotoFolderBean>?) {
            val activity = weakReference.get()
            // Thumbnails are preloaded only for the first folder, and only when it has videos and
            // the activity is alive and neither flagged as destroying nor destroyed.
            // MusicScanManager.preScan runs in every case, including a null or empty list.
            if (folders != null && folders.isNotEmpty()) {
                if (!folders[0].videos.isEmpty() && activity != null) {
                    // 预加载第一个文件夹的缩略图
                    if (activity.isDestroying()) {
                        return
                    }

                    if (activity.isDestroyed) {
                        return
                    }

                    ThumbnailLoader.preloadThumbnails(
                        activity, folders[0].videos)
                }
            }

            MusicScanManager.getInstance().preScan()
        }

        override fun onError(msg: String) {
        }

        override fun onUpdated() {
        }
    }

    /**
     * Each call creates a new VideoFolderCallback for this activity and passes the false flag and
     * the activity straight to searchVideos.
     */
    fun loadVideoFolders() {
        VideoListManager.getInstance().searchVideos(
            VideoFolderCallback(this), false, this
        )
    }

    /**
     * Becomes true only at the end of onDestroy; VideoFolderCallback checks it alongside
     * Activity.isDestroyed.
     */
    fun isDestroying(): Boolean {
        return destroying
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Switches on resultCode, not requestCode. Any code not listed, including RESULT_OK and
        // RESULT_CANCELED, falls to the permission status report.
        when (resultCode) {
            102 -> {
            }
            173 -> {
                DebugLog.verbose("HomeBannerDownloader", "material back")
                // The magic check always runs; the sticker check follows only when it returns
                // false.
                val hasVideo = MagicMaterialManager.getInstance().hasUnseenMaterial()
                if (!hasVideo) {
                    StickerMaterialManager.getInstance().hasNewStickers()
                }
            }
            172 -> {
                DebugLog.verbose("HomeBannerDownloader", "home back")
            }
            // Result 175 finishes the home screen only while exitOnBack is set; otherwise it is
            // ignored.
            175 -> if (exitOnBack) {
                finish()
            }
            else -> {
                homePermissionHelper.reportPermissionStatus()
            }
        }

        // Runs after every result, whichever branch was taken.
        FilterManager.resetIntensities()
        DebugLog.verbose(
            "HomeFunction2Activity", "onActivityResult resultCode=$resultCode"
        )
    }

    override fun onBackPressed() {
        // While exitOnBack is set, back opens the advance screen in mode 2 with request code 171
        // instead of leaving the activity.
        if (exitOnBack) {
            startAdvanceActivity(true)
        } else {
            super.onBackPressed()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        DebugLog.verbose("HomeBannerDownloader", "newIntent")
        FilterManager.resetIntensities()
    }

    override fun onNewLayoutClick(view: View) {
        val requested = homePermissionHelper.requestPermission(1, view)
        if (requested) {
            // Clearing exitOnBack first means a later back press takes the default path.
            exitOnBack = false
            startAdvanceActivity(false)
            HomeStatistics.reportComingSoon()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        homePermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Clears the flag that onSaveInstanceState set.
        savingState = false
    }

    @SuppressLint("CheckResult")
    override fun onResume() {
        // On each resume the cache is cleared: subscribeOn makes Flowable.just emit the path on an
        // io thread, observeOn hands it to a new thread, CacheCleaner deletes the files there and
        // ErrorLogger prints any failure; the returned Disposable is not kept.
        super.onResume()

        // 清理缓存目录和临时视频文件
        io.reactivex.Flowable.just(StorageUtils.CACHE_PATH)
            .observeOn(io.reactivex.schedulers.Schedulers.newThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(CacheCleaner.INSTANCE,
                ErrorLogger.INSTANCE
            )

        // Text timeline, text time and collage state are cleared each time the home screen
        // resumes.
        TextTimelineManager.getInstance().clear()
        TextTimeManager.getInstance().clear()
        CollageManager.getInstance().reset()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A following onDestroy sees this flag and keeps downloads and Glide memory.
        savingState = true
    }

    override fun onVipLayoutClick(view: View) {
        val requested = homePermissionHelper.requestPermission(1, view)
        if (requested) {
            HomeStatistics.reportIntro()
            startVipIntroduce(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBusHelper.unregister(this)
        languageHelper?.release()
        homePermissionHelper.release()
        TextStickerManager.getInstance().clearCategories()
        MagicMaterialManager.getInstance().clearLists()
        StickerMaterialManager.getInstance().clearLists()
        MusicDataManager.getInstance().reset()
        MagicEffectManager.getInstance().clearPaints()

        // Downloads are cancelled and Glide's memory cache is cleared only if onSaveInstanceState
        // has not run since the last restore.
        if (!savingState) {
            WowHttpDownloader.cancelAll()

            com.bumptech.glide.Glide.get(WowApplication.getApp()).clearMemory()
        }

        // Set only after the cleanup above, so isDestroying is still false while managers are
        // being cleared.
        destroying = true

        // 上报全局使用时间轴
        if (!ActivityStats.getInstance().isForeground) {
            // 全局使用时长
            EditEventReporter.reportActiveUseTime(
                ActivityStats.getInstance().foregroundTimeText
            )
            // Usage figures are reported and reset only when ActivityStats says the app is not in
            // the foreground; otherwise they keep accumulating.
            ActivityStats.getInstance().reset()

            // Checks function types 1 through 10 inclusive. Each used type is reported with its
            // number as text and its duration text, so a used type 3 reports id 3, and the manager
            // is reset after the loop.
            for (func in 1..10) {
                if (FunctionUsingManager.getInstance()
                        .isUsed(FunctionType.fromInt(func))
                ) {
                    // 功能是否使用过
                    EditEventReporter.reportActiveFunctionUsed(
                        func.toString() + "",
                        FunctionUsingManager.getInstance()
                            .getDurationText(FunctionType.fromInt(func))
                    )
                }
            }

            FunctionUsingManager.getInstance().reset()
        }
    }

    /**
     * 素材列表加载完成
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ListLoadedEvent) {
        // Runs the magic check for magic lists and the sticker check for any other list.
        if (event.isMagic()) {
            MagicMaterialManager.getInstance().hasUnseenMaterial()
        } else {
            StickerMaterialManager.getInstance().hasNewStickers()
        }
    }

    private fun startAdvanceActivity(fromBack: Boolean) {
        // Both modes use request code 171; fromBack only selects mode 2 instead of 1.
        if (fromBack) {
            startActivityForResult(FunctionAdvanceActivity.createIntent(this, 2), 171)
        } else {
            startActivityForResult(FunctionAdvanceActivity.createIntent(this, 1), 171)
        }
    }

    private fun startSettingActivity() {
        startActivityForResult(Intent(this, SettingActivity::class.java), 170)
        HomeStatistics.reportSettings()
    }

    private fun startVipIntroduce(fromBack: Boolean) {
        // Uses the same mode choice and request code 171 as startAdvanceActivity; onVipLayoutClick
        // always passes false.
        if (fromBack) {
            startActivityForResult(VipIntroduce.createIntent(this, 2), 171)
        } else {
            startActivityForResult(VipIntroduce.createIntent(this, 1), 171)
        }
    }

    override fun onDataRefresh() {
        startSettingActivity()
    }

    /**
     * Prints the stack trace of any failure in the cache-cleaning stream; the class holds no
     * state, so one shared instance serves every subscription.
     */
    private class ErrorLogger : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            throwable.printStackTrace()
        }

        companion object {
            val INSTANCE: ErrorLogger = ErrorLogger()
        }
    }

    private class CacheCleaner : Consumer<String> {
        @Throws(Exception::class)
        override fun accept(path: String) {
            // listFiles returns null when the path is not a readable directory, and then only the
            // magicPaintTemp.mp4 deletion below runs; otherwise each top-level entry goes to
            // FileUtils.deleteFile.
            val files = File(path).listFiles()
            if (files != null) {
                for (file in files) {
                    FileUtils.deleteFile(file.absolutePath)
                }
            }

            FileUtils.deleteFile(
                StorageUtils.getTempPath() + File.separator + "magicPaintTemp.mp4"
            )
        }

        companion object {
            val INSTANCE: CacheCleaner = CacheCleaner()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LanguageChangedEvent) {
        val curLanguage = WowApplication.getAppLocale().language
        // appLanguage is set only in initLaunchTasks, so the comparison is against the language at
        // launch; TextUtils.equals also treats two nulls as equal.
        if (TextUtils.equals(curLanguage, appLanguage)) {
            // 语言并没有改变
            DebugLog.verbose(
                "OnLanguageChangeFinish", "language is not change:$appLanguage"
            )
            return
        }

        // 切换语言成功后, 重新请求各个模块的数据
        MagicMaterialManager.getInstance().loadMaterials(true)
        VipItemBeanManager.getInstance().refresh(true)
        // 预加载贴纸列表
        StickerMaterialManager.getInstance().requestStickerList(true)
        StickerFontManager.getInstance().refreshFonts(true)
        MusicDataManager.getInstance().fetchCategories(true)
        val myMusicCategory: MusicCategoryBean = MusicDataManager.getInstance().getMyMusicCategory()
        // Resets the name of the my music category from resources so that it follows the new
        // language.
        myMusicCategory.setCategoryName(resources.getString(R.string.my_music_title))
        TemplateRepository.scheduleRefresh()
        // 艺术滤镜切换语言时候刷新
        ArtFilterManager.getInstance().refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ResultEvent) {
        DebugLog.verbose(
            "OnSuperPowerSuccessEvent", "event.isSuccess = " + event.success
        )
        // The images for the current material list are preloaded whatever event.success says; the
        // flag is only logged.
        val magicListData: List<SuperPowerBean> = SuperPowerMaterialManager.getInstance().getMaterials()
        ImageLoader.preloadImages(WowApplication.getApp(), magicListData)
    }
}
