/*
 * Runs the sticker picker panel of the video editor, with a tab strip and a ViewPager whose pages
 * are StickerCommonFragment instances, one per category, kept index-aligned in categories and
 * stickerFragments. buildBuiltinCategories splits a flat bean list into three fixed categories,
 * and setCategories merges a server list around them, reusing built-in pages for ids 31905, 31901
 * and 31902 and creating empty pages for the rest. A pending category id, taken from
 * prepareStickerId, the launch bundle or the first category id not yet stored in preferences,
 * decides which tab opens. Page changes and hide/show post FragmentHolder events, and enter/exit
 * posts BooleanHolder. Confirm and back hide the panel and open either the sticker detail fragment
 * or restore the player.
 */
package com.video.master.function.edit.sticker.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.cs.bd.commerce.util.DrawUtils;
import com.video.master.application.AppManager;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WorkerThreads;
import com.video.master.application.WowApplication;
import com.video.master.base.fragment.BaseFragment;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.FunctionUsingManager;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.collage.CollageManager;
import com.video.master.function.edit.collage.VideoCollageEditFragment;
import com.video.master.function.edit.collage.VideoCollageTimePanelFragment;
import com.video.master.function.edit.collage.CollageHelper.CollageBeansEvent;
import com.video.master.function.edit.events.BooleanHolder;
import com.video.master.function.edit.events.FragmentHolder;
import com.video.master.function.edit.fragment.EditFragmentSwitcher;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.fragment.center.VideoEditPlayerFragment;
import com.video.master.function.edit.text.adapter.TextChooseFragmentPagerAdapter;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.edit.text.bean.TextStickerCategoryBean;
import com.video.master.function.edit.text.view.LoadingOverlay;
import com.video.master.function.edit.text.view.TabScrollerView;
import com.video.master.function.edit.sticker.TextStickerManager;
import com.video.master.function.edit.sticker.TextTimeManager;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.utils.ClickFilter;
import com.video.master.utils.ListUtils;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 叠加贴纸页面
 */
public class VideoEditStickerFragment extends VideoEditBaseFragment implements View.OnClickListener {

    private TabScrollerView tabScroller;
    private ViewPager viewPager;
    private View actionButton;
    private View rootView;
    private TextChooseFragmentPagerAdapter pagerAdapter;
    /**
     * Set when a tab click drives the pager, so the next onPageSelected does not scroll the tab
     * strip a second time; that callback clears it again.
     */
    private boolean skipPageSync = false;
    private VideoEditActivity activity;

    /**
     * Category id to select once tabs exist; 0 means none. The posted runnable in initPagerAdapter
     * reads it when it runs, and the refresh posted by setCategories consumes it and resets it to
     * 0.
     */
    private long pendingStickerId;

    private PopupWindow tipPopup;
    private ClickFilter clickFilter;
    /**
     * Becomes true once setCategories gets a non-empty list; after that buildBuiltinCategories
     * decorates the manager's filtered categories instead of creating its own three.
     */
    private boolean categoriesLoaded = false;
    /**
     * Last selected page index, used to clear its new badge on the next selection and to pick the
     * fragment announced by onHiddenChanged.
     */
    private int currentPage;

    /**
     * Parallel to categories: page i shows category i, so both lists must always be changed
     * together at the same index.
     */
    private ArrayList<BaseFragment> stickerFragments = new ArrayList<>();
    private ArrayList<BaseFragment> extraFragments = new ArrayList<>();

    private ArrayList<TextStickerCategoryBean> categories = new ArrayList<>();
    /**
     * Filled by setCategories with server-only categories and their pages, appended on every call;
     * findFirstNewStickerId scans this list.
     */
    private ArrayList<TextStickerCategoryBean> extraCategories = new ArrayList<>();//过滤掉内置的<服务器下发的>

