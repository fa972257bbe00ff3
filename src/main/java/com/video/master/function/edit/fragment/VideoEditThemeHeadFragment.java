/*
 * Shows a switch for the one-key theme intro, plus a title label and edit controls, and applies
 * changes to the player. Initial state comes from saved state, or else from the "enable_intro" and
 * "theme_title" arguments, and is saved back under the same keys. Flipping the switch dims or
 * restores the title controls while holding the filter group's lock. If the theme chain has zero
 * duration it rebuilds the theme filters; otherwise it shifts the trim offset by the chain
 * duration and restarts playback from the first window. The title controls open an
 * InputTextDialog, and onConfirm applies the new title to the theme chain under the same lock.
 * Autoplay is off while the panel exists.
 */
package com.video.master.function.edit.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.stats.StatReporter;
import app.stats.event.StatEvent;

import com.video.master.application.WowApplication;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.keytheme.EditThemeToolFragment;
import com.video.master.function.edit.keytheme.model.OneKeyThemeDataBean;
import com.video.master.function.edit.keytheme.onekey.OneKeyThemeDataManager;
import com.video.master.function.edit.keytheme.session.OneKeyThemeManager;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeManager;
import com.video.master.function.edit.text.view.InputTextDialog;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.ui.ToastHelper;
import com.zalmevik.video.master.R;

import java.util.regex.Pattern;

public class VideoEditThemeHeadFragment extends VideoEditBaseFragment implements View.OnClickListener, InputTextDialog.Listener{
    private SwitchCompat themeSwitch;
    private ToastHelper tipDialog;
    private View backButton;
    private InputTextDialog colorPicker;
    private View titleButton;
    private ImageView editButton;
    private TextView titleView;
    private boolean introEnabled;
    private String themeTitle;
    private View rootView;

    /**
     * Saved state wins over arguments, and missing arguments on first creation raise
     * IllegalArgumentException. With the intro off, the title and edit button are dimmed to alpha
     * 0.4; with it on, they keep the layout's alpha. The switch is set before bindListener
     * attaches its listener, so restoring state does not re-run the filter work.
     */
    private void refreshViews(Bundle savedInstanceState){
        if(savedInstanceState != null){
            introEnabled = savedInstanceState.getBoolean("enable_intro");
            themeTitle = savedInstanceState.getString("theme_title");
        } else {
            final Bundle arguments = getArguments();
            if (arguments == null) {
                throw new IllegalArgumentException(
                        "You must be set bundle of enableIntro and title to create VideoEditThemeHeadFragment");
            }
            introEnabled = arguments.getBoolean("enable_intro");
            themeTitle = arguments.getString("theme_title");
        }
        titleView.setText(flattenTitle(themeTitle));
        themeSwitch.setChecked(introEnabled);
        editButton.setClickable(introEnabled);
        titleButton.setClickable(introEnabled);
        if (!introEnabled) {
            titleView.setAlpha(0.4f);
            editButton.setAlpha(0.4f);
        }
        if (getPlayerFragment()!=null) {
            getPlayerFragment().setPlayerAutoPlay(false);
        }
    }

