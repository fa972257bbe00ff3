package app.base.common.startup;

import android.app.Application;

import com.video.master.application.user.PrineRelManager;

/**
 * Work done on every start once the app's modules are loaded: the attribution SDK is told when
 * this start falls on the day after install (day-2 retention, reported once).
 */
public final class StartupInitializer {
    private StartupInitializer() {
    }

    /**
     * Runs on every start; whether the day-2 report is due is decided inside trackIfNeeded.
     */
    public static void init(Application application) {
        PrineRelManager.INSTANCE.trackIfNeeded();
    }
}