    /**
     * Needs the views bound in onCreateView, so it runs after initPagerAdapter there.
     */
    private void setupListeners() {
        actionButton.setOnClickListener(this);
        tabScroller.setOnTabClickerListener(new TabScrollerView.OnTabClickListener() {
            @Override
            public void onHeaderClick() {
                // Returns early when no fragment switcher is available.
                if (getEditStateHolder() == null) {
                    return;
                }
                // With collage items present the header ends the emoji and text edits, clears all
                // selections, leaves the collage layer editable and opens the collage time panel;
                // with none it starts the video list for result under request code 168.
                if (getEditStateHolder().getCollageFragment().getStickerCount2() > 0) {
                    EditFragmentSwitcher mEditFragmentSwitcher = getEditStateHolder();
                    mEditFragmentSwitcher.getEmojiFragment().clearSelection();
                    mEditFragmentSwitcher.getTextFragment().exitEditing();
                    mEditFragmentSwitcher.getCollageFragment().clearSelection();
                    mEditFragmentSwitcher.getCollageFragment().setAllEditEnd(false);
                    mEditFragmentSwitcher.getEmojiFragment().setAllEditEnd(true);
                    mEditFragmentSwitcher.getTextFragment().setEditEnd(true);
                    getProgressFragment().applyLayoutMode(true);
                    activity.startFragment(VideoCollageTimePanelFragment.class, null);
                } else {
                    Intent intent = VideoListFragmentActivity.newIntent(getEditActivity());
                    intent.putExtra("go_through_entrance", 14);
                    startActivityForResult(intent, 168);
                }
            }

            @Override
            public void onTabClick(int position) {
                // The tab strip already moved itself, so onPageSelected must skip scrollToTab this
                // one time.
                skipPageSync = true;
                viewPager.setCurrentItem(position);
                final String categoryNameId = tabScroller.getTabTagId(position);
                final String categoryName = tabScroller.getTabTag(position);
                EditEventReporter.reportStickerSortClick(categoryNameId, categoryName);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe moves the tab strip to follow the pager; a tab click only consumes the
                // flag.
                if (!skipPageSync) tabScroller.scrollToTab(position);
                else skipPageSync = false;
                // Both the page being left and the page entered lose their new badge.
                tabScroller.clearNewTag(currentPage);
                tabScroller.clearNewTag(position);
                currentPage = position;

                // The selected page is announced over EventBus; a null lookup posts nothing.
                final BaseFragment fragment = ListUtils.getOrNull(pagerAdapter.getFragments(), position);
                if (fragment != null) {
                    EventBusHelper.post(new FragmentHolder(fragment));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void showCollageTimePanel() {
        // Only opens the panel when it is not already visible, hiding this fragment first so the
        // two do not overlap.
        if (!getEditController().getCollageTimePanelFragment().isVisible()) {
            getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
            activity.startFragment(VideoCollageTimePanelFragment.class, null);
            DebugLog.verbose("Collage", "打开叠图时间管理面版");
        } else {
            DebugLog.verbose("Collage", "当前已显示叠图时间管理面版");
        }
    }

    public void setRemoveLimitTipVisible(boolean visible) {
        // Does nothing until setupRemoveLimitTip has built the popup, which needs a context in
        // onViewCreated; repeated show or hide calls are ignored by the isShowing checks.
        if (tipPopup == null) {
            return;
        }
        if (visible) {
            if (!tipPopup.isShowing()) {
                tipPopup.showAtLocation(rootView, Gravity.TOP, 0, 0);
            }
        } else if (tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
    }

    /**
     * Stores the id as pending whatever the outcome, then looks for its category among the
     * manager's filtered categories; on a miss it asks the manager to select it and looks once
     * more. Returns true only when the second or first lookup found a category.
     */
    public boolean prepareStickerId(long stickerId) {
        pendingStickerId = stickerId;
        TextStickerCategoryBean selectedCategory = TextStickerManager.getInstance().findFilteredCategory(stickerId);
        if (selectedCategory == null) {
            //找不到时，再查找一次
            if (TextStickerManager.getInstance().selectCategory(stickerId)) {
                selectedCategory = TextStickerManager.getInstance().findFilteredCategory(stickerId);
            }
        }
        return selectedCategory != null ? true : false;
    }

    @Override
    protected boolean handleBackPressed() {
        // While visible, back is consumed: the panel hides, then with emoji stickers on the video
        // the detail fragment opens, otherwise the top fragment, thumbnails and play controls come
        // back and emoji editing ends. When hidden, handling falls through to the base class.
        if (isVisible()) {
            getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
            if(getEditStateHolder().getEmojiFragment().getStickerCount()!= 0)
            {
                activity.startFragment(VideoStickerDetailFragment.class, null);
                getProgressFragment().applyLayoutMode(true);
            }else {
                getProgressFragment().applyLayoutMode(true);
                getProgressFragment().setThumbVisible(true);
                getFragmentManager().beginTransaction().show(getTopFragment()).commitAllowingStateLoss();
                getPlayerFragment().setPlayControlsVisible(true);
                getEditStateHolder().getEmojiFragment().setAllEditEnd(true);
                getEditStateHolder().getEmojiFragment().clearSelection();
            }
            return true;
        }
        return super.handleBackPressed();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // For entrance "12" the launch bundle's material id becomes the pending id unless it is
        // flagged as magic; it is set after onCreateView, so it only affects the posted tab
        // runnable if that runnable has not run yet.
        if ("12".equals(getEditActivity().getEntrance())) {
            Bundle bundle = getEditActivity().getIntent().getBundleExtra("extra_bundle");
            long id = bundle.getLong("material_id");
            boolean isMagic = bundle.getBoolean("is_magic", false);
            if (!isMagic) {
                prepareStickerId(id);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Drops clicks the filter treats as too fast, then ignores clicks once the activity is
        // gone.
        if (clickFilter.isFastClick(v)) return;
        if (activity == null || activity.isDestroyed())
            return;
        // Confirm behaves like back, except that it reports events and does not end emoji editing
        // or clear its selection.
        if (v.equals(actionButton)) {
            getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
            EditEventReporter.reportStickerAddConfirmed();
            if(getEditStateHolder().getEmojiFragment().getStickerCount()!= 0)
            {
                EditEventReporter.reportStickerEdit("2");
                activity.startFragment(VideoStickerDetailFragment.class, null);
                getProgressFragment().applyLayoutMode(true);
            }else {
                getProgressFragment().applyLayoutMode(true);
                getProgressFragment().setThumbVisible(true);
                getFragmentManager().beginTransaction().show(getTopFragment()).commitAllowingStateLoss();
                getPlayerFragment().setPlayControlsVisible(true);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans onCreate to onDestroy, so events are still received while the
        // fragment is hidden.
        EventBusHelper.register(this);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Entering enables emoji editing, pauses playback, hides play controls and posts true;
        // exiting posts false and plays the custom exit animation.
        if (enter) {
            getEditStateHolder().getEmojiFragment().setAllEditEnd(false);
            getPlayerFragment().pausePlayback();
            getPlayerFragment().setPlayControlsVisible(false);
            EventBusHelper.post(new BooleanHolder(true));
            return super.onCreateAnimation(transit, enter, nextAnim);
        } else {
            EventBusHelper.post(new BooleanHolder(false));
            return AnimationUtils.loadAnimation(getActivity(), R.anim.am);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views must be bound before initPagerAdapter and setupListeners, which both use them.
        rootView = inflater.inflate(R.layout.k5, container, false);
        tabScroller = rootView.findViewById(R.id.o3);
        viewPager = rootView.findViewById(R.id.o5);
        actionButton = rootView.findViewById(R.id.o2);
        initPagerAdapter();
        setupListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing announces the current page's fragment; hiding posts a holder with null.
        final BaseFragment fragment = hidden ? null : ListUtils.getOrNull(pagerAdapter.getFragments(), currentPage);
        EventBusHelper.post(new FragmentHolder(fragment));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so sticker usage is only tracked while the fragment is resumed.
        FunctionUsingManager.getInstance().stopTracking(FunctionUsingManager.FunctionType.STICKER);
    }

    @Override
    public void onResume() {
        super.onResume();
        FunctionUsingManager.getInstance().startTracking(FunctionUsingManager.FunctionType.STICKER);
    }

    /**
     * Priority 1000 makes EventBus deliver this before lower-priority main-thread subscribers of
     * the same event.
     */
    @Subscribe(priority = 1000, threadMode = ThreadMode.MAIN)
    public void onUserSelectPhotoForCollage(CollageBeansEvent event) {
        DebugLog.verbose("Collage", "收到用户选择图片事件，开始贴图");
        EditFragmentSwitcher mEditFragmentSwitcher = getEditStateHolder();
        VideoEditPlayerFragment mVideoEditPlayerFragment = getPlayerFragment();
        // Skips the event if the switcher or player is missing or the fragment is detached.
        if (mEditFragmentSwitcher == null || mVideoEditPlayerFragment == null || isDetached())
            return;
        // The same edit-mode reset as the header click, done before collage pages are added.
        mEditFragmentSwitcher.getEmojiFragment().clearSelection();
        mEditFragmentSwitcher.getTextFragment().exitEditing();
        mEditFragmentSwitcher.getCollageFragment().clearSelection();
        mEditFragmentSwitcher.getCollageFragment().setAllEditEnd(false);
        mEditFragmentSwitcher.getEmojiFragment().setAllEditEnd(true);
        mEditFragmentSwitcher.getTextFragment().setEditEnd(true);
        // Each selected bean gets its own collage edit fragment and a range starting at the
        // current player time, with the default range reset to the full trimmed length first.
        for (TextBean bean : event.beans) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("EXTRA_TEXT_BEAN", bean);
            startFragment(VideoCollageEditFragment.class, bundle);
            CollageManager.getInstance().setDefaultRange(0, getPlayerFragment().sumTrimmedDurations());
            CollageManager.getInstance().addRange(mVideoEditPlayerFragment.getPlayerTimeMs(), bean);
        }
        // The time panel opens once, after all beans are added.
        showCollageTimePanel();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRemoveLimitTip();
    }

    private void setupRemoveLimitTip() {
        if (getContext() == null) {
            return;
        }
        // Inflated without a parent because the view becomes the popup's content, not part of this
        // layout.
        View removeAdPopup = LayoutInflater.from(getContext()).inflate(R.layout.k9, null);
        TextView removeAdTipTitle = removeAdPopup.findViewById(R.id.ali);

        String packageName = getContext().getString(R.string.subscribe_remove_limit);
        String keywords = getContext().getString(R.string.remove_limit_for_free);
        // The greedy first group makes group 2 the last occurrence of the keyword; for text "Go
        // Pro today" and keyword "Pro", group 2 spans 3 to 6 and only "Pro" turns bold. Without a
        // match the text is shown plain.
        Matcher matcher = Pattern.compile("(.*)(" + keywords + ")(.*)").matcher(packageName);

        if (matcher.matches()) {
            int start = matcher.start(2);
            int end = matcher.end(2);
            SpannableString spannableString = new SpannableString(packageName);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            removeAdTipTitle.setText(spannableString);
        } else {
            removeAdTipTitle.setText(packageName);
        }

        // Width -1 is MATCH_PARENT; the height is 70dp converted to pixels.
        tipPopup = new PopupWindow(removeAdPopup, -1, DrawUtils.dip2px(70));
        tipPopup.setAnimationStyle(R.style.rx);
        // An empty listener consumes taps on the popup so they do not fall through.
        removeAdPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拦截点击，不做处理
            }
        });
    }

    public void initPagerAdapter() {
        // Text and collage default ranges cover the whole trimmed duration, from 0 to the sum of
        // trimmed clip lengths.
        TextTimeManager.getInstance().setDefaultRange(0, getPlayerFragment().sumTrimmedDurations());
        CollageManager.getInstance().setDefaultRange(0, getPlayerFragment().sumTrimmedDurations());
        // The adapter holds the stickerFragments list, which later calls mutate and re-push
        // through setFragments.
        pagerAdapter = new TextChooseFragmentPagerAdapter(getContext(), getFragmentManager(), stickerFragments);
        viewPager.setAdapter(pagerAdapter);
        // Posting defers tab setup until the strip has been laid out, and the runnable uses
        // whatever categories holds at that point.
        tabScroller.post(new Runnable() {
            @Override
            public void run() {
                tabScroller.configure(categories.size(), 6.5f);
                tabScroller.setCategories(categories);
                // Linear search for the pending id; a miss leaves position equal to the size and
                // falls back to 0. With ids [31905, 31901, 31902] and pending 31902, position is
                // 2; pending 5 gives 3, then 0.
                if (pendingStickerId != 0) {
                    int position = 0;
                    for (TextStickerCategoryBean category : categories) {
                        if (category.getId() != pendingStickerId) {
                            position++;
                        } else break;
                    }
                    position = position == categories.size() ? 0 : position;
                    currentPage = position;
                    DebugLog.warn("VideoEditStickerFragment", "服务器下发的新贴图id：" + pendingStickerId + ",默认选中第：" + position + "个TAB");
                    DebugLog.warn("StickerCommonFragment", "服务器下发的新贴图id：" + pendingStickerId + ",默认选中第：" + position + "个TAB");
                    // Reattaching the adapter rebinds the pager before jumping to the page without
                    // smooth scrolling.
                    pagerAdapter.setFragments(stickerFragments);
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(position, false);
                    tabScroller.scrollToTab(position); // 更新tab选中状态
                }
                // Count minus one keeps every page alive once loaded; ViewPager raises values
                // below 1 to its default.
                viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
                // Marks every category shown here as seen, so findFirstNewStickerId skips them
                // later.
                saveEverStickerIds(categories);
            }
        });

        activity = (VideoEditActivity) getActivity();
        clickFilter = new ClickFilter();
        // The shared loading overlay is reset when it exists.
        if (LoadingOverlay.getInstance(WowApplication.getApp()) != null) {
            LoadingOverlay.getInstance(WowApplication.getApp()).reset();
        }
    }

    private void selectStickerById(long stickerId) {
        // Id 0 means nothing pending and is ignored.
        if (stickerId == 0) return;

        int categoryCount = categories.size();
        int index = 0;
        for (; index < categoryCount; index++) {
            TextStickerCategoryBean category = categories.get(index);
            if (category.getId() == stickerId) {
                break;
            }
        }
        // A found id selects its page and tab. Otherwise the category is looked up among all
        // categories, appended with a new page and the method recurses; the retry finds it at the
        // last index, so recursion stops there. An id unknown everywhere changes nothing.
        if (index < categoryCount) {
            viewPager.setCurrentItem(index);
            tabScroller.scrollToTab(index);
        } else {
            //异常情况，从全量找
            TextStickerCategoryBean stickerCategoryBean = TextStickerManager.getInstance().findCategoryInAll(stickerId);
            if (stickerCategoryBean != null) {
                StickerCommonFragment stickerCommonFragment = StickerCommonFragment.newInstance(stickerCategoryBean.getTextBeans(), stickerCategoryBean);
                categories.add(stickerCategoryBean);
                stickerFragments.add(stickerCommonFragment);
                refreshStickerTabs();
                selectStickerById(stickerId);
            }
        }
    }

    private void refreshStickerTabs() {
        // Tab strip and adapter are rebuilt from the same two lists, then the pager follows the
        // strip's selected position.
        tabScroller.configure(categories.size(), 6.5f);
        tabScroller.setCategories(categories);

        pagerAdapter.setFragments(stickerFragments);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        viewPager.setCurrentItem(tabScroller.getSelectPosition());
    }

    public void refreshTabSelection() {
        // Clears the new badge on the page currently shown.
        tabScroller.clearNewTag(viewPager.getCurrentItem());
    }

    public void setCategories(boolean fromHome, List<TextStickerCategoryBean> textStickerCategories, final ResultCallback callback) {
        // Null or empty input is ignored and leaves categoriesLoaded false.
        if (textStickerCategories == null || textStickerCategories.size() == 0)
            return;
        categoriesLoaded = true;
        //内置的分为：表情、社交、恶搞 固定三类
        ArrayList<TextStickerCategoryBean> privateCategories = new ArrayList<>();
        ArrayList<BaseFragment> privateFragments = new ArrayList<>();

        // Categories already present, the built-ins, are moved aside so the server order alone
        // decides the final order.
        if (!categories.isEmpty()) {
            DebugLog.verbose("VideoEditStickerFragment", "内置的数据先拿到,先暂时保存起来，等下进行匹配");
            privateCategories.addAll(categories);
            privateFragments.addAll(stickerFragments);
            categories.clear();
            stickerFragments.clear();
        }

        // Position counts every server entry, even a fixed id whose built-in is missing, so
        // insertCategory then appends. Example: server [31905, 777, 31901] with no built-ins gives
        // 31905 skipped, 777 appended at index 0, 31901 skipped.
        int position = 0;
        for (TextStickerCategoryBean category : textStickerCategories) {
            if (category.getId() == 31901L || category.getId() == 31905L || category.getId() == 31902L) {
                for (int i = 0; i < privateCategories.size(); i++) {
                    TextStickerCategoryBean bean = privateCategories.get(i);
                    if (null != bean && bean.getId() == category.getId()) {
                        bean.setDisplayed(true);
                        insertCategory(categories, position, bean);
                        // privateFragments index i matches privateCategories index i because both
                        // were copied from the parallel lists.
                        insertFragment(stickerFragments, position, (StickerCommonFragment) privateFragments.get(i));
                        break;
                    }
                }
            } else {
                // Other categories get a page with no beans yet and are also recorded as server
                // categories.
                category.setDisplayed(true);
                StickerCommonFragment stickerCommonFragment = StickerCommonFragment.newInstance(new ArrayList<TextBean>(), category);

                insertCategory(categories, position, category);
                insertFragment(stickerFragments, position, stickerCommonFragment);//服务器下发的贴纸

                extraCategories.add(category);
                extraFragments.add(stickerCommonFragment);
            }
            ++position;
        }
        privateCategories.clear();
        privateFragments.clear();

        // The refresh runs only when the view exists; it selects and then clears any pending id.
        if (tabScroller != null) {
            DebugLog.verbose("VideoEditStickerFragment", "最终显示的服务器下发的贴纸数： " + extraCategories.size());

            // 在UI线程刷新
            WorkerThreads.runOnMain(new Runnable() {
                @Override
                public void run() {
                    refreshStickerTabs();
                    if (pendingStickerId != 0) {
                        selectStickerById(pendingStickerId);
                        pendingStickerId = 0;
                    }
                }
            });
        }

        // With nothing pending, the first unseen server category becomes pending, and the callback
        // reports whether one was found; it is not called when an id was already pending.
        if (pendingStickerId == 0) {
            pendingStickerId = (int) findFirstNewStickerId(extraCategories);
            if (callback != null) {
                callback.onResult(pendingStickerId == 0 ? false : true);
            }
        }

        if (fromHome && pendingStickerId == 0) {
            DebugLog.warn("VideoEditStickerFragment", "从主页面跳转到贴图页面，默认选中第一个tab");
            pendingStickerId = 0;
        }
    }

    /**
     * Receives true when setCategories picked an unseen server category id.
     */
    public interface ResultCallback {
        void onResult(boolean success);
    }

    /**
     * Inserts at position when it lies within 0 to size, otherwise appends; for a list of 2 and
     * position 5 the value lands at index 2. A null list is ignored.
     */
    private void insertCategory(List<TextStickerCategoryBean> list, int position, TextStickerCategoryBean value) {
        if (list == null) return;
        if (position <= list.size()) {
            list.add(position, value);
        } else {
            list.add(value);
        }
    }

    /**
     * Same placement rule as insertCategory, for pages.
     */
    private void insertFragment(List<BaseFragment> list, int position, StickerCommonFragment value) {
        if (list == null) return;
        if (position <= list.size()) {
            list.add(position, value);
        } else {
            list.add(value);
        }
    }

    /**
     * Splits the flat list by index: 0 to 27 (28 beans) for thug_life, 28 to 251 (224) for emoji,
     * 252 to the end for social. The list needs at least 252 entries or get throws. Before server
     * data this builds the three categories in that order; afterwards it decorates the manager's
     * filtered entries with matching ids.
     */
    public void buildBuiltinCategories(List<TextBean> builtinTextBeans) {
        List<TextBean> thugLife = new ArrayList<>();
        for (int i = 0; i < 28; i++) {
            thugLife.add(builtinTextBeans.get(i));
        }
        List<TextBean> emojis = new ArrayList<>();
        for (int i = 28; i < 252; i++) {
            emojis.add(builtinTextBeans.get(i));
        }
        List<TextBean> social = new ArrayList<>();
        for (int i = 252; i < builtinTextBeans.size(); i++) {
            social.add(builtinTextBeans.get(i));
        }

        if (!categoriesLoaded) {
            TextStickerCategoryBean thugLifeCategoryBean = new TextStickerCategoryBean();
            thugLifeCategoryBean.setId(31905L);
            thugLifeCategoryBean.setIconRes(R.drawable.a3t);
            thugLifeCategoryBean.setName("thug_life");
            thugLifeCategoryBean.setColumnCount(4);
            thugLifeCategoryBean.setTextBeans(thugLife);
            thugLifeCategoryBean.init();

            TextStickerCategoryBean emojiCategoryBean = new TextStickerCategoryBean();
            emojiCategoryBean.setId(31901L);
            emojiCategoryBean.setIconRes(R.drawable.a29);
            emojiCategoryBean.setName("emoji");
            // Emoji pages use 7 columns, the other two use 4.
            emojiCategoryBean.setColumnCount(7);
            emojiCategoryBean.setTextBeans(emojis);
            emojiCategoryBean.init();

            TextStickerCategoryBean socialCategoryBean = new TextStickerCategoryBean();
            socialCategoryBean.setId(31902L);
            socialCategoryBean.setIconRes(R.drawable.a2o);
            socialCategoryBean.setName("social");
            socialCategoryBean.setColumnCount(4);
            socialCategoryBean.setTextBeans(social);
            socialCategoryBean.init();

            StickerCommonFragment thugLifeFragment = StickerCommonFragment.newInstance(thugLife, thugLifeCategoryBean);
            StickerCommonFragment emojiFragment = StickerCommonFragment.newInstance(emojis, emojiCategoryBean);
            StickerCommonFragment socialFragment = StickerCommonFragment.newInstance(social, socialCategoryBean);
            //内置放前3位
            categories.add(thugLifeCategoryBean);
            categories.add(emojiCategoryBean);
            categories.add(socialCategoryBean);
            stickerFragments.add(thugLifeFragment);
            stickerFragments.add(emojiFragment);
            stickerFragments.add(socialFragment);
        } else {
            // Position counts every filtered entry, so each built-in lands at its index in the
            // filtered list or is appended. With filtered [777, 31901] and an empty list, 31901
            // goes in at index 0.
            int position = 0;

            for (TextStickerCategoryBean filterCategory : TextStickerManager.getInstance().getFilteredCategories()) {
                if (filterCategory.getId() == 31905L) {
                    filterCategory.setDisplayed(true);
                    filterCategory.setIconRes(R.drawable.a3t);
                    filterCategory.setColumnCount(4);
                    filterCategory.setTextBeans(thugLife);
                    StickerCommonFragment thugLifeFragment = StickerCommonFragment.newInstance(thugLife, filterCategory);
                    insertCategory(categories, position, filterCategory);
                    insertFragment(stickerFragments, position, thugLifeFragment);
                } else if (filterCategory.getId() == 31902L) {
                    filterCategory.setDisplayed(true);
                    filterCategory.setIconRes(R.drawable.a2o);
                    filterCategory.setColumnCount(4);
                    filterCategory.setTextBeans(social);
                    StickerCommonFragment socialFragment = StickerCommonFragment.newInstance(social, filterCategory);
                    insertCategory(categories, position, filterCategory);
                    insertFragment(stickerFragments, position, socialFragment);
                } else if (filterCategory.getId() == 31901L) {
                    filterCategory.setDisplayed(true);
                    filterCategory.setIconRes(R.drawable.a29);
                    filterCategory.setColumnCount(7);
                    filterCategory.setTextBeans(emojis);
                    StickerCommonFragment emojiFragment = StickerCommonFragment.newInstance(emojis, filterCategory);
                    insertCategory(categories, position, filterCategory);
                    insertFragment(stickerFragments, position, emojiFragment);
                }
                ++position;
            }
        }
    }

    /**
     * Reads the '#'-joined id string and appends each id whose text does not yet occur in it. With
     * "31901#" and ids [31901, 777], the result is "31901#777#".
     */
    private void saveEverStickerIds(List<TextStickerCategoryBean> categories) {
        String split = "#";
        String everMaterialIds = AppManager.getInstance().getPrefStore().getString("ever_sticker_ids", "");
        StringBuilder stringBuilder = new StringBuilder(everMaterialIds);
        for (TextStickerCategoryBean textStickerCategoryBean : categories) {
            if (!everMaterialIds.contains(String.valueOf(textStickerCategoryBean.getId())))
                stringBuilder.append(String.valueOf(textStickerCategoryBean.getId())).append(split);
        }
        AppManager.getInstance().getPrefStore().putString("ever_sticker_ids", stringBuilder.toString());
    }

    /**
     * Returns the first id whose text does not occur in the stored string, or 0 when every id has
     * been seen or the list is empty.
     */
    private long findFirstNewStickerId(List<TextStickerCategoryBean> categories) {
        String everMaterialIds = AppManager.getInstance().getPrefStore().getString("ever_sticker_ids", "");
        for (TextStickerCategoryBean textStickerCategoryBean : categories)
            if (!everMaterialIds.contains(String.valueOf(textStickerCategoryBean.getId())))
                return (int) textStickerCategoryBean.getId();
        return 0L;
    }

}
