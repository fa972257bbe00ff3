/*
 * Module-lifecycle store for A/B-test data. onModuleLoad reads the user id, first-start time and
 * new-user flag into a static cache, then initialises ABTest with the user id and an upgrade flag.
 * onModuleReady posts an AbTestEvent. Every write goes through PrefsStore's single held editor and
 * then into the cache. Reads check the cache first and fall back to preferences, caching the value
 * found.
 */
package app.prefs;

import android.content.Context;
import android.text.TextUtils;

import app.module.BaseModule;
import app.prefs.event.AbTestEvent;

import com.video.master.abtest.ABTest;
import com.video.master.application.EventBusHelper;
import com.video.master.utils.VersionUtils;
import com.video.master.utils.logging.DebugLog;

import java.util.HashMap;

/**
 * @Description: 数据存储
 */
public class AbTestStore extends BaseModule {

    private PrefsStore prefs;
    /**
     * Static, so the cache is shared by every instance and survives between them. It is filled
     * from preferences and updated only by this class's own writes.
     */
    private static HashMap<String, Object> cache = new HashMap<>();
    private Context context;
    private String userId = "";

    public AbTestStore(Context context) {
        this.context = context;
        // prefs is null when context is null. In that case the getters fall back to defaults, but
        // the setters would throw.
        prefs = PrefsStore.getDefault(context);
    }

    @Override
    public void onModuleReady() {
        EventBusHelper.post(new AbTestEvent());
    }

    @Override
    public void onModuleLoad() {
        // loadData must run first so that userId is filled before being passed to ABTest.
        loadData();
        DebugLog.verbose("ABTest","old user: " + userId);
        ABTest.getInstance().init(this,userId, isVersionUpgraded());
    }

    /**
     * 判断版本升级
     *  升级只统计 versionCode 不小于 2 的版本
     */
    private boolean isVersionUpgraded() {
        //判断升级
        int oldVer = getInt("key_statistics_old_version_code", 0);
        // Example: on a first run oldVer is 0 and curVer is 5, so 5 is stored, newVer becomes 5,
        // and the result is false. A change from 3 to 5 gives true. A downgrade gives false.
        // Because the new code is saved whenever it differs, an upgrade is reported only on the
        // first load after it.
        int curVer = VersionUtils.getPackageVersionCode(context);
        if (oldVer != curVer) {
            setInt("key_statistics_old_version_code", curVer);
        }
        if (curVer < 2) {
            return false;
        }
        int newVer = oldVer;
        if (oldVer == 0) {
            newVer = curVer;
        }
        boolean isGrade = curVer > newVer;
        DebugLog.verbose("ABTest","is grade: " + isGrade);
        return isGrade;
    }

    /**
     * New users default to true and a missing first-start time defaults to 0. All three values are
     * cached so later reads skip preferences.
     */
    private void loadData() {
        userId = prefs.getString("key_ab_test_user", "");
        DebugLog.verbose("ABTest","loadData: " + userId);
        cache.put("key_ab_test_user", userId);
        long firstAppStartTime =
                prefs.getLong("key_first_start_app_time", 0);
        cache.put("key_first_start_app_time", firstAppStartTime);
        boolean isNewUser = prefs
                .getBoolean("key_is_new_user", true);
        cache.put("key_is_new_user", isNewUser);
    }

    @Override
    public void release() {

    }

    /**
     * 保存String
     *
     * @param key tag
     * @param value value
     */
    public void saveString(String key, String value) {
        prefs.ensureEditor();
        prefs.putString(key, value);
        // Unlike the set methods, this uses the editor's apply instead of a commit on a worker
        // thread.
        prefs.apply();
        cache.put(key, value);
    }

    /**
     * 将boolean数据写入
     */
    public void setBoolean(String tag, boolean value) {
        prefs.ensureEditor();
        prefs.putBoolean(tag, value);
        prefs.commitInBackground();
        cache.put(tag, value);
    }

    /**
     * 将int数据写入
     */
    public void setInt(String tag, int value) {
        prefs.ensureEditor();
        prefs.putInt(tag, value);
        prefs.commitInBackground();
        cache.put(tag, value);
    }

    /**
     * 将long数据写入
     */
    public void setLong(String tag, long value) {
        prefs.ensureEditor();
        prefs.putLong(tag, value);
        prefs.commitInBackground();
        cache.put(tag, value);
    }

    /**
     * 将String数据写入
     *
     * @param tag 存储key
     * @param value 存储值
     */
    public void setString(String tag, String value) {
        prefs.ensureEditor();
        prefs.putString(tag, value);
        prefs.commitInBackground();
        cache.put(tag, value);
    }


    /**
     * The put methods are aliases of the matching set methods.
     */
    public void putBoolean(String tag, boolean value) {
        setBoolean(tag, value);
    }

    public void putInt(String tag, int value) {
        setInt(tag, value);
    }

    public void putLong(String tag, long value) {
        setLong(tag, value);
    }

    public void putString(String tag, String value) {
        setString(tag, value);
    }

    public boolean getBoolean(String tag, boolean defaultValue) {
        if (cache.containsKey(tag)) {
            Object object = cache.get(tag);
            // A key cached with a null value returns the caller's default. A missing key is read
            // from preferences once and then cached.
            if (object != null) {
                defaultValue = (Boolean) object;
            }
        } else if (prefs != null) {
            defaultValue = prefs.getBoolean(tag, defaultValue);
            cache.put(tag, defaultValue);
        }
        return defaultValue;
    }

    public int getInt(String tag, int defaultValue) {
        if (cache.containsKey(tag)) {
            // The cached value is cast directly, so it must have been stored as an Integer under
            // this key.
            defaultValue = (int) cache.get(tag);
        } else if (prefs != null) {
            defaultValue = prefs.getInt(tag, defaultValue);
            cache.put(tag, defaultValue);
        }
        return defaultValue;
    }

    public long getLong(String tag, long defaultValue) {
        if (cache.containsKey(tag)) {
            Object object = cache.get(tag);
            if (object != null) {
                defaultValue = (Long) object;
            }
        } else if (prefs != null) {
            defaultValue = prefs.getLong(tag, defaultValue);
            cache.put(tag, defaultValue);
        }
        return defaultValue;
    }

    public String getString(String tag, String defValue) {
        if (cache.containsKey(tag)) {
            // A cached String is returned even when it is null, which replaces the caller's
            // default.
            defValue = (String) cache.get(tag);
        } else if (prefs != null) {
            defValue = prefs.getString(tag, defValue);
            cache.put(tag, defValue);
        }
        return defValue;
    }

    /**
     * 移除某个tag数据的存储
     */
    public void remove(String tag) {
        prefs.ensureEditor();
        // removeNow commits at once; commitInBackground then writes anything still pending in the
        // held editor.
        prefs.removeNow(tag);
        prefs.commitInBackground();
        // The cache entry is dropped, so the next read goes back to preferences.
        cache.remove(tag);
    }

    /**
     * 更新并保存 AB 测试用户 Id
     *
     * @param userId 新的用户 Id，null 时保存为空串
     */
    public void setUserId(String userId) {
        // Both null means nothing to change. An equal, non-empty id skips the write, but an empty
        // current id is always rewritten. A null id is saved and kept as an empty string.
        if (this.userId == null && userId == null) {
            return;
        }
        if (!TextUtils.isEmpty(this.userId) && this.userId.equals(userId)) {
            return;
        }

        this.userId = userId;
        if (userId == null) {
            this.userId = "";
        }
        setString("key_ab_test_user", this.userId);
    }
}
