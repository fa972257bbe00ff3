package com.video.master.function.template.editpage.module

import com.video.master.function.base.ModuleContract
import com.video.master.function.template.editpage.TemplateEditActivity
import com.video.master.function.template.editpage.base.TemplateEditState
import com.video.master.function.template.editpage.base.TemplateEditViewModel
import com.zalmevik.video.master.databinding.ActivityTemplateEditBinding

/**
 * 实现的主要功能: 用于操作和获取当前模块相关属性
 */
interface TemplateEditModule : ModuleContract<TemplateEditActivity> {
    //视图相关

    /**
     * 页面布局绑定
     */
    val binding: ActivityTemplateEditBinding

    /**
     * 视频播放器
     */
    val playerFragment: PlayerControl?

    /**
     * 素材下载
     */
    val downloadFragment: TemplateDownloadFragment?

    /**
     * 用来隐藏开关控制的
     * @param visible
     */
    fun setInterceptClickLayerVisible(visible: Boolean)

    /**
     * 返回视频列表
     */
    fun openVideoListAndFinish()

    //数据相关

    /**
     * 模板数据
     */
    val templateDataModel: TemplateEditState?

    /**
     * 用于管理素材下载和输出
     */
    val resourceProvider: ResourceProvider

    /**
     * 页面ViewModel
     */
    val viewModel: TemplateEditViewModel

    /**
     * 模块驱动控制
     */
    val featureController: PlaybackStarter?


}
