/*
 * Keeps one process-wide receiver for connectivity broadcasts with the last known connected and
 * Wi-Fi flags. The state is read once at construction and then again on each broadcast. Listeners
 * hear only about flags that changed since the previous reading, so a broadcast that changes
 * nothing calls no one. Listeners sit in a copy-on-write list, so they may register or unregister
 * while callbacks run.
 */
package com.cs.bd.commerce.util.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches connectivity broadcasts and tells its listeners when the network comes or goes and when
 * Wi-Fi comes or goes.
 */
public class NetStateObserver extends BroadcastReceiver {

    public interface OnNetStateChangeListener {
        void onNetStateChanged(boolean isAvailable);

        void onWifiStateChanged(boolean isWifi);
    }

    private static NetStateObserver sInstance;

    private final Context mContext;
    private final List<OnNetStateChangeListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mAvailable;
    private boolean mWifi;

    public static synchronized NetStateObserver getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetStateObserver(context.getApplicationContext());
        }
        return sInstance;
    }

    @SuppressWarnings("deprecation")
    private NetStateObserver(Context context) {
        mContext = context;
        readState();
        mContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void registerListener(OnNetStateChangeListener listener) {
        // Null and an already-registered listener are ignored, so no listener is called twice for
        // one change.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(OnNetStateChangeListener listener) {
        mListeners.remove(listener);
    }

    @SuppressWarnings("deprecation")
    private void readState() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        mAvailable = info != null && info.isConnected();
        // Wi-Fi implies connected; with no active network both flags are false.
        mWifi = mAvailable && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The old flags are saved before readState overwrites them, e.g. going from Wi-Fi to
        // mobile data calls onWifiStateChanged(false) but not onNetStateChanged.
        boolean wasAvailable = mAvailable;
        boolean wasWifi = mWifi;
        readState();
        for (OnNetStateChangeListener listener : mListeners) {
            if (wasAvailable != mAvailable) listener.onNetStateChanged(mAvailable);
            if (wasWifi != mWifi) listener.onWifiStateChanged(mWifi);
        }
    }
}
