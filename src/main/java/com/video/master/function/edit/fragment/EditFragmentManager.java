/*
 * Routes edit-screen panel requests, given as a fragment class, to one fragment instance per panel
 * that this host keeps for its whole life. showByClass picks the instance and shows it. The four
 * bottom panels in fragmentList go through showFragmentExclusive with id R.id.ta, and the other
 * three are then hidden in one transaction. Every other panel goes through showFragment with id
 * R.id.t_, with or without a back stack entry. Each path shows an instance that is already added
 * and adds it otherwise, so each instance is added once and reused after that. hideByClass covers
 * only the music-related panels, and the getters hand the same instances to callers.
 */
package com.video.master.function.edit.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.video.master.base.fragment.BaseFragment;
import com.video.master.base.fragment.FragmentHost;
import com.video.master.base.fragment.FragmentNavigator;
import com.video.master.function.edit.adjust.VideoEditAdjustFragment;
import com.video.master.function.edit.artfilter.ArtFilterEditFragment;
import com.video.master.function.edit.collage.VideoCollageTimePanelFragment;
import com.video.master.function.edit.duration.VideoEditDurationFragment;
import com.video.master.function.edit.filter.VideoEditFilterFragment;
import com.video.master.function.edit.fragment.bottom.VideoEditClipFragment;
import com.video.master.function.edit.fragment.bottom.VideoEditSpeedFragment;
import com.video.master.function.edit.fragment.bottom.VideoEditToolFragment;
import com.video.master.function.edit.glitch.ui.VideoEditGlitchFragment;
import com.video.master.function.edit.keytheme.EditThemeFragment;
import com.video.master.function.edit.keytheme.EditThemeToolFragment;
import com.video.master.function.edit.keytheme.theme.text.VideoEditTextFragment2;
import com.video.master.function.edit.keytheme.theme.text.VideoEditThemeTextEntryFragment;
import com.video.master.function.edit.magic.NewMagicViewFragment;
import com.video.master.function.edit.music.fragment.VideoEditMusicFragment;
import com.video.master.function.edit.music.fragment.VideoMusicAddFragment;
import com.video.master.function.edit.music.fragment.VideoMusicClipChooseFragment;
import com.video.master.function.edit.ratio.VideoRatioFragment;
import com.video.master.function.edit.sticker.fragment.VideoEditStickerFragment;
import com.video.master.function.edit.sticker.fragment.VideoStickerDetailFragment;
import com.video.master.function.edit.text.fragment.VideoEditTextFragment;
import com.video.master.function.edit.text.fragment.VideoTextDetailFragment;
import com.video.master.function.edit.trim.VideoEditTrimFragment;
import com.video.master.function.split.VideoEditSplitFragment;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.List;

public class EditFragmentManager extends FragmentHost {

    /**
     * Holds only the four panels registered in the constructor. hideOthers walks this list, so
     * panels outside it are not hidden by an exclusive show.
     */
    private List<BaseFragment> fragmentList = new ArrayList<>();

    private VideoEditMusicFragment musicFragment = new VideoEditMusicFragment();

    private VideoEditClipFragment clipFragment = new VideoEditClipFragment();

    private VideoEditToolFragment toolFragment = new VideoEditToolFragment();

    private EditThemeFragment themeFragment = new EditThemeFragment();

    private VideoMusicClipChooseFragment musicClipChooseFragment = new VideoMusicClipChooseFragment();


    private VideoMusicAddFragment musicAddFragment = new VideoMusicAddFragment();

    private VideoEditFilterFragment filterFragment = new VideoEditFilterFragment();

    private VideoRatioFragment ratioFragment = new VideoRatioFragment();

    private VideoEditStickerFragment stickerFragment = new VideoEditStickerFragment();

    private NewMagicViewFragment magicViewFragment = new NewMagicViewFragment();

    /**
     * Created lazily in getTextFragment. showByClass also goes through the getter, so the
     * instance exists before it is shown.
     */
    private VideoEditTextFragment textFragment;

    private VideoEditTrimFragment trimFragment = new VideoEditTrimFragment();

    private VideoEditSplitFragment splitFragment = new VideoEditSplitFragment();
    
    private VideoEditDurationFragment durationFragment = new VideoEditDurationFragment();

    private VideoStickerDetailFragment stickerDetailFragment = new VideoStickerDetailFragment();

    private VideoCollageTimePanelFragment collageTimePanelFragment = new VideoCollageTimePanelFragment();

    private VideoTextDetailFragment textDetailFragment = new VideoTextDetailFragment();

    private EditThemeToolFragment themeToolFragment = new EditThemeToolFragment();

    private VideoEditThemeHeadFragment themeHeadFragment = new VideoEditThemeHeadFragment();

    private VideoEditThemeEndFragment themeEndFragment = new VideoEditThemeEndFragment();

