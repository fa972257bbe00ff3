/*
 * Pages a list of fragments in a ViewPager. The constructor copies the given list, and
 * setFragments rebuilds it from new StickerCommonFragment instances made from each given
 * fragment's text beans and group, then tells the pager to refresh. Fragments whose group is null
 * are dropped, and every element passed to setFragments must be a StickerCommonFragment, or the
 * cast throws ClassCastException.
 */
package com.video.master.function.edit.text.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.video.master.base.fragment.BaseFragment;
import com.video.master.function.edit.sticker.fragment.StickerCommonFragment;

import java.util.ArrayList;
import java.util.List;

public class TextChooseFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private List<BaseFragment> fragments = new ArrayList<>();

    public TextChooseFragmentPagerAdapter(Context mContext, FragmentManager fm, ArrayList<BaseFragment> fms) {
        super(fm);
        // The list is copied, so later changes to the caller's list do not reach the pager.
        fragments.clear();
        fragments.addAll(fms);
    }

    public List<BaseFragment> getFragments() {
        return fragments;
    }

    public void setFragments(ArrayList<BaseFragment> fms) {
        List<BaseFragment> tmp = new ArrayList<>();
        // A null or empty argument leaves the pager with no pages.
        if (null != fms && fms.size() != 0) {
            for (int i = 0; i < fms.size(); i++) {
                StickerCommonFragment oldFragment = (StickerCommonFragment) fms.get(i);
                if (oldFragment.getGroup() != null) {
                    // Fresh instances are created instead of reusing the old fragments.
                    StickerCommonFragment newFragment = StickerCommonFragment.newInstance(oldFragment.getTextBeans(), oldFragment.getGroup());
                    tmp.add(newFragment);
                }
            }
        }
        fragments.clear();
        fragments.addAll(tmp);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null != fragments ? fragments.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments.get(position) != null) {
            return fragments.get(position);
        } else {
            return null;
        }
    }
}
