/*
 * Builds a horizontally scrolling row of tabs: one header tab at view index 0, then one tab per
 * category, so category position p is child p + 1. configure must run before setCategories,
 * because each tab's width divides the usable screen width by either the visible-tab count or the
 * tab count. The selection is stored as a view index in selectedIndex. setSelectPosition recolours
 * every tab, hides the new badge on the chosen one and has StickerMaterialManager record that
 * category as clicked. A click on a category tab nudges the scroll, selects the tab and reports
 * its position to OnTabClickListener; a click on the header reports onHeaderClick.
 */
package com.video.master.function.edit.text.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.video.master.application.AppManager;
import com.video.master.function.edit.text.bean.TextStickerCategoryBean;
import com.video.master.function.materialstore.manager.StickerMaterialManager;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.util.ArrayList;

/**
 * 可横向滚动的分类标签栏
 **/
public class TabScrollerView extends FrameLayout {
    private Context context;
    private LayoutInflater inflater;

    private HorizontalScrollView scrollView;
    private LinearLayout tabContainer;

    private int tabWidth;
    private int selectedIndex = 0;

    private OnTabClickListener tabClickListener;

    /**
     * A fractional value, so that when tabs overflow a part of the next tab shows at the edge.
     */
    private float maxVisibleTabs = 6.5f;
    /**
     * The usable row width, set by configure as the screen width minus a dimension offset.
     */
    private int tabItemWidth;
    /**
     * Includes the header tab, since configure adds one to the category count.
     */
    private int tabCount;

