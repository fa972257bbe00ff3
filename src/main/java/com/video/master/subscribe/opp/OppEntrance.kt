/*
 * Entry points, each tied to a fixed Int type from 1 to 3.
 */
package com.video.master.subscribe.opp

/**
 * Opp 的入口
 */
enum class OppEntrance(val type: Int) {
    UNLOCK_WITH_AD(1),
    THEME_REWARD_PREVIEW(2),
    UNKNOWN(3)
}
