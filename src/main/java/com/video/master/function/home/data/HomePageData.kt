package com.video.master.function.home.data

/**
 * Optional fields are null when the new-feature card is hidden. Image fields hold drawable
 * resource ids.
 */
data class HomePageData(
        val vipTitle: String, //VIP购买按钮文本
        val isShowNew: Boolean, //是否显示新功能
        val newTitle: String?, //新功能标语
        val powerTitle: String?, //充电提示标语
        val comingText: String?, //新功能预告文本
        val imageResId1: Int?, //新功能左图
        val imageResId2: Int?, //新功能右图
        val funnyTitle: String? //视频功能入口文本
)
