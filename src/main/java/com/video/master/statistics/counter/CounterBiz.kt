package com.video.master.statistics.counter

enum class CounterBiz(val key: String) {
    StartApp("start"),
    SaveVideo("save"),
    AFTrackSubPaySuccess("afPaySuc"), // 统计订阅成功后的 af 数据
    SubScribeShow("subShow"),// 订阅页面展示时候
    SubscribeCancel("subCancel"),// 订阅页面点击取消后
    SubscribeSuccess("subSuccess"),// 订阅页面订阅成功后
    SubscribeDiscountShow("subDisShow") // 订阅页面弹窗展示
    ;

    companion object {
        @JvmStatic
        fun get(key: String): CounterBiz {
            return parse(key)
        }

        /**
         * Linear scan over all entries; the match is on the persisted key string, so renaming a
         * `key` value orphans counters already stored under the old one.
         */
        fun parse(key: String): CounterBiz {
            for (biz in values()) {
                if (biz.key == key) {
                    return biz
                }
            }
            throw IllegalAccessException("清一下数据，或者传入的str没有在枚举中配置过")
        }
    }
}
