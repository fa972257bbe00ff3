package com.cs.bd.commerce.util.io.mp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * SharedPreferences shared by the app's processes: opened in multi-process mode, so a process
 * re-reads the file when another one has written it. Change listeners are held strongly here (the
 * framework keeps them only weakly), so a listener given as a lambda keeps being called.
 */
public class MPSPImpl {
    private static final Map<String, SharedPreferences> OPENED = new HashMap<>();

    public static synchronized SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        SharedPreferences prefs = OPENED.get(name);
        if (prefs == null) {
            prefs = new Prefs(context.getApplicationContext().getSharedPreferences(name, mode | Context.MODE_MULTI_PROCESS));
            OPENED.put(name, prefs);
        }
        return prefs;
    }

    private static final class Prefs implements SharedPreferences {
        private final SharedPreferences prefs;
        private final Set<OnSharedPreferenceChangeListener> listeners = new CopyOnWriteArraySet<>();

        Prefs(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        @Override
        public Map<String, ?> getAll() {
            return prefs.getAll();
        }

        @Override
        public String getString(String key, String defValue) {
            return prefs.getString(key, defValue);
        }

        @Override
        public Set<String> getStringSet(String key, Set<String> defValues) {
            return prefs.getStringSet(key, defValues);
        }

        @Override
        public int getInt(String key, int defValue) {
            return prefs.getInt(key, defValue);
        }

        @Override
        public long getLong(String key, long defValue) {
            return prefs.getLong(key, defValue);
        }

        @Override
        public float getFloat(String key, float defValue) {
            return prefs.getFloat(key, defValue);
        }

        @Override
        public boolean getBoolean(String key, boolean defValue) {
            return prefs.getBoolean(key, defValue);
        }

        @Override
        public boolean contains(String key) {
            return prefs.contains(key);
        }

        @Override
        public Editor edit() {
            return prefs.edit();
        }

        @Override
        public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
            listeners.add(listener);
            prefs.registerOnSharedPreferenceChangeListener(listener);
        }

        @Override
        public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
            listeners.remove(listener);
            prefs.unregisterOnSharedPreferenceChangeListener(listener);
        }
    }
}
