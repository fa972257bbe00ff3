package com.video.master.language.locale;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The application's resources, with a locale that can be set at run time (the language chosen
 * in the app) and that is kept across system configuration changes.
 */
public class LocaleContextWrapper extends Resources {
    private Locale locale;

    public LocaleContextWrapper(Resources base) {
        // Starts from the base configuration. Until updateLocale is called, locale stays null and
        // the system locale is followed.
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
    }

    /**
     * Switches these resources to the given locale.
     */
    public void updateLocale(Locale locale) {
        this.locale = locale;
        // Works on a copy so the current configuration object is not changed in place.
        Configuration config = new Configuration(getConfiguration());
        config.setLocale(locale);
        updateConfiguration(config, getDisplayMetrics());
    }

    /**
     * Takes the new system configuration, keeping the locale set through updateLocale if any.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        // Copies newConfig so setLocale does not alter the caller's object.
        Configuration config = new Configuration(newConfig);
        // With no locale chosen in the app, the system locale in newConfig is used unchanged.
        if (locale != null) {
            config.setLocale(locale);
        }
        updateConfiguration(config, getDisplayMetrics());
    }
}
