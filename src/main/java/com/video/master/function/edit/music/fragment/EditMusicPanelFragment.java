/*
 * Inflates the music panel layout and picks this fragment's transition animation from four loaded
 * animations: a normal or a reverse variant for entering and for leaving. The
 * backAnimationRequested flag picks the reverse variants; entering clears the flag, so it affects
 * one entry, while leaving keeps it set.
 */
package com.video.master.function.edit.music.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;

import com.video.master.base.fragment.BaseFragment;
import com.zalmevik.video.master.R;

public class EditMusicPanelFragment extends BaseFragment {
    private View rootView;
    private boolean backAnimationRequested;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.k1, container, false);
        return rootView;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // All four animations are loaded on every call, though only one is returned.
        Animation openAnim = AnimationUtils.loadAnimation(getContext(), R.anim.p);
        Animation closeAnim = AnimationUtils.loadAnimation(getContext(), R.anim.q);
        Animation reverseOpenAnim = AnimationUtils.loadAnimation(getContext(), R.anim.r);
        Animation reverseCloseAnim = AnimationUtils.loadAnimation(getContext(), R.anim.s);
        if (enter) {
            if (backAnimationRequested) {
                backAnimationRequested = false;
                return reverseOpenAnim;
            }
            return openAnim;
        }
        // The flag is not cleared here, so it stays set for the next entering transition.
        if (backAnimationRequested) {
            return reverseCloseAnim;
        }
        return closeAnim;
    }
}
