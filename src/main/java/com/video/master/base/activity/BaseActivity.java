package com.video.master.base.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.video.master.language.event.LanguageChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's screens: calls onFirstResume once, on the first onResume, and onLanguageChange
 * whenever the app language is switched while the screen exists.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Per instance, so a recreated activity, for example after rotation, calls onFirstResume
     * again.
     */
    private boolean resumedOnce = false;

    /**
     * Subscribed in place of the activity, so subclasses can register themselves on the bus too.
     */
    private final LanguageListener languageListener = new LanguageListener();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(languageListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!resumedOnce) {
            resumedOnce = true;
            onFirstResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered here to match onCreate; a listener left registered would keep the destroyed
        // activity reachable from the bus.
        EventBus.getDefault().unregister(languageListener);
        super.onDestroy();
    }

    protected void onFirstResume() {
    }

    protected void onLanguageChange() {
    }

    public class LanguageListener {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(LanguageChangedEvent event) {
            // Delivered on the main thread, so subclasses may touch views.
            onLanguageChange();
        }
    }
}