    private void bindListener() {
        // onCreateView has already found the switch, so this lookup only matters if the field is
        // still null.
        if (themeSwitch == null) {
            themeSwitch = rootView.findViewById(R.id.a16);
        }
        themeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            introEnabled = isChecked;
            FilterGroup filterGroup = getPlayerFragment().getEditResources().getGroup2();
            // Holding the group's lock keeps this chain change from interleaving with onConfirm or
            // any other code that locks the same group.
            synchronized (filterGroup.getLock()) {
                if (tipDialog == null) {
                    tipDialog = new ToastHelper(getContext());
                }

                OneKeyThemeManager manager = OneKeyThemeDataManager.getInstance().getSelection();
                if (isChecked) {
                    tipDialog.showMessage(getResources().getString(R.string.one_key_theme_intro_on));
                    editButton.setClickable(true);
                    titleButton.setClickable(true);
                    titleView.setAlpha(1.0f);
                    editButton.setAlpha(1.0f);
                } else {
                    tipDialog.showMessage(getResources().getString(R.string.one_key_theme_intro_off));
                    editButton.setClickable(false);
                    titleButton.setClickable(false);
                    titleView.setAlpha(0.4f);
                    editButton.setAlpha(0.4f);
                }

                // A zero-length chain is applied purely as filters: set the intro flag, release
                // the old theme components, install the root group and replay from the start.
                // Otherwise the chain duration, cast to int, is passed as a trim offset. For a
                // 2500 ms chain, applyTrimOffset(2500, isChecked) runs, then playback is refreshed
                // from window 0 with looping on and the progress view reset.
                if (manager.getChain().getDuration() == 0) {
                    manager.setIntroEnabledAndApply(isChecked,
                            filterGroup, getPlayerFragment().getGpuImage());
                    getPlayerFragment().getGpuImage().destroyFilters(manager.getChain().getThemeComponents());
                    getPlayerFragment().getGpuImage().setFilter(getPlayerFragment().getEditResources().getRootGroup());
                    getPlayerFragment().replayFromStart();
                } else {
                    VideoEditDataManager.getInstance().applyTrimOffset((int)manager.getChain().getDuration(), isChecked);
                    getPlayerFragment().setCurrentWindowSilently(0);
                    getPlayerFragment().refreshPlayback();
                    getPlayerFragment().setPlayerLoop(true);
                    getProgressFragment().resetToLastIcon();
                    manager.setIntroEnabled(isChecked);
                    manager.setSmoothEnabled(true);
                    manager.setThemeTitle(manager.getThemeTitle());
                }

                // Reports the toggle with the theme id as its value and type "1" for on, "2" for
                // off.
                StatEvent e = new StatEvent("c000_edit_theme_intro_onoff");
                e.value = "" + manager.getThemeId();
                e.type = isChecked ? "1" : "2";
                StatReporter.report(e);

                // Both branches end by resuming playback while the lock is still held.
                getPlayerFragment().resumePlayback();
            }
        });


        // As in the outro panel, rootView carries the click listener, so background taps are
        // consumed without matching a case.
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        titleButton.setOnClickListener(this);
        rootView.setOnClickListener(this);
    }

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

    /**
     * Replaces each newline with a space for the one-line label, so "Summer\nTrip" becomes "Summer
     * Trip", and null gives "". The stored themeTitle keeps its newlines, and that is the text the
     * dialog edits.
     */
    private String flattenTitle(String title) {
        return title == null ? "" : Pattern.compile("\n").matcher(title).replaceAll(" ");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.a14:
                getFragmentManager().popBackStack();
                getEditActivity().startFragment(EditThemeToolFragment.class, null);
                break;
            // Either title control opens the dialog with the current themeTitle and the value 4.
            // The dialog is shown before the selected theme is looked up, so a null theme only
            // skips the event report.
            case R.id.a1e:
            case R.id.a15:
                colorPicker = new InputTextDialog(getActivity(), R.style.jw, this, themeTitle, 4);
                colorPicker.show();
                OneKeyThemeDataBean theme = OneKeyThemeDataManager.getInstance().getSelectedTheme();
                if (theme == null) return;
                EditEventReporter.reportThemeIntroTitle(theme.getThemeName(), ShortThemeManager.getInstance().hasTheme(theme.getThemeId()));
                break;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.eu, container, false);
        themeSwitch = rootView.findViewById(R.id.a16);
        backButton = rootView.findViewById(R.id.a14);
        titleView = rootView.findViewById(R.id.a17);
        editButton = rootView.findViewById(R.id.a15);
        titleButton = rootView.findViewById(R.id.a1e);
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

    /**
     * Dismisses the last toggle message and restores the autoplay that refreshViews turned off.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(tipDialog != null) tipDialog.dismiss();
        if (getPlayerFragment() != null) {
            getPlayerFragment().setPlayerAutoPlay(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("enable_intro", introEnabled);
        outState.putString("theme_title", themeTitle);
    }

    /**
     * The label and themeTitle update at once. If the manager already holds the same title, the
     * filter work is skipped. Otherwise, under the group lock, the selection is read again so the
     * latest one is used. Its old theme components are released, then the title and current switch
     * state are applied, and the root group is installed and rendered. If the player or its
     * GPUImage is missing, only the label and themeTitle change.
     */
    @Override
    public void onConfirm(String text, int align) {
        themeTitle = text;
        titleView.setText(flattenTitle(text));
        OneKeyThemeManager manager = OneKeyThemeDataManager.getInstance().getSelection();
        if (manager.getThemeTitle().equals(text)) return;
        FilterGroup group = getPlayerFragment().getEditResources().getGroup2();
        synchronized (group.getLock()) {
            manager = OneKeyThemeDataManager.getInstance().getSelection();
            if (getPlayerFragment() != null && getPlayerFragment().getGpuImage() != null) {
                getPlayerFragment().getGpuImage().destroyFilters(manager.getChain().getThemeComponents());
                manager.applyThemeTitle(text, group, getPlayerFragment().getGpuImage());
                manager.setIntroEnabledAndApply(
                        themeSwitch.isChecked(), group, getPlayerFragment().getGpuImage());
                getPlayerFragment().getGpuImage().setFilter(getPlayerFragment().getEditResources().getRootGroup());
                getPlayerFragment().getGpuImage().requestRender();
            }
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    public void onBack() {
    }
}
