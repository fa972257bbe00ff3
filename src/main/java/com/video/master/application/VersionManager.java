/*
 * Records each installed app version code in the database and derives first-launch time and
 * upgrade status from that history. recordCurrentVersion compares the running version code with
 * the stored codes, writes the results to the preference store and inserts the code if it is new.
 * getInstalledVersions reads back and logs every stored row.
 */
package com.video.master.application;

import android.content.Context;

import com.video.master.greendao.entity.Version;
import com.video.master.greendao.gen.VersionDao;
import com.video.master.utils.ApkInfoUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.utils.time.TimeFormatter;
import app.prefs.AbTestStore;

import java.util.List;

/**
 * 版本管理类
 *
 */

public class VersionManager {

    private String tag = "VersionManager";

    private Context appContext;
    private VersionDao versionDao;
    private AbTestStore prefStore;

    public VersionManager(Context context, AbTestStore prefStore) {
        appContext = context.getApplicationContext();
        versionDao = DBManager.getInstance().getDaoSession()
                .getVersionDao();
        this.prefStore = prefStore;
    }

    /**
     * Returns 0 when the table is empty, which recordCurrentVersion treats as a first launch.
     */
    private int getMaxSavedVersion() {
        List<Version> allVersions = versionDao.loadAll();
        int maxVersionCode = 0;
        if (allVersions != null) {
            for (Version version : allVersions) {
                if (version.getVersionCode() > maxVersionCode) {
                    maxVersionCode = version.getVersionCode();
                }
            }
        }
        return maxVersionCode;
    }

    public void recordCurrentVersion() {
        int curVersionNum = ApkInfoUtils.getVersionCode(appContext);
        String curVersionName = ApkInfoUtils.getVersionName(appContext);
        int maxSavedVersion = getMaxSavedVersion();

        List<Version> savedVersions = versionDao
                .queryBuilder()
                .where(VersionDao.Properties.VersionCode.eq(curVersionNum))
                .list();

        // The running code is new. With stored codes 10 and 12, running 13 marks an upgrade and
        // inserts 13. Running 11 marks the user as not upgraded, since 11 is not above 12, and
        // still inserts 11.
        if (savedVersions == null || savedVersions.size() == 0) {
            List<Version> allVersions = versionDao.loadAll();
            // Only the very first recorded launch sets the first-start time.
            if (maxSavedVersion == 0) {
                prefStore.setLong("key_first_start_app_time", System.currentTimeMillis());
            }

            if (curVersionNum > maxSavedVersion && allVersions != null && allVersions.size() > 0) {
                prefStore.setBoolean("key_is_update_user", true);
                //从老版本升级，特殊操作
                onVersionUpgraded();
            } else {
                prefStore.setBoolean("key_is_update_user", false);
            }

            Version newVersion = new Version(curVersionNum, curVersionName);
            versionDao.insert(newVersion);
        } else if (maxSavedVersion > curVersionNum) {
            prefStore.setBoolean("key_is_update_user", false);
            DebugLog.warn(tag, "该用户从版本:" + maxSavedVersion + "降为:" + curVersionNum);
        } else {
            DebugLog.warn(tag, "已经记录过当前版本号，数据库不做操作");
        }

        // The fallback values in these reads only affect the logged text.
        if (DebugLog.enabled) {
            DebugLog.warn(tag, "应用首次安装时间 = " + TimeFormatter.formatTime(prefStore.getLong("key_first_start_app_time", System.currentTimeMillis())));
            DebugLog.warn(tag, "是否为升级用户 = " + prefStore.getBoolean("key_is_update_user", false));
        }
    }

    /**
     * Called after recordCurrentVersion, so the list includes the running version.
     */
    public List<Version> getInstalledVersions() {
        List<Version> allVersions = versionDao.loadAll();
        DebugLog.warn(tag, "安装过的应用版本数据：");
        for (Version version : allVersions) {
            DebugLog.warn(tag, "id = " + version.getId() + ", versionCode = " + version.getVersionCode() + ", versionName = " + version.getVersionName());
        }
        return allVersions;
    }

    private void onVersionUpgraded() {
    }
}
