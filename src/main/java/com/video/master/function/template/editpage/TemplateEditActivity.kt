/*
 * Hosts the template editing screen and implements TemplateEditModule, exposing the binding, view
 * model, edit state, resource provider and the two fragments to the helpers it creates with
 * itself. onCreate first sets the layout binding. It then builds the view model, state and
 * resource provider, and only then constructs the presenter, toolbar controller and playback
 * starter, so the lateinit properties are assigned before any helper receives this. Screens open
 * it through start, which packs the template and photo lists into the intent.
 * openVideoListAndFinish sends the user back to the photo picker and closes this screen. Back
 * presses go to the presenter first, and onDestroy unregisters its events and resets shared
 * download state.
 */
package com.video.master.function.template.editpage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import app.stats.StatReporter
import com.video.master.base.activity.BaseActivity
import com.video.master.function.joke.helper.FragmentHelper
import com.video.master.function.template.editpage.base.TemplateEditState
import com.video.master.function.template.editpage.base.TemplateEditViewModel
import com.video.master.function.template.editpage.module.PlaybackStarter
import com.video.master.function.template.editpage.module.ResourceProvider
import com.video.master.function.template.editpage.module.TemplateDownloadFragment
import com.video.master.function.template.editpage.module.TemplateEditModule
import com.video.master.function.template.editpage.module.TemplateEditPresenter
import com.video.master.function.template.editpage.module.TemplateToolbarController
import com.video.master.function.template.editpage.module.g.TemplateResourceProviderImpl
import com.video.master.function.template.entity.InputFaceData
import com.video.master.function.template.entity.TemplateListData
import com.video.master.function.template.repo.TemplateRepository
import com.video.master.function.videolist.VideoListFragmentActivity
import com.video.master.ui.AudioFlags
import com.video.master.utils.obtainViewModel
import com.video.master.utils.setVisible
import com.zalmevik.video.master.R
import com.zalmevik.video.master.databinding.ActivityTemplateEditBinding

class TemplateEditActivity : BaseActivity(), TemplateEditModule {
    override lateinit var binding: ActivityTemplateEditBinding
    override lateinit var viewModel: TemplateEditViewModel
    override lateinit var resourceProvider: ResourceProvider
    override lateinit var templateDataModel: TemplateEditState

    override var featureController: PlaybackStarter? = null
    private var playerController: TemplateEditPresenter? = null

    override var playerFragment: TemplatePlayerFragment? = null
    override var downloadFragment: TemplateDownloadFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding is assigned before any module is built or any visibility call touches it.
        binding = DataBindingUtil.setContentView(this, R.layout.ba)
        
        initViewModelAndData()
        initModulesAndFragments()
        
        // 上报页面展示事件
        val templateData = templateDataModel.templateData
        // templateData may be null here, in which case a null id is reported.
        StatReporter.reportEvent(
                "f000_funny_detail_show",
                templateData?.id,
                "3",
                "1",
                ""
        )
    }
    
    private fun initViewModelAndData() {
        viewModel = obtainViewModel(TemplateEditViewModel::class.java)
        // Must run before the resource provider is created, because TemplateResourceProviderImpl
        // takes this state.
        templateDataModel = TemplateEditState.fromModule(this@TemplateEditActivity)
        resourceProvider = TemplateResourceProviderImpl(templateDataModel)
    }
    
    private fun initModulesAndFragments() {
        playerController = TemplateEditPresenter(this)
        // Only constructed with this; no reference to it is kept.
        TemplateToolbarController(this)
        featureController = PlaybackStarter(this)
    
        playerFragment = FragmentHelper.findOrAddFragment(this, TemplatePlayerFragment::class.java, R.id.any)
        downloadFragment = FragmentHelper.findOrAddFragment(this, TemplateDownloadFragment::class.java, R.id.kv)
    }

    fun getHostActivity(): TemplateEditActivity {
        return this
    }
    
    override fun getLifecycleOwner(): TemplateEditActivity {
        return getHostActivity()
    }

    override fun openVideoListAndFinish() {
        val templateData = templateDataModel.templateData

        // pnum falls back to 1 without template data. The source photo is the first of srcPhotos,
        // or null when the list is null or empty.
        val pnum = templateData?.pnum ?: 1
        val intent = VideoListFragmentActivity.newPhotoIntent(
            this,
            18,
            pnum,
            templateDataModel.srcPhotos?.firstOrNull()
        )
        // The template id is also passed under the resource-name key, besides the extras written
        // by putExtras.
        intent.putExtra("key_video_edit_resource_name", templateData?.id)
        TemplateEditState.putExtras(intent, templateData!!)
        startActivity(intent)
        // Finishing removes this screen, so returning from the picker does not land back here.
        finish()
    }

    override fun onBackPressed() {
        // The presenter gets the back press first. A null presenter or a false result falls
        // through to the default behaviour.
        val intercept = playerController?.handleBack() ?: false
        if (!intercept) {
            super.onBackPressed()
        }
    }

    override fun setInterceptClickLayerVisible(visible: Boolean) {
        // Inverse mapping: the divider is hidden while the intercept layer is visible, and shown
        // otherwise.
        binding.divider.setVisible(!visible)
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Also clears finished entries in the shared force-refresh downloader and turns off
        // AudioFlags.verboseLog.
        playerController?.unregisterEvents()
        TemplateRepository.forceRefreshDownloader.resetFinishedEntries()
        AudioFlags.verboseLog = false
    }

    companion object {

        /**
         * Static entry point; the template, both photo lists and the optional face data go into
         * the intent through TemplateEditState.putExtras.
         */
        @JvmStatic
        fun start(
            context: Context,
            listData: TemplateListData,
            compressPhotoList: ArrayList<String>,
            sourcePhotoList: ArrayList<String>,
            selectFaceData: InputFaceData?
        ) {
            val intent = Intent(context, TemplateEditActivity::class.java)
            TemplateEditState.putExtras(
                intent,
                listData,
                compressPhotoList,
                sourcePhotoList,
                selectFaceData
            )
            context.startActivity(intent)
        }
    }

}
