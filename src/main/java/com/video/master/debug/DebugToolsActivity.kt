/*
 * Debug screen that shows device and install details and wires buttons to test hooks. onCreate
 * fills the info text and shows the query formatted from WowFunctionManager's provider. It then
 * attaches handlers that open the rate dialog, flip a stored festival easter egg flag, open
 * language settings, toggle the effect request mode and delete cached .jpg files. The flag and the
 * mode change shared state: a preference key and a static field on EffectRequestCompact.
 */
package com.video.master.debug

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.video.master.application.AppManager
import com.video.master.base.activity.BaseActivity
import com.video.master.function.WowFunctionManager
import com.video.master.function.rate.RateGuide
import com.video.master.function.template.repo.entity.EffectRequestCompact
import com.video.master.language.activity.LanguageSettingActivity
import com.video.master.utils.getCountryOrDefault
import com.video.master.utils.ToastUtils
import com.video.master.utils.VersionUtils
import com.video.master.utils.device.DeviceIdUtils
import com.video.master.utils.time.TimeFormatter
import com.zalmevik.video.master.R
import com.zalmevik.video.master.ResourceIds
import java.io.File
import java.util.Locale

class DebugToolsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a5)
        showDeviceInfo()
        setupData()
        setupViews()
        findViewById<TextView>(ResourceIds.tv_vip_function).text =
            WowFunctionManager.newProvider().formatQuery { it.toString() }

        findViewById<Button>(ResourceIds.popGuideDialog).setOnClickListener {
                RateGuide.getInstance().showRateDialog(this@DebugToolsActivity)
            }

        setupEasterEgg()

        findViewById<Button>(ResourceIds.force_open_easter).setOnClickListener {
            // Reads the stored flag and writes back its negation, so each tap flips it. A missing
            // key counts as false, so the first tap turns it on.
            val isForceOpenEasterEgg = !AppManager.getInstance().getPrefStore()
                .getBoolean("sub_festival_easter_debug", false)
            AppManager.getInstance().getPrefStore().putBoolean("sub_festival_easter_debug", isForceOpenEasterEgg)
            if (isForceOpenEasterEgg) {
                ToastUtils.showToast(this, "已开启")
            } else {
                ToastUtils.showToast(this, "已关闭")
            }
        }

        findViewById<View>(R.id.a1o).setOnClickListener {
            startActivity(LanguageSettingActivity.createIntent(this))
        }

        findViewById<View>(R.id.ec).setOnClickListener {
            var effectRequestModeText: String
            // Mode 0 switches to 1 (parallel), and any other value goes back to 0 (serial),
            // matching the toast text.
            if (EffectRequestCompact.debugRequestMode == 0) {
                EffectRequestCompact.debugRequestMode = 1
                effectRequestModeText = "并行"
            } else {
                EffectRequestCompact.debugRequestMode = 0
                effectRequestModeText = "串行"
            }
            ToastUtils.showToastOnUiThread(this, "切换请求模式:$effectRequestModeText")
        }
        findViewById<View>(R.id.ed).setOnClickListener {
            // Only files directly inside the external cache directory whose names end in .jpg are
            // deleted; subdirectories are not entered.
            val cacheFiles = externalCacheDir!!.listFiles()!!
            cacheFiles.forEach { file: File ->
                if (file.name.endsWith(".jpg")) {
                    try {
                        file.delete()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            ToastUtils.showToastOnUiThread(this, "清除成功")
        }
    }

    private fun showDeviceInfo() {
        val country = getCountryOrDefault()
        val locale = Locale.getDefault()
        // The buy-channel lines show fixed dashes. Only country, language, Android ID and first
        // start time come from live values.
        var showString = "\n当前国家：" + country + "\n" +
                "当前语言：" + locale.language + "\n" +
                "AndroidId：" + DeviceIdUtils.getAndroidId(this) + "\n" +
                "买量用户类型：----）" + "\n" +
                "买量渠道号：----" + "\n" +
                "首次安装时间：" + TimeFormatter.formatTime(VersionUtils.getFirstStartTime()) + "\n" +
                "订阅配置信息：\n"
        findViewById<TextView>(ResourceIds.tv_info).text = showString
    }

    private fun setupData() {
    }

    private fun setupViews() {
    }

    private fun setupEasterEgg() {
    }
}
