/*
 * Watches a one-key theme download and, once it succeeds, asks the theme panel to select that
 * theme. watchThemeDownload finds the EditThemeFragment by its class-name tag, holds it through a
 * weak reference, stores the download's task and subscribes the single shared instance on the
 * event bus. onThemeDownloadFinish then receives DownloadRecord events on the main thread and
 * unsubscribes after the first success. If the fragment still exists and is not hidden, it posts a
 * ThemeSelectEvent carrying the stored task.
 */
package com.video.master.ad.view;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.video.master.application.EventBusHelper;
import com.video.master.function.WowFunction2;
import com.video.master.function.edit.keytheme.EditThemeFragment;
import com.video.master.function.edit.keytheme.download.DownloadRecord;
import com.video.master.function.edit.keytheme.model.OneKeyThemeDataBean;
import com.video.master.utils.logging.DebugLog;
import com.video.master.wowhttp.DownloadState;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThemeRewardHelper {
    private static ThemeRewardHelper instance = new ThemeRewardHelper();
    private WeakReference<Fragment> fragmentRef;
    private WowFunction2 downloadTask;

    private void registerEventBus() {
        if (!EventBusHelper.isRegistered(instance)) {
            EventBusHelper.register(instance);
        }
    }

    /**
     * The context must be a FragmentActivity because it is cast. If no fragment is cached and none
     * is found by tag, the call returns without storing the task or subscribing.
     */
    public static void watchThemeDownload(OneKeyThemeDataBean downloadBean, Context context) {
        if (instance.fragmentRef == null || instance.fragmentRef.get() == null) {
            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(EditThemeFragment.class.getName());
            if (fragment == null) {
                return;
            }
            instance.fragmentRef = new WeakReference<>(fragment);
        }

        instance.downloadTask = downloadBean.getFunction();
        instance.registerEventBus();
        DebugLog.info("ThemeReward", "监视主题下载中");
    }

    public static void unwatchThemeDownload() {
        if (EventBusHelper.isRegistered(instance)) {
            EventBusHelper.unregister(instance);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeDownloadFinish(DownloadRecord record) {
        // Records that are not successful are ignored, and the subscription stays active.
        if (record.state != DownloadState.STATE_SUCCESS) {
            return;
        }
        unwatchThemeDownload();
        if (fragmentRef == null || fragmentRef.get() == null) {
            return;
        }
        if (fragmentRef.get().isHidden()) {
            // 主题栏已隐藏时不弹出引导
            DebugLog.info("ThemeReward", "主题栏被隐藏， 不弹出引导");
            return;
        }

        EventBusHelper.post(new EditThemeFragment.ThemeSelectEvent(downloadTask));
    }
}
