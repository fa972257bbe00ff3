package com.video.master.function.rate;

import android.app.Activity;

import app.filter.manager.FilterBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Decides when the rate prompt may open: only while the editor has switched it on (or the caller
 * forces it), only while some filter is locked until the user rates, and never after the user
 * rated.
 */
public class RateManager {
    private static final RateManager INSTANCE = new RateManager();

    private final List<FilterBean> rateLocked = new ArrayList<>();
    private boolean enabled;

    public static RateManager getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Takes note of the filters of the list that are locked until the user rates.
     */
    public void filterRates(List<FilterBean> filters) {
        // Each call replaces the list, so only the latest filters count.
        rateLocked.clear();
        for (FilterBean bean : filters) {
            if (bean.isLockForRate()) {
                rateLocked.add(bean);
            }
        }
    }

    public void show(Activity activity, boolean force) {
        // force only bypasses enabled. Without rate-locked filters, or once the user has rated,
        // nothing is shown.
        if ((enabled || force) && !rateLocked.isEmpty() && !RateGuide.getInstance().isRated(activity)) {
            RateGuide.getInstance().showRateDialog(activity);
        }
    }
}
