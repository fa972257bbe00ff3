/*
 * Shows a switch for the one-key theme outro and applies each change to the player's filter chain.
 * The switch state comes from saved state, or else from the "enable_intro" argument, and is
 * written back under the same key when state is saved. Flipping the switch rebuilds the theme
 * effects and swaps the root filter group into the renderer. Once that filter change is reported,
 * it plays from near the end of the video. Touch interception and a loading overlay cover the
 * player until playback stops. Player autoplay is turned off while the panel is built and turned
 * back on in onDestroy.
 */
package com.video.master.function.edit.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.video.master.application.WorkerThreads;
import com.video.master.application.WowApplication;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.keytheme.EditThemeToolFragment;
import com.video.master.function.edit.keytheme.onekey.OneKeyThemeDataManager;
import com.video.master.function.edit.keytheme.session.OneKeyThemeManager;
import com.video.master.function.edit.player.NoOpMediaPlayerListener;
import com.video.master.function.edit.text.view.LoadingOverlay;
import com.video.master.gpuimage.GPUImage;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.ui.ToastHelper;
import com.zalmevik.video.master.R;

public class VideoEditThemeEndFragment extends VideoEditBaseFragment implements View.OnClickListener{
    private SwitchCompat themeSwitch;
    private ToastHelper tipDialog;
    private View backButton;
    private boolean introEnabled;
    private View rootView;

    /**
     * Saved state wins over arguments, so a recreated panel keeps the user's last choice; with
     * neither, creation fails with IllegalArgumentException. The switch is set here before
     * bindListener attaches its listener, so restoring state does not re-run the effect rebuild.
     */
    private void refreshViews(Bundle savedInstanceState){
        if(savedInstanceState != null){
            introEnabled = savedInstanceState.getBoolean("enable_intro");
        } else {
            final Bundle arguments = getArguments();
            if (arguments == null) {
                throw new IllegalArgumentException(
                        "You must be set bundle of enableIntro to create VideoEditThemeEndFragment");
            }
            introEnabled = arguments.getBoolean("enable_intro");
        }
        themeSwitch.setChecked(introEnabled);
        if (getPlayerFragment()!=null) {
            getPlayerFragment().setPlayerAutoPlay(false);
        }
    }

    private void bindListener(){
        themeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                introEnabled = isChecked;
                // One ToastHelper is created on the first toggle and reused; onDestroy dismisses
                // it.
                if (tipDialog == null) {
                    tipDialog = new ToastHelper(getContext());
                }
                if (isChecked) {
                    tipDialog.showMessage(getResources().getString(R.string.one_key_theme_outro_on));
                    EditEventReporter.reportThemeOutroToggled(true);
                } else {
                    tipDialog.showMessage(getResources().getString(R.string.one_key_theme_outro_off));
                    EditEventReporter.reportThemeOutroToggled(false);
                }
                OneKeyThemeManager manager = OneKeyThemeDataManager.getInstance().getSelection();
                FilterGroup group = getPlayerFragment().getEditResources().getGroup2();
                GPUImage imageRenderer = getPlayerFragment().getGpuImage();
                // Blocks touches on the edit screen and covers the player with a transparent
                // loading overlay. Both are released only in the onStopped callback registered
                // below.
                getEditActivity().getChildClickLayout().setNeedInterceptTouch(true);
                LoadingOverlay.getInstance(getContext()).showTransparent(getPlayerFragment().getPlayerContainer(), null);
                // The effect chain is rebuilt for the new outro state before its data goes to the
                // renderer; its filters are released, then set up again with the root group.
                manager.toggleEffect(group, imageRenderer, isChecked, getPlayerFragment().sumTrimmedDurations());
                imageRenderer.destroyFilters(manager.getChain().getThemeComponents());
                imageRenderer.setFilterWithCallback(getPlayerFragment().getEditResources().getRootGroup(),
                        new GPUImage.FilterListener() {
                            @Override
                            public void onFilterChanged() {
                                // The play-after-seek flag is set before the seek is posted, so
                                // playback continues from the new position. Example: trimmed clips
                                // totalling 20000 ms give 17000, which convertEndTime turns into
                                // the seek position, 3000 ms before the trimmed total.
                                getPlayerFragment().setPlayAfterSeek(true);
                                WorkerThreads.runOnMain(() -> getPlayerFragment().seekTo(
                                        convertEndTime(getPlayerFragment().sumTrimmedDurations() - 3000))
                                );
                                if (getPlayerFragment() != null) {
                                    // The listener removes itself in onStopped, so the overlay
                                    // reset and touch release happen only for the first stop after
                                    // this toggle.
                                    getPlayerFragment().addPlayerListener(new NoOpMediaPlayerListener(){
                                        @Override
                                        public void onStopped() {
                                            WorkerThreads.runOnMain(() -> {
                                                LoadingOverlay.getInstance(getContext()).reset();
                                                getEditActivity().getChildClickLayout().setNeedInterceptTouch(false);
                                            });
                                            if (getPlayerFragment() != null) {
                                                getPlayerFragment().removePlayerListener(this);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                imageRenderer.requestRender();
            }
        });


        // rootView shares the click listener, so taps on the panel background are consumed; its id
        // matches no case in onClick.
        backButton.setOnClickListener(this);
        rootView.setOnClickListener(this);
    }

    /**
     * When visible, back pops this panel and opens EditThemeToolFragment, just like the back
     * button; otherwise the base class decides.
     */
    @Override
    protected boolean handleBackPressed() {
        if(isVisible()) {
            getFragmentManager().popBackStack();
            getEditActivity().startFragment(EditThemeToolFragment.class, null);
            return true;
        } else {
            return super.handleBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.a11:
                getFragmentManager().popBackStack();
                getEditActivity().startFragment(EditThemeToolFragment.class, null);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.et, container, false);
        themeSwitch = rootView.findViewById(R.id.a12);
        backButton = rootView.findViewById(R.id.a11);
        // The switch track takes colour cu when checked and ct otherwise.
        DrawableCompat.setTintList(themeSwitch.getTrackDrawable(), new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}},//对应当前状态
                new int[]{
                        WowApplication.getApp().getResources().getColor(R.color.cu) /*颜色一（有状态）*/
                        , WowApplication.getApp().getResources().getColor(R.color.ct)/*颜色二（无状态）*/
                }));
        refreshViews(savedInstanceState);
        bindListener();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the last toggle message and restores the autoplay that refreshViews turned
        // off.
        if(tipDialog != null) tipDialog.dismiss();
        if (getPlayerFragment() != null) {
            getPlayerFragment().setPlayerAutoPlay(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // refreshViews reads this back when the panel is recreated.
        outState.putBoolean("enable_intro", introEnabled);
    }
}
