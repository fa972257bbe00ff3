package com.video.master.wowhttp.listener;

import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

/** What okdownload knows of a task's download while it runs. */
public class DownloadModel {

    /** Block count, length and offset of one task, as okdownload's listener assist tracks them. */
    public static class BlockInfo {
        private final Listener1Assist.Listener1Model model;

        /**
         * Package-private, so only code in this package, such as TaskListener, creates one.
         */
        BlockInfo(Listener1Assist.Listener1Model model) {
            this.model = model;
        }
    }
}
