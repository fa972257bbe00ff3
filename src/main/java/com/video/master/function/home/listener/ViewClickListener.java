/*
 * Click callback with a separate method for each action, each receiving the clicked View, so one
 * implementer can handle every button.
 */
package com.video.master.function.home.listener;

import android.view.View;

public interface ViewClickListener {
    void onShootClicked(View view);

    void onArtClicked(View view);

    void onGlitchClicked(View view);

    void onMagicClicked(View view);

    void onMusicClicked(View view);

    void onSlideClicked(View view);

    void onRateClicked(View view);

    void onSettingsClicked(View view);
}
