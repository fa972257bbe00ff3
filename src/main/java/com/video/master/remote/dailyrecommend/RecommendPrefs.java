/*
 * Stores whether the daily recommendation cards are turned off, as a boolean under a single
 * StoreUtils key.
 */
package com.video.master.remote.dailyrecommend;

import com.video.master.utils.StoreUtils;

/**
 * Settings of the daily recommendation cards.
 */
public class RecommendPrefs {
    private static final String KEY_TURN_OFF = "daily_recommend_turn_off";

    public static void setTurnOff(boolean turnOff) {
        StoreUtils.putBoolean(KEY_TURN_OFF, turnOff);
    }
}
