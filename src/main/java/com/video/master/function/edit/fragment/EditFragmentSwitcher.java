/*
 * Keeps one ready-made instance of each of five edit panels and shows the requested one in the
 * host's container, adding it on first use and only re-showing it later. Navigation goes through
 * switchFragment, which matches the destination class against each panel type; the overridden
 * startFragment has an empty body. The getters return the same objects that switchFragment
 * displays.
 */
package com.video.master.function.edit.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.video.master.base.fragment.BaseFragment;
import com.video.master.base.fragment.FragmentHost;
import com.video.master.base.fragment.FragmentNavigator;
import com.video.master.function.edit.collage.VideoCollageEditFragment;
import com.video.master.function.edit.keytheme.theme.text.VideoEditTextFragment2;
import com.video.master.function.edit.magic.GifFragment;
import com.video.master.function.edit.sticker.fragment.VideoEmojiEditFragment;
import com.video.master.function.edit.sticker.fragment.VideoTextEditFragment;
import com.zalmevik.video.master.R;

public class EditFragmentSwitcher extends FragmentHost {

    /**
     * Created with the switcher and never reassigned, so each panel keeps its state between
     * switches and the getters never return null.
     */
    private VideoCollageEditFragment collageFragment = new VideoCollageEditFragment();

    private VideoEmojiEditFragment emojiFragment = new VideoEmojiEditFragment();

    private VideoTextEditFragment textFragment = new VideoTextEditFragment();

    private VideoEditTextFragment2 textFragment2 = new VideoEditTextFragment2();

    private GifFragment gifFragment = new GifFragment();

    public EditFragmentSwitcher(FragmentActivity context) {
        super(context);
    }

    public VideoCollageEditFragment getCollageFragment() {
        return collageFragment;
    }

    public VideoEmojiEditFragment getEmojiFragment() {
        return emojiFragment;
    }

    public GifFragment getGifFragment() {
        return gifFragment;
    }

    public VideoTextEditFragment getTextFragment() {
        return textFragment;
    }

    @Override
    protected void startFragment(BaseFragment current, Class<? extends BaseFragment> destType, Bundle request) {

    }

    /**
     * Returns true only for VideoEditVideoFragment, which it does not display. Every other type
     * returns false, whether it was shown or unmatched and ignored. For example, GifFragment.class
     * adds or shows gifFragment and then returns false.
     */
    public boolean switchFragment(BaseFragment current, Class<? extends BaseFragment> destType, Bundle request) {

        if (VideoEditVideoFragment.class.equals(destType)) {
            return true;
        }
        if (VideoCollageEditFragment.class.equals(destType)) {
            showOrAddFragment(collageFragment, request);
        } else if (VideoEmojiEditFragment.class.equals(destType)) {
            showOrAddFragment(emojiFragment, request);
        } else if (VideoTextEditFragment.class.equals(destType)) {
            showOrAddFragment(textFragment, request);
        } else if (VideoEditTextFragment2.class.equals(destType)) {
            showOrAddFragment(textFragment2, request);
        } else if (GifFragment.class.equals(destType)) {
            showOrAddFragment(gifFragment, request);
        }


        return false;
    }

    private void showOrAddFragment(BaseFragment fragment, Bundle request) {
        // The first request adds the fragment into container R.id.so, and later requests only show
        // it again, so the same instance is never added twice.
        if (fragment.isAdded()) {
            FragmentNavigator.showFragment(this, fragment, request);
        } else {
            FragmentNavigator.addFragment(this, fragment, request, R.id.so, false);
        }
    }
}
