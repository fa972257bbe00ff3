/*
 * Serves a fixed list of VideoListFragment pages with matching titles to a ViewPager and fans
 * calls out to every fragment, so one change from the host reaches all pages. setupPager wires the
 * pager to a TabLayout, records the selected page in currentPosition and sends a tracking event
 * per page. updateOtherFragments uses that stored position to skip the page on screen. Once tabs
 * exist, applyTabTypeface reaches into TabLayout's private fields by reflection to restyle the tab
 * text.
 */
package com.video.master.function.videolist.adapter;

import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.video.master.application.WowApplication;
import com.video.master.function.videolist.EventTracker;
import com.video.master.function.videolist.bean.VideoPhotoFolderBean;
import com.video.master.function.videolist.fragment.VideoListFragment;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.lang.reflect.Field;
import java.util.List;

public class VideoFragmentPagerAdapter extends FragmentPagerAdapter
{
    /**
     * The lists are kept as passed in, not copied. Page n pairs fragments.get(n) with
     * titles.get(n), so titles must be at least as long as fragments.
     */
    private List<VideoListFragment> fragments;
    private List<String> titles;
    private int fromSource;
    /**
     * Starts at 0 and changes only in onPageSelected.
     */
    private int currentPosition = 0;

    public int getCurrentPosition()
    {
        return currentPosition;
    }

    public VideoFragmentPagerAdapter(FragmentManager fm, List<VideoListFragment> fragments,
            List<String> titles, int fromSource)
    {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
        this.fromSource = fromSource;
    }

    public void reloadFragments(String str)
    {
        for (VideoListFragment item : fragments)
        {
            item.showEmptyView();
        }
    }

    public void clearFragmentSelection()
    {
        for (VideoListFragment item : fragments)
        {
            item.hideEmptyView();
        }
    }

    public void selectAllFragments()
    {
        for (VideoListFragment item : fragments)
        {
            item.notifyDataChanged();
        }
    }

    public void updateOtherFragments(String path, boolean isChecked, boolean isOptional)
    {
        for (VideoListFragment fragment : fragments)
        {
            // With isOptional, fragments whose getType() equals the current page index are
            // skipped, which relies on types being numbered like pages: on page 1, types 0 and 2
            // are updated and type 1 is not.
            if (isOptional)
            {
                if (fragment.getType() != currentPosition)
                {
                    fragment.updateSelection(path, isChecked);
                }
            } else
            {
                fragment.updateSelection(path, isChecked);
            }
        }
    }

    @Override
    public int getCount()
    {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position)
    {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return titles.get(position);
    }

    public void refreshFragmentData()
    {
        for (VideoListFragment fragment : fragments)
        {
            fragment.clearSelection();
        }
    }

    public void updateFragmentFilter(String filterType, boolean isPhoto)
    {
        for (VideoListFragment fragment : fragments)
        {
            fragment.updateSelection(filterType, isPhoto);
        }
    }

    public void setupPager(ViewPager viewPager, TabLayout tabLayout)
    {
        viewPager.setAdapter(this);
        // Two pages are kept on each side of the current one, so a pager of up to three pages
        // keeps all of them created while switching.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels)
            {
                DebugLog.verbose("VideoLIst", "onPageScrolled =" + position);
            }

            @Override
            public void onPageSelected(int position)
            {
                // Stored before tracking so that updateOtherFragments sees the new page right
                // away.
                currentPosition = position;
                DebugLog.verbose("VideoLIst", "onPageSelected =" + position);
                // Page 0 reports the all event, page 1 the video event and page 2 the photo event;
                // other indexes send nothing.
                if (position == 1)
                {
                    EventTracker.trackEvent("c000_edit_select_video", fromSource);
                } else if (position == 2)
                {
                    EventTracker.trackEvent("c000_edit_select_photo", fromSource);
                } else if (position == 0)
                {
                    EventTracker.trackEvent("c000_edit_select_all", fromSource);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        // Must follow setAdapter, since the tabs are built from the adapter's page titles, and the
        // typeface step needs those tabs to exist.
        tabLayout.setupWithViewPager(viewPager);
        applyTabTypeface(tabLayout);
    }

    public void setFragmentsSelectMode(boolean isSelecting)
    {
        for (VideoListFragment fragment : fragments)
        {
            fragment.showFooterHolder(isSelecting);
        }
    }

    public void setFolderForFragments(VideoPhotoFolderBean folderInfo)
    {
        if (!fragments.isEmpty())
        {
            for (VideoListFragment fragment : fragments)
            {
                fragment.setFolder(folderInfo);
            }
        }
    }

    private void applyTabTypeface(TabLayout tabLayout)
    {
        // getDeclaredField only sees fields declared on the exact runtime class, so mTabStrip is
        // found only when tabLayout is not a subclass.
        Class<? extends TabLayout> layoutCls = tabLayout.getClass();
        Field slidingTabField = null;

        try
        {
            slidingTabField = layoutCls.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }

        if (null != slidingTabField)
        {
            slidingTabField.setAccessible(true);
        }

        LinearLayout tabStrip = null;
        try
        {
            // If the field was not found, this call throws and the broad catch absorbs it, leaving
            // tabStrip null and the tabs unstyled.
            tabStrip = (LinearLayout) slidingTabField.get(tabLayout);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        if (null != tabStrip)
        {
            for (int i = 0; i < tabStrip.getChildCount(); i++)
            {
                LinearLayout tabItem = (LinearLayout) tabStrip.getChildAt(i);
                // Each tab view's padding is zeroed before its text is restyled.
                tabItem.setPadding(0, 0, 0, 0);
                tabItem.invalidate();
                TextView tabTitle = null;
                Class<? extends LinearLayout> tabItemCls = tabItem.getClass();

                Field textViewField = null;
                try
                {
                    // The same reflection pattern runs per tab: a missing mTextView field leaves
                    // that tab's text untouched while the loop moves on.
                    textViewField = tabItemCls.getDeclaredField("mTextView");
                } catch (NoSuchFieldException e)
                {
                    e.printStackTrace();
                }

                if (null != textViewField)
                {
                    textViewField.setAccessible(true);
                }

                try
                {
                    if (null != textViewField)
                    {
                        tabTitle = (TextView) textViewField.get(tabItem);
                    }
                } catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }

                if (null != tabTitle)
                {
                    // The font asset path comes from the font_current_style string, and a new
                    // Typeface is created for each tab.
                    tabTitle.setTypeface(Typeface.createFromAsset(WowApplication.getApp().getAssets(),
                            WowApplication.getApp()
                            .getResources()
                            .getString(R.string.font_current_style)));
                }
            }
        }
    }
}
