/*
 * Shows the rate dialog and, when the user chooses to rate, stores a rated flag in private
 * preferences and opens the app's store page.
 */
package com.video.master.function.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.video.master.application.EventBusHelper;
import com.zalmevik.video.master.R;

/**
 * The prompt that asks the user to rate the app in the store. Choosing to rate opens the store page,
 * remembers that the user rated and posts {@link RateUtils}.
 */
public class RateGuide {
    /**
     * Preferences file and key holding the rated flag that isRated reads.
     */
    private static final String PREFS = "rate_guide";
    private static final String KEY_RATED = "rated";
    private static final RateGuide INSTANCE = new RateGuide();

    public static RateGuide getInstance() {
        return INSTANCE;
    }

    public boolean isRated(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_RATED, false);
    }

    public void showRateDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, (dialog, which) -> rate(activity))
                .setNegativeButton(R.string.rate_later, null)
                .show();
    }

    private void rate(Activity activity) {
        // The flag is written before the store opens, so isRated returns true even if the user
        // leaves the store without rating.
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_RATED, true).apply();
        String pkg = activity.getPackageName();
        try {
            // The market scheme is handled by an installed store app; with none, the
            // ActivityNotFoundException leads to the web page of the same package.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
        // A new RateUtils object is posted as the event that tells subscribers the user chose to
        // rate.
        EventBusHelper.post(new RateUtils());
    }
}
