/*
 * Routes requests to open fragments in the activity's fragment host by target class. The camera
 * filter screen is added as a new instance each time. The theme and old filter screens each reuse
 * one instance, which is shown if already added and added otherwise. Opening the theme screen also
 * increments a counter kept in the preference store. Targets of any other class are ignored.
 */
package com.video.master.function.home;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.video.master.application.AppManager;
import com.video.master.base.fragment.BaseFragment;
import com.video.master.base.fragment.FragmentHost;
import com.video.master.base.fragment.FragmentNavigator;
import com.video.master.function.edit.filter.CameraFilterFragment;
import com.video.master.function.edit.theme.fragment.VideoThemeFragment;
import com.video.master.gpuimage.filter.older.OldFilterChooseFragment;

import app.prefs.AbTestStore;

public class HomeFragmentNavigator extends FragmentHost {

    /**
     * Created once along with the navigator and reused on every opening, so its state carries over
     * from one opening to the next.
     */
    private VideoThemeFragment themeFragment = new VideoThemeFragment();
    private OldFilterChooseFragment filterFragment = new OldFilterChooseFragment();
    private AbTestStore settings = AppManager.getInstance().getPrefStore();

    public HomeFragmentNavigator(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected void startFragment(BaseFragment from, Class<? extends BaseFragment> target, Bundle extra) {
        if (CameraFilterFragment.class.equals(target)) {
            FragmentNavigator.addFragment(this, new CameraFilterFragment(), extra, true);
        } else if (VideoThemeFragment.class.equals(target)) {
            // The counter reads as 0 when unset, so the first theme opening stores 1.
            int theme = settings.getInt("enter_theme_fragment", 0);
            settings.setInt("enter_theme_fragment", theme + 1);
            if (themeFragment.isAdded()) {
                FragmentNavigator.showFragment(this, themeFragment, extra);
            } else {
                FragmentNavigator.addFragment(this, themeFragment, extra, false);
            }
        } else if (OldFilterChooseFragment.class.equals(target)) {
            if (filterFragment.isAdded()) {
                FragmentNavigator.showFragment(this, filterFragment, extra);
            } else {
                FragmentNavigator.addFragment(this, filterFragment, extra, false);
            }
        }
    }
}
