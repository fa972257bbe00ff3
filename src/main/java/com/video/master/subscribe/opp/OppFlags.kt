package com.video.master.subscribe.opp

/**
 * Opp 开关的集中管理。
 */
object OppFlags {
    /**
     * 解锁开关，目前始终关闭
     */
    @JvmStatic
    fun isUnlockEnabled(): Boolean = false

    /**
     * 预览开关，目前始终关闭
     */
    @JvmStatic
    fun isPreviewEnabled(): Boolean = false
}
