package com.video.master.function.template.repo

class ServerConfigs {
    enum class Module(val moduleId: Int) {
        Music(31947) ,
        Vanish(31942),
        Font(31874) ,
        Theme(31851),
        SuperPower(31719),
        Joke(31709),
        Template(31684),
        MagicPen(31796),          // 神笔
        Sticker(31881),           // 标签贴纸
        HomeGuide(31941),          // 首页引导
        ArtFilter(31641)
        ;
        /**
         * moduleId fills in directly; the "%s" stays a placeholder for the host, which
         * WowListDataLoader fills in from HostConfig.
         */
        fun url(): String {
            return "http://%s/api/v1/website/" +
                    "navigations/module?product_id=1918&module_id=$moduleId"
        }
    }
}
