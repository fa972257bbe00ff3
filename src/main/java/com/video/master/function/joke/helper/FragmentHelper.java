/*
 * Returns an activity's fragment of a given class, using the class name as its tag. A new instance
 * is added into the given container only when no fragment with that tag is found.
 */
package com.video.master.function.joke.helper;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class FragmentHelper {

    public static <T extends Fragment> T findOrAddFragment(AppCompatActivity activity, Class<T> cls, int frameLayout) {
        return findOrAddFragment(activity, cls, frameLayout, null);
    }

    public static <T extends Fragment> T findOrAddFragment(AppCompatActivity activity, Class<T> cls, int frameLayout, @Nullable Bundle args) {
        String tag = cls.getName();
        Fragment fragment;
        fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            // Fragment.instantiate needs a public no-argument constructor. Arguments are applied
            // only to a newly created fragment, so an existing one keeps its own.
            fragment = Fragment.instantiate(activity, cls.getName());
            if (args != null) {
                fragment.setArguments(args);
            }
            // The commit is scheduled rather than run at once, and it may go ahead after state has
            // been saved.
            activity.getSupportFragmentManager().beginTransaction().add(frameLayout, fragment, tag).commitAllowingStateLoss();
        }
        return (T) fragment;
    }

}
