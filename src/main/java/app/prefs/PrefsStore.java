/*
 * Wraps SharedPreferences with one editor that is created on open and reused for every put.
 * Changes are saved through that shared editor by apply, by a commit on a worker thread, or by an
 * immediate commit. open returns null instead of throwing, and the getters fall back to the
 * default when no preferences are loaded.
 */
package app.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.video.master.application.WorkerThreads;
import com.video.master.application.WowApplication;

import java.util.Map;

/**
 * 常规数据存储
 *
 */
public final class PrefsStore {
    /**
     * The worker commits whatever the shared editor holds when the task runs. Puts made after this
     * call but before the commit can be written in the same commit.
     */
    private static void commitAsync(final SharedPreferences.Editor editor) {
        WorkerThreads.runOnWorker(new Runnable() {
            @Override
            public void run() {
                editor.commit();
            }
        });
    }
    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor editor;

    private PrefsStore() {
        // use static constructor
    }

    /**
     * 获取默认数据存储空间
     */
    public static PrefsStore getDefault(Context context) {
        // Opens the private file named default_cfg.
        return open(context, "default_cfg", Context.MODE_PRIVATE);
    }

    public static PrefsStore open(Context context, String name, int mode) {
        // Returns null for a null context or if opening fails, so callers must check the result.
        if (context == null) return null;
        try {
            PrefsStore store = new PrefsStore();
            store.sharedPrefs = context.getSharedPreferences(name, mode);
            store.editor = store.sharedPrefs.edit();
            return store;
        } catch (Exception e) {
            return null;
        }
    }

    public static PrefsStore openNamed(String name) {
        // Uses the application from WowApplication and adds MODE_MULTI_PROCESS to private mode.
        return open(WowApplication.getApp(), name, Context.MODE_PRIVATE
                | Context.MODE_MULTI_PROCESS);
    }

    public void apply() {
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Does nothing when there is no editor, so queued puts are not saved.
     */
    public void commitInBackground() {
        if (editor != null) {
            commitAsync(editor);
        }
    }

    /**
     * Returns false when there is no editor. Otherwise it returns the result of the synchronous
     * commit.
     */
    public boolean commitNow() {
        return editor != null && editor.commit();
    }

    @SuppressLint("CommitPrefEdits")
    public void ensureEditor() {
        // Creates an editor only when none is held and preferences are loaded. An existing editor
        // is kept along with its pending changes.
        if (editor == null && sharedPrefs != null) {
            editor = sharedPrefs.edit();
        }
    }

    public Map<String, ?> getAll() {
        // Needs loaded preferences, because sharedPrefs is read without a null check.
        return sharedPrefs.getAll();
    }

    public boolean getBoolean(String tag, boolean defValue) {
        if (sharedPrefs != null) {
            return sharedPrefs.getBoolean(tag, defValue);
        } else {
            return defValue;
        }
    }

    public int getInt(String tag, int defValue) {
        if (sharedPrefs != null) {
            return sharedPrefs.getInt(tag, defValue);
        } else {
            return defValue;
        }
    }

    public long getLong(String tag, long defValue) {
        if (sharedPrefs != null) {
            return sharedPrefs.getLong(tag, defValue);
        } else {
            return defValue;
        }
    }

    public String getString(String tag, String defValue) {
        if (sharedPrefs != null) {
            return sharedPrefs.getString(tag, defValue);
        } else {
            return defValue;
        }
    }

    public void putBoolean(String tag, boolean value) {
        // Without an editor the value is silently dropped.
        if (editor != null) {
            editor.putBoolean(tag, value);
        }
    }

    public void putInt(String tag, int value) {
        if (editor != null) {
            editor.putInt(tag, value);
        }
    }

    public void putLong(String tag, long value) {
        if (editor != null) {
            editor.putLong(tag, value);
        }
    }

    public void putString(String tag, String value) {
        if (editor != null) {
            editor.putString(tag, value);
        }
    }

    public void removeNow(String tag) {
        // removes through a fresh editor and commits at once
        sharedPrefs.edit().remove(tag).commit();
    }
}