    public TabScrollerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabScrollerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.jd, this, true);
        tabContainer = contentView.findViewById(R.id.aee);
        scrollView = contentView.findViewById(R.id.aei);
    }

    private void addNewTagTab() {
        final View tabView = inflater.inflate(R.layout.i8, null, false);
        ImageView image = tabView.findViewById(R.id.aeg);
        ImageView imgTag = tabView.findViewById(R.id.aeh);
        ImageView imgDownload = tabView.findViewById(R.id.arq);
        imgDownload.setVisibility(GONE);
        imgTag.setVisibility(GONE);
        image.setImageResource(R.drawable.a1u);
        // The header's new badge stays visible until the first click stores this preference flag
        // as true.
        if (!AppManager.getInstance().getPrefStore().getBoolean("key_click_collage_new_tag", false)) {
            tabView.findViewById(R.id.aeh).setVisibility(View.VISIBLE);
        }
        tabView.setOnClickListener(view -> {
            if (tabClickListener != null) {
                tabClickListener.onHeaderClick();
            }
            tabView.findViewById(R.id.aeh).setVisibility(View.GONE);
            AppManager.getInstance().getPrefStore().putBoolean("key_click_collage_new_tag", true);
        });

        // With 10 tabs, 6.5 visible and a 1300 px row, each tab is 200 px wide; with 4 tabs each
        // is 325 px. After configure with a non-negative count, tabCount is at least 1, so the
        // integer division is defined.
        if (tabCount > maxVisibleTabs) {
            tabWidth = (int) (tabItemWidth / maxVisibleTabs);
        } else {
            tabWidth = tabItemWidth / tabCount;
        }
        final ViewGroup.LayoutParams params
                = new ViewGroup.LayoutParams(tabWidth,
                ViewGroup.LayoutParams.MATCH_PARENT);

        tabContainer.addView(tabView, params);
    }

    // 第0个子View是头部标签，分类标签从1开始
    private int toViewIndex(int index) {
        return index + 1;
    }

    /**
     * x is the tab's left edge on screen. A tab at or beyond four tab widths scrolls the row one
     * tab to the right, and one at or before one tab width scrolls it one tab to the left, so the
     * tabs next to the clicked one come into view.
     */
    private void scrollByTab(int x) {
        if (x >= tabWidth * 4) {
            scrollView.scrollBy(tabWidth, 0);
        } else if (x <= tabWidth) {
            scrollView.scrollBy(-tabWidth, 0);
        }
    }

    public void addCategoryTab(final TextStickerCategoryBean category, final int position) {
        int insertPosition = toViewIndex(position);
        // init
        final View tabView = inflater.inflate(R.layout.i8, null, false);
        // The tab view's tag holds the category name, which getTabTag reads. The badge's tag holds
        // the category id, which getTabTagId, clearNewTag and setSelectPosition read.
        tabView.setTag(category.getName());
        ImageView image = tabView.findViewById(R.id.aeg);
        ImageView imgTag = tabView.findViewById(R.id.aeh);
        ImageView imgDownload = tabView.findViewById(R.id.arq);
        imgTag.setTag(category.getId());
        imgDownload.setVisibility(GONE);
        boolean isNeedShowNewIcon = false;
        DebugLog.warn("StickerCommonFragment", category.toString());
        // The badge is shown only for categories marked new that the manager has not yet recorded
        // as clicked.
        if (category.isNew()) {
            isNeedShowNewIcon = !StickerMaterialManager.getInstance().isStickerClicked(category.getId());
        }
        DebugLog.warn("StickerCommonFragment", "position = " + insertPosition + "，需要显示new icon ：" + isNeedShowNewIcon);
        // A non-zero local icon resource takes precedence over the icon URL. Both paths use the
        // same placeholder and skip Glide's transformations.
        if (category.getIconRes() != 0) {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.a3h);
            requestOptions.dontTransform();
            Glide.with(context.getApplicationContext()).load(category.getIconRes()).apply(requestOptions).into(image);
            if (isNeedShowNewIcon) {
                imgTag.setVisibility(View.VISIBLE);
            }
        } else {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.a3h);
            requestOptions.dontTransform();
            Glide.with(context.getApplicationContext()).load(category.getIconUrl()).apply(requestOptions).into(image);
            if (isNeedShowNewIcon) {
                imgTag.setVisibility(View.VISIBLE);
            }
        }

        // Same width rule as the header tab. Every tab added after configure gets the same width.
        if (tabCount > maxVisibleTabs) {
            tabWidth = (int) (tabItemWidth / maxVisibleTabs);
            DebugLog.warn("StickerCommonFragment", "当前贴图个数" + tabCount +
                    "大于服务器下发个数" + maxVisibleTabs + "，显示一行为" + maxVisibleTabs);
        } else {
            tabWidth = tabItemWidth / tabCount;
            DebugLog.warn("StickerCommonFragment", "当前贴图个数" + tabCount +
                    "小于服务器下发个数" + maxVisibleTabs + "，显示一行为" + tabCount);
        }
        final ViewGroup.LayoutParams params
                = new ViewGroup.LayoutParams(tabWidth,
                ViewGroup.LayoutParams.MATCH_PARENT);

        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                scrollByTab(location[0]);
                // position is the category position captured when the tab was added, not its view
                // index.
                setSelectPosition(position);
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(position);
                }
            }
        });
        tabContainer.addView(tabView, params);
    }

    public void setCategories(ArrayList<TextStickerCategoryBean> categories) {
        // Old tabs are removed first, so a second call rebuilds the row instead of appending to
        // it. A null or empty list leaves the row empty, with no header either.
        tabContainer.removeAllViews();
        if (categories == null || categories.size() <= 0) {
            return;
        }
        addNewTagTab();
        for (int i = 0; i < categories.size(); i++) {
            addCategoryTab(categories.get(i), i);
        }
        // Reapplies the stored selection; selectedIndex holds a view index, so it is converted
        // back to a category position first.
        setSelectPosition(getSelectPosition());
    }

    /**
     * Turns the stored view index back into a category position, clamped at 0 so that index 0 or 1
     * both map to the first category.
     */
    public int getSelectPosition() {
        return Math.max(selectedIndex - 1, 0);
    }

    public String getTabTagId(int position) {
        int tabIndex = toViewIndex(position);
        if (tabIndex > tabContainer.getChildCount()) {
            return "";
        }
        RelativeLayout selectedTab =
                (RelativeLayout) tabContainer.getChildAt(tabIndex);
        ImageView imgTag = selectedTab.findViewById(R.id.aeh);
        // The id tag is turned into its string form; a tab whose tag is null yields "null".
        return imgTag.getTag() + "";
    }

    public String getTabTag(int position) {
        int tabIndex = toViewIndex(position);
        if (tabIndex > tabContainer.getChildCount()) {
            return "";
        }

        RelativeLayout selectedTab =
                (RelativeLayout) tabContainer.getChildAt(tabIndex);
        return (String) selectedTab.getTag();
    }

    public void clearNewTag(int position) {
        int tabIndex = toViewIndex(position);
        if (tabIndex > tabContainer.getChildCount()) {
            return;
        }

        RelativeLayout selectedTab =
                (RelativeLayout) tabContainer.getChildAt(tabIndex);
        if (selectedTab != null) {
            ImageView imgTag = selectedTab.findViewById(R.id.aeh);
            imgTag.setVisibility(GONE);
            // The cast expects the id tag that addCategoryTab set, which must be a Long.
            StickerMaterialManager.getInstance().markStickerClicked((Long) imgTag.getTag());
        }
    }

    public void scrollToTab(int position) {
        int tabIndex = toViewIndex(position);
        // 滑动到可视区域
        if (tabContainer != null && tabContainer.getChildCount() >= tabIndex + 1
                && tabContainer.getChildAt(tabIndex) != null) {
            int nextX = (int) tabContainer.getChildAt(tabIndex).getX();
            // A child past index 0 that reports x of 0 is treated as not yet placed. Its x is then
            // estimated as index times tab width and the row jumps there without animation;
            // otherwise it scrolls smoothly. For example, view index 3 with 200 px tabs jumps to
            // 600.
            if (tabIndex != 0 && nextX == 0) {
                nextX = tabIndex * tabWidth;
                scrollView.scrollTo(nextX, 0);
            } else {
                scrollView.smoothScrollTo(nextX, 0);
            }
        } else {
            // Out-of-range positions leave both the scroll and the selection unchanged.
            return;
        }
        setSelectPosition(position);
    }

    public void configure(int count, float visibleTabs) {
        // The extra one counts the header tab.
        tabCount = count + 1;
        maxVisibleTabs = visibleTabs;
        int pageWidth = DensityUtils.getScreenWidth(context);
        tabItemWidth = pageWidth - DensityUtils.getDimensionPixelOffset(context, R.dimen.ox);
    }

    public void setOnTabClickerListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    public void setSelectPosition(int position) {
        int tabIndex = toViewIndex(position);
        if (tabIndex > tabContainer.getChildCount()) {
            return;
        }
        selectedIndex = tabIndex;
        // Loops over every child, including the header. For a non-negative position selectedIndex
        // is at least 1, so the header always gets the unselected colour.
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            RelativeLayout tab = (RelativeLayout) tabContainer.getChildAt(i);
            if (i == selectedIndex) {
                tab.setBackgroundColor(ContextCompat.getColor(context, R.color.kv));
                //隐藏tab上面new标记
                ImageView imgTag = tab.findViewById(R.id.aeh);
                imgTag.setVisibility(GONE);
                // Marking the category as clicked keeps its badge hidden when the tabs are later
                // rebuilt by addCategoryTab.
                StickerMaterialManager.getInstance().markStickerClicked((Long) imgTag.getTag());
            } else {
                tab.setBackgroundColor(ContextCompat.getColor(context, R.color.kw));
            }
        }
    }

    public interface OnTabClickListener {
        /**
         * 当点击某个Tab时执行的动作
         */
        void onTabClick(int position);

        /**
         * 当点击头部时执行的动作
         */
        void onHeaderClick();
    }
}