    private VideoEditAdjustFragment adjustFragment = new VideoEditAdjustFragment();

    private VideoEditGlitchFragment glitchFragment = new VideoEditGlitchFragment();

    private VideoEditSpeedFragment speedFragment = new VideoEditSpeedFragment();

    private ArtFilterEditFragment artFilterFragment = new ArtFilterEditFragment();

    private VideoEditThemeTextEntryFragment themeTextEntryFragment = new VideoEditThemeTextEntryFragment();

    private VideoEditTextFragment2 textFragment2 = new VideoEditTextFragment2();

    /**
     * When set, the next VideoMusicAddFragment request in showByClass goes through
     * FragmentNavigator.addFragmentKeepState instead of the show-or-add path. The flag is cleared
     * there, so it covers a single request.
     */
    private boolean musicAddPending = false;

    /**
     * Registers the music, tool, clip and theme panels as the exclusive group; hideOthers visits
     * them in this list order.
     */
    public EditFragmentManager(FragmentActivity activity){
        super(activity);
        fragmentList.add(musicFragment);
        fragmentList.add(toolFragment);
        fragmentList.add(clipFragment);
        fragmentList.add(themeFragment);

    }

    /**
     * Hides every added panel of fragmentList except the given one, in a single transaction. The
     * work is skipped when the activity is missing or destroyed. commitAllowingStateLoss lets the
     * commit go through after the activity has saved its state instead of throwing. Panels not yet
     * added are left out of the transaction.
     */
    private void hideOthers(BaseFragment fragment){
        final FragmentManager fragmentManager = getFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (transaction != null && activity != null && !activity.isDestroyed()){
            for(BaseFragment f : fragmentList){
                if(fragment != f && f.isAdded()){
                    transaction.hide(f);
                }
            }
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void startFragment(BaseFragment fragment, Class<? extends BaseFragment> clazz, Bundle bundle) {

    }

    /**
     * Shows an already added fragment, or adds it with id R.id.t_ otherwise. addStack only matters
     * on that first add, because later calls for the same instance take the show branch. The
     * method is synchronized on this manager, so the added check and the show or add of one call
     * do not interleave with another call.
     */
    private synchronized void showFragment(BaseFragment fragment, Bundle bundle, boolean addStack){
        if(fragment.isAdded()){
            FragmentNavigator.showFragment(this, fragment, bundle);
        } else {
            FragmentNavigator.addFragment(this, fragment, bundle, R.id.t_, addStack);
        }
    }

    /**
     * Works like showFragment but uses id R.id.ta, never adds a back stack entry, and then hides
     * the other exclusive panels. Example: a tool panel request shows or adds toolFragment, then
     * hideOthers hides musicFragment, clipFragment and themeFragment, each only if it is added.
     */
    private synchronized void showFragmentExclusive(BaseFragment fragment, Bundle bundle){
        if(fragment.isAdded()){
            FragmentNavigator.showFragment(this, fragment, bundle);
        } else {
            FragmentNavigator.addFragment(this, fragment, bundle, R.id.ta, false);
        }
        hideOthers(fragment);
    }

    public VideoStickerDetailFragment getStickerDetailFragment() {
        return stickerDetailFragment;
    }

    public VideoTextDetailFragment getTextDetailFragment() {
        return textDetailFragment;
    }

    public VideoEditGlitchFragment getGlitchFragment() {
        return glitchFragment;
    }

    public VideoEditThemeTextEntryFragment getThemeTextEntryFragment() {
        return themeTextEntryFragment;
    }

    public VideoMusicClipChooseFragment getMusicClipChooseFragment() {
        return musicClipChooseFragment;
    }

    /**
     * Hides the panel for the given class. It returns true only for VideoEditMusicFragment.
     * VideoMusicClipChooseFragment and VideoMusicAddFragment are hidden but still return false,
     * and any other class is left alone and returns false. So the result marks the music panel
     * case, not whether something was hidden.
     */
    public boolean hideByClass(Class<? extends BaseFragment> clazz){
        if(clazz.equals(VideoEditMusicFragment.class)){
            FragmentNavigator.hideFragment(this, musicFragment);
            return true;
        }
        if(clazz.equals(VideoMusicClipChooseFragment.class)){
            FragmentNavigator.hideFragment(this, musicClipChooseFragment);
        } else if(clazz.equals(VideoMusicAddFragment.class)){
            FragmentNavigator.hideFragment(this, musicAddFragment);
        }
        return false;
    }

    /**
     * Maps a panel class to its instance and shows it. Returns true when the class is recognised;
     * otherwise it shows nothing and returns false, so the caller can handle the request itself.
     * Example: the first VideoEditFilterFragment request adds filterFragment with id R.id.t_ and a
     * back stack entry, and later requests show the same instance with the new bundle.
     */
    public boolean showByClass(BaseFragment currentFragment, Class<? extends BaseFragment> clazz, Bundle bundle){
        if(VideoEditMusicFragment.class.equals(clazz)){
            // The four bottom panels replace one another instead of stacking.
            showFragmentExclusive(musicFragment, bundle);
        } else if(EditThemeFragment.class.equals(clazz)){
            showFragmentExclusive(themeFragment, bundle);
        } else if(VideoEditToolFragment.class.equals(clazz)){
            showFragmentExclusive(toolFragment, bundle);
        } else if(VideoEditClipFragment.class.equals(clazz)){
            showFragmentExclusive(clipFragment, bundle);
        } else if(VideoEditFilterFragment.class.equals(clazz)){
            // For the panels below, true as addStack gives the first add a back stack entry that
            // back navigation can pop; false leaves it out.
            showFragment(filterFragment, bundle, true);
        } else if(VideoRatioFragment.class.equals(clazz)){
            showFragment(ratioFragment, bundle, true);
        } else if(VideoEditStickerFragment.class.equals(clazz)){
            showFragment(stickerFragment, bundle, false);
        } else if(VideoEditTextFragment.class.equals(clazz)){
            showFragment(getTextFragment(), bundle, false);
        } else if(NewMagicViewFragment.class.equals(clazz)){
            showFragment(magicViewFragment, bundle, false);
        } else if(VideoEditTrimFragment.class.equals(clazz)){
            showFragment(trimFragment, bundle, true);
        } else if(VideoEditDurationFragment.class.equals(clazz)) {
            showFragment(durationFragment, bundle, true);
        } else if(VideoStickerDetailFragment.class.equals(clazz)){
            showFragment(stickerDetailFragment, bundle, true);
        }  else if(VideoCollageTimePanelFragment.class.equals(clazz)){
            showFragment(collageTimePanelFragment, bundle, true);
        } else if(VideoTextDetailFragment.class.equals(clazz)){
            showFragment(textDetailFragment, bundle, true);
        } else if(VideoMusicClipChooseFragment.class.equals(clazz)){
            showFragment(musicClipChooseFragment, bundle, false);
        } else if (VideoMusicAddFragment.class.equals(clazz)){
            if (musicAddPending) {
                musicAddPending = false;
                FragmentNavigator.addFragmentKeepState(this, musicAddFragment, bundle, R.id.t_, false);
            } else {
                showFragment(musicAddFragment, bundle, false);
            }
        } else if (EditThemeToolFragment.class.equals(clazz)) {
            showFragment(themeToolFragment, bundle, true);
        } else if (VideoEditThemeHeadFragment.class.equals(clazz)) {
            showFragment(themeHeadFragment, bundle, true);
        } else if (VideoEditThemeEndFragment.class.equals(clazz)) {
            showFragment(themeEndFragment, bundle, true);
        } else if (VideoEditAdjustFragment.class.equals(clazz)) {
            showFragment(adjustFragment, bundle, false);
        } else if (VideoEditGlitchFragment.class.equals(clazz)) {
            showFragment(glitchFragment, bundle, false);
        } else if (VideoEditSplitFragment.class.equals(clazz)) {
            showFragment(splitFragment, bundle, true);
        } else if (VideoEditThemeTextEntryFragment.class.equals(clazz)) {
            showFragment(themeTextEntryFragment, bundle,true);
        } else if (VideoEditTextFragment2.class.equals(clazz)) {
            showFragment(textFragment2, bundle, true);
        } else if (VideoEditSpeedFragment.class.equals(clazz)) {
            showFragment(speedFragment, bundle, true);
        } else if(ArtFilterEditFragment.class.equals(clazz)) {
            showFragment(artFilterFragment, bundle, true);
        } else {
            return false;
        }
        return true;
    }


    public VideoEditAdjustFragment getAdjustFragment() {
        return adjustFragment;
    }

    /**
     * Returns toolFragment, the same instance that showByClass shows for VideoEditToolFragment.
     */
    public VideoEditToolFragment getToolPanel() {
        return toolFragment;
    }

    public VideoEditClipFragment getClipFragment() {
        return clipFragment;
    }

    public VideoCollageTimePanelFragment getCollageTimePanelFragment() {
        return collageTimePanelFragment;
    }

    public VideoEditStickerFragment getStickerFragment() {
        return stickerFragment;
    }


    public VideoEditTextFragment2 getTextFragment2(){
        return textFragment2;
    }

    public VideoEditTextFragment getTextFragment() {
        if (textFragment == null) {
            textFragment = new VideoEditTextFragment();
        }
        return textFragment;
    }

    public NewMagicViewFragment getMagicViewFragment() {
        return magicViewFragment;
    }
}
