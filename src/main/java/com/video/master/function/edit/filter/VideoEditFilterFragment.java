/*
 * Lets the user pick a filter from a horizontal strip, preview it on the player, set its strength
 * with a seek bar, and leave with or without keeping it. The static filterType, read from the
 * "filter_type_tag" argument, switches almost every step between the regular filter path (1) and
 * the art filter path (2). A pick goes to the player fragment's filter controller, which applies
 * it, and the selection and intensity are kept in FilterManager. A scroll listener keeps the
 * category tabs in step with the strip. Pressing the cover image shows the unfiltered video until
 * release. onCreateView must read filterType before building the adapter and seek bar, and must
 * load the group counts before scroll handling uses them.
 */
package com.video.master.function.edit.filter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.filter.manager.FilterBean;
import app.filter.manager.FilterManager;

import com.cs.bd.commerce.util.DrawUtils;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WorkerThreads;
import com.video.master.application.WowApplication;
import com.video.master.base.adapter.BaseLinearLayoutManager;
import com.video.master.common.ui.dialog.ButtonDialog;
import com.video.master.common.ui.dialog.TipDialog;
import com.video.master.function.WowFunction;
import com.video.master.function.WowFunctionManager;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.FunctionUsingManager;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.fragment.center.VideoEditPlayerFragment;
import com.video.master.function.rate.RateUtils;
import com.video.master.function.shot.ShootStats;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements FilterItemListener, and initViews passes this fragment to the adapter, so item taps
 * can reach onFilterItemSelected.
 */
@SuppressLint("ClickableViewAccessibility")
public class VideoEditFilterFragment extends VideoEditBaseFragment implements View.OnClickListener,
    FilterItemListener {

    private View rootView;
    /**
     * 1 selects regular filters and 2 selects art filters. Because it is static, every instance
     * sees the value read by the last onCreateView, and that value stays when no arguments bundle
     * is given.
     */
    public static int filterType = 1;
    private TextView tabPeople;
    private TextView tabScenery;
    private TextView tabColor;
    private TextView tabMovie;
    private ImageView previewImage;
    private RecyclerView filterRecyclerView;
    private VideoEditFilterAdapter filterAdapter;
    private RelativeLayout seekBarContainer;
    private List<TextView> tabViews;
    private View confirmButton;
    private Context context;
    private LinearLayoutManager layoutManager;
    /**
     * 72dp in pixels. When the last visible item is the first item of a category, that category's
     * tab lights up only once at least this much of the item's width shows.
     */
    private int edgeThreshold;
    /**
     * Sizes of the filter groups, filled in initFilterCounts. Their running sums are used as the
     * list positions where tabs 1 to 3 begin, both when a tab is tapped and when the scroll
     * position is read.
     */
    private int firstGroupCount;
    private int secondGroupCount;
    private int fifthGroupCount;
    private int thirdGroupCount;
    private int fourthGroupCount;
    /**
     * The art filter index last passed to selectArtFilter. The preview touch listener reapplies it
     * on release. Regular filter picks don't change it.
     */
    private int currentFilterIndex = 0;

    /**
     * Last intensity set from the seek bar, in 0..1 for regular filters or in the filter's own
     * min..max range for art filters; reapplied to a regular filter when the preview is released.
     */
    private float intensity = 1f;
    /**
     * Event names for the tabs, in the same order as tabViews, so index i names tab i.
     */
    private String[] filterCategoryNames = {
        "people", "scenery", "movie", "color"
    };
    private SeekBar intensitySeekBar;
    private TextView progressText;
    private PopupWindow popupWindow;
    /**
     * setPopupVisible acts only while this is true. onCreate sets it to false.
     */
    private boolean popupEnabled;
    /**
     * Set when scrollToSelectedFilter had to jump with scrollToPosition. The next onScrolled call
     * then runs the centering smooth scroll, once the jumped-to items are laid out.
     */
    private boolean scrollPending;
    /**
     * Set when the target lay past the visible end. It makes onScrolled measure the item's left
     * edge instead of assuming the item sits at the start.
     */
    private boolean scrollToSelectedPending;
    private int selectedIndex;
    /**
     * (screen width - item width) / 2, the left edge at which one item is centered. For example,
     * 1080 - 200 gives 440.
     */
    private int centerOffset;
    /**
     * On press, shows the unfiltered video: art mode applies theme 0, and regular mode sets the
     * strength to 0 without changing the selected filter. On release, the selection is restored.
     * Returning true consumes DOWN, so this listener also receives UP.
     */
    private View.OnTouchListener previewTouchListener = (v, event) -> {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                previewImage.setImageResource(R.drawable.a1w);
                if (filterType == 2) {
                    VideoEditPlayerFragment playerFragment = getPlayerFragment();
                    if (playerFragment != null) {
                        playerFragment.getFilterController().tryApplyTheme(0);
                    }
                } else if (filterType == 1) {
                    // This also stores 0 as the selected filter's intensity. On release, the field
                    // intensity is written back in its place.
                    applyIntensity(0, false);
                }
                DebugLog.verbose("Filter", "Change Original Filter");
                break;
            case MotionEvent.ACTION_UP:
                previewImage.setImageResource(R.drawable.a1v);
                if (filterType == 2) {
                    VideoEditPlayerFragment playerFragment = getPlayerFragment();
                    if (playerFragment != null) {
                        playerFragment.getFilterController().tryApplyTheme(currentFilterIndex);
                    }
                }
                // Runs for both types, so art filters also get their own stored intensity back, not
                // only the art index.
                applyIntensity(filterType == 2 ? FilterManager.getSelectedArtFilter().getIntensity() : intensity, false);
                DebugLog.verbose("Filter", "Change Previous Filter");
                break;
            default:
                break;
        }
        return true;
    };
    /**
     * Runs any pending centering scroll once. It then picks the highlighted tab from the adapter
     * position of the last laid-out child.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (scrollPending) {
                scrollPending = false;
                // Used when the jump placed the item at the start (left 0). Scrolling by -440
                // moves it right to 440, the center.
                int scrollDistance = -centerOffset;
                if (scrollToSelectedPending) {
                    scrollToSelectedPending = false;
                    int visibleIndex = selectedIndex - layoutManager.findFirstVisibleItemPosition();
                    // If the item isn't among the laid-out children, the start-edge distance above
                    // is kept.
                    if (visibleIndex >= 0 && visibleIndex < filterRecyclerView.getChildCount()) {
                        View itemView = filterRecyclerView.getChildAt(visibleIndex);
                        int offset = itemView.getLeft();
                        // The item is moved from its measured left edge to centerOffset. With left
                        // 880 and centerOffset 440, this scrolls by +440.
                        scrollDistance = -(centerOffset - offset);
                    }
                }
                filterRecyclerView.smoothScrollBy(scrollDistance, 0);
            }
            View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
            if (lastChild == null) {
                return;
            }
            int lastPosition = recyclerView.getChildAdapterPosition(lastChild);
            Rect rect = new Rect();
            lastChild.getLocalVisibleRect(rect);
            // Tab 0 covers the first three groups, tab 1 the fourth, tab 2 the fifth, and tab 3
            // everything after. With counts 1, 10, 5, 8 and 6, position 16 is the first item of
            // tab 1. It lights tab 1 only if its visible right edge, in its own coordinates and so
            // its visible width, reaches edgeThreshold.
            if (lastPosition < firstGroupCount + secondGroupCount + thirdGroupCount) {
                highlightTab(0);
            } else if (lastPosition < firstGroupCount + secondGroupCount + thirdGroupCount + fourthGroupCount) {
                if (lastPosition == firstGroupCount + secondGroupCount + thirdGroupCount) {
                    if (rect.right >= edgeThreshold) {
                        highlightTab(1);
                    } else {
                        highlightTab(0);
                    }
                } else {
                    highlightTab(1);
                }
            } else if (lastPosition < firstGroupCount + secondGroupCount + thirdGroupCount + fourthGroupCount + fifthGroupCount) {
                if (lastPosition == firstGroupCount + secondGroupCount + thirdGroupCount + fourthGroupCount) {
                    if (rect.right >= edgeThreshold) {
                        highlightTab(2);
                    } else {
                        highlightTab(1);
                    }
                } else {
                    highlightTab(2);
                }
            } else {
                if (lastPosition == firstGroupCount + secondGroupCount + thirdGroupCount + fourthGroupCount + fifthGroupCount) {
                    if (rect.right >= edgeThreshold) {
                        highlightTab(3);
                    } else {
                        highlightTab(2);
                    }
                } else {
                    highlightTab(3);
                }
            }
        }
    };
    /**
     * Sends the on-screen back button through handleBackPressed, so it shows the same give-up
     * dialog as system back.
     */
    private View.OnClickListener backClickListener = v -> handleBackPressed();

    /**
     * Reports the selection being left, hides the cover image, stops autoplay, pops this fragment,
     * shows the top fragment and hides the popup. When this fragment isn't visible, the base class
     * handles it instead.
     */
    private boolean applyAndExit() {
        if (!isVisible()) {
            return super.handleBackPressed();
        }
        if (filterType == 1) {
            // The regular filter's intensity is sent as a truncated percent: 0.756 becomes 75.
            EditEventReporter.reportFilterLeft(FilterManager.getFilterName(FilterManager.getSelectedIndex()), (int) (100 * FilterManager.getSelectedFilter().getIntensity()), FilterManager.getSelectedFilter().getFilterType(), (int) FilterManager.getSelectedFilter().getFilterId());
        } else if (filterType == 2) {
            EditEventReporter.reportArtLeft(FilterManager.getArtFilterName(FilterManager.getSelectedArtIndex()), getIntensityPercent(), (int) FilterManager.getSelectedArtFilter().getFilterId());
        }
        if (previewImage != null) {
            previewImage.setVisibility(View.GONE);
        }
        getPlayerFragment().setPlayerAutoPlay(false);
        // popBackStack runs asynchronously. The show transaction uses commitAllowingStateLoss, so
        // it doesn't throw if the state was already saved.
        getFragmentManager().popBackStack();
        getFragmentManager()
            .beginTransaction()
            .show(getTopFragment())
            .commitAllowingStateLoss();
        setPopupVisible(false);
        return true;
    }

    private void readFilterTypeArgument() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key falls back to 1. With no bundle at all, the earlier static value
            // stays.
            filterType = bundle.getInt("filter_type_tag", 1);
        }
    }

    /**
     * Maps the selected art filter's intensity onto 0..100 within its min..max range. When min
     * equals max, the division gives NaN or infinity, and Math.round turns NaN into 0.
     */
    private int getIntensityPercent() {
        FilterBean selectedFilter = FilterManager.getSelectedArtFilter();
        float maxIntensity = selectedFilter.getMaxIntensity();
        float minIntensity = selectedFilter.minIntensity;
        float intensity = selectedFilter.getIntensity();
        // Posterize stores its intensity inverted within the range
        if (selectedFilter.getFunctionInfo() == WowFunction.ArtFilterPosterize) {
            intensity = minIntensity + maxIntensity - intensity;
        }
        // For example, with min 2, max 10 and a stored value of 4, Posterize turns 4 into 8,
        // giving (8 - 2) / 8 * 100 = 75. At the stored value max, Posterize shows 0%.
        return Math.round((intensity - minIntensity) / (maxIntensity - minIntensity) * 100);
    }

    private void initFilterCounts() {
        firstGroupCount = FilterManager.getUserFilters().size();
        secondGroupCount = FilterManager.getClassicFilters().size();
        thirdGroupCount = FilterManager.getCleanFilters().size();
        FilterManager.getColoredFilters().size();
        fourthGroupCount = FilterManager.getCinemaFilters().size();
        fifthGroupCount = FilterManager.getFilmFilters().size();
        // This needs context, so it must run after onCreateView has set context.
        edgeThreshold = DensityUtils.dpToPx(context, 72);
    }

    private void initPreviewTouch() {
        previewImage = getPlayerFragment().getCoverImage();
        previewImage.setVisibility(View.VISIBLE);
        previewImage.setOnTouchListener(previewTouchListener);
    }

    /**
     * Syncs the seek bar and label with the stored intensity. Index 0, the entry the give-up path
     * resets to, hides both.
     */
    private void updateProgressBar() {
        if (filterType == 1) {
            if (FilterManager.getSelectedIndex() == 0) {
                intensitySeekBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
            } else {
                intensitySeekBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                // Truncates, so 0.756 shows as 75. setProgress also triggers onProgressChanged
                // whenever the value changes.
                int progress = (int) (100 * FilterManager.getSelectedFilter().getIntensity());
                intensitySeekBar.setProgress(progress);
                progressText.setText(context.getResources().getString(R.string.material_store_download_progress, progress));
            }
        } else if (filterType == 2) {
            if (FilterManager.getSelectedArtIndex() == 0) {
                intensitySeekBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
            } else {
                intensitySeekBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                int percent = getIntensityPercent();
                intensitySeekBar.setProgress(percent);
                progressText.setText(context.getResources().getString(R.string.material_store_download_progress, percent));
            }
        }
    }

    /**
     * Builds the pro popup and bolds the remove_limit_for_free phrase inside
     * subscribe_remove_limit. If the phrase isn't found, or the text spans lines that "." can't
     * match, the text is shown plain.
     */
    private void initPopupWindow() {
        View popupLayout = LayoutInflater.from(getContext()).inflate(R.layout.k9, null);
        TextView tipText = popupLayout.findViewById(R.id.ali);
        String text = getContext().getString(R.string.subscribe_remove_limit);
        // The phrase is placed into the pattern unquoted, so any regex characters in it act as
        // syntax.
        Pattern pattern = Pattern.compile("(.*)(" + getContext().getString(R.string.remove_limit_for_free) + ")(.*)");
        Matcher matcher = pattern.matcher(text);
        if (matcher.matches()) {
            // Because the first group is greedy, the last occurrence of the phrase is the one made
            // bold.
            int boldStart = matcher.start(2);
            int boldEnd = matcher.end(2);
            SpannableString spannableString = new SpannableString(text);
            // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either end is not
            // bolded.
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), boldStart, boldEnd, 33);
            tipText.setText(spannableString);
        } else {
            tipText.setText(text);
        }
        popupWindow = new PopupWindow(popupLayout, ViewGroup.LayoutParams.MATCH_PARENT, DrawUtils.dip2px(70.0f));
        popupWindow.setAnimationStyle(R.style.rx);
    }

    private void initViews() {
        tabPeople = rootView.findViewById(R.id.lx);
        tabScenery = rootView.findViewById(R.id.m1);
        tabColor = rootView.findViewById(R.id.lr);
        tabMovie = rootView.findViewById(R.id.ly);
        confirmButton = rootView.findViewById(R.id.m4);
        filterRecyclerView = rootView.findViewById(R.id.m0);
        intensitySeekBar = rootView.findViewById(R.id.m2);
        progressText = rootView.findViewById(R.id.m3);
        seekBarContainer = rootView.findViewById(R.id.m6);
        // Tab indices follow this list (people, scenery, movie, color), not the field order.
        // highlightTab, selectCategory and filterCategoryNames all rely on it.
        tabViews = Arrays.asList(tabPeople, tabScenery, tabMovie, tabColor);
        filterRecyclerView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator)filterRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        layoutManager = new BaseLinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        filterRecyclerView.setLayoutManager(layoutManager);
        filterRecyclerView.setHasFixedSize(true);
        filterAdapter = new VideoEditFilterAdapter(context, FilterManager.getSelectedIndex(), this, filterType);
        filterRecyclerView.setAdapter(filterAdapter);
        // Art mode uses INVISIBLE rather than GONE, so the container keeps its space in the
        // layout.
        if (filterType == 1) {
            seekBarContainer.setVisibility(View.VISIBLE);
        } else {
            seekBarContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Centers the stored selection in the strip. A visible item is smooth-scrolled directly. An
     * item off either end is first jumped to, and the scroll listener finishes the centering.
     */
    private void scrollToSelectedFilter() {
        if (filterType == 1) {
            selectedIndex = FilterManager.getSelectedIndex();
        } else if (filterType == 2) {
            selectedIndex = FilterManager.getSelectedArtIndex();
        }
        DebugLog.verbose("Filter", "Current select:" + selectedIndex);
        // Falls back to the application context while context is still null.
        Context ctx = context != null ? context : WowApplication.getApp();
        int screenWidth = DensityUtils.getScreenWidth(ctx);
        int itemWidth = DensityUtils.getDimensionPixelSize(ctx, R.dimen.dv);
        centerOffset = (screenWidth - itemWidth) / 2;
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (selectedIndex < firstVisible) {
            filterRecyclerView.scrollToPosition(selectedIndex);
            scrollPending = true;
        } else if (selectedIndex <= lastVisible) {
            View itemView = filterRecyclerView.getChildAt(selectedIndex - firstVisible);
            int left = itemView.getLeft();
            // Moves the item's left edge to centerOffset. For example, left 100 with offset 440
            // scrolls by -340.
            filterRecyclerView.smoothScrollBy(-(centerOffset - left), 0);
        } else {
            filterRecyclerView.scrollToPosition(selectedIndex);
            scrollToSelectedPending = true;
            scrollPending = true;
        }
    }

    /**
     * Lights the tab and jumps so the tab's first item sits near the start. The positions use the
     * same sums as the scroll listener's boundaries.
     */
    private void selectCategory(int categoryIndex) {
        highlightTab(categoryIndex);
        int position = 0;
        switch (categoryIndex) {
            case 0:
                position = 0;
                break;
            case 1:
                position = firstGroupCount + secondGroupCount + thirdGroupCount;
                break;
            case 2:
                position = firstGroupCount + secondGroupCount + thirdGroupCount + fourthGroupCount;
                break;
            case 3:
                position = firstGroupCount + secondGroupCount + thirdGroupCount + fourthGroupCount + fifthGroupCount;
                break;
        }
        scrollToPosition(position);
    }

    /**
     * Records the choice and applies art theme filterIndex. The progress bar, scroll nudge,
     * adapter highlight and usage entry change only if the controller accepts the theme. The
     * choice event is reported and currentFilterIndex updated even when the player is missing.
     */
    private void selectArtFilter(int filterIndex) {
        ShootStats.reportArtChoose(FilterManager.getArtFilterName(filterIndex), FilterManager.getArtFilter(filterIndex).getFilterId());
        currentFilterIndex = filterIndex;

        VideoEditPlayerFragment playerFragment = getPlayerFragment();
        if (playerFragment == null) {
            return;
        }
        boolean selected = playerFragment.getFilterController().tryApplyTheme(filterIndex);
        if (selected) {
            updateProgressBar();
            int visibleCount = filterRecyclerView.getChildCount();
            View lastVisible = filterRecyclerView.getChildAt(visibleCount - 1);
            if (lastVisible == null) {
                return;
            }
            int lastPosition = filterRecyclerView.getChildAdapterPosition(lastVisible);
            // Picking the last visible item scrolls two item widths forward, and picking the one
            // before it scrolls one, so the following items come into view. Picking the first or
            // second visible item scrolls one width back.
            if (filterIndex == lastPosition) {
                filterRecyclerView.smoothScrollBy(DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv) * 2, 0);
            } else if (filterIndex == lastPosition - 1) {
                filterRecyclerView.smoothScrollBy(DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv), 0);
            } else {
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                if (filterIndex == firstVisible) {
                    filterRecyclerView.smoothScrollBy(DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv) * -1, 0);
                } else if (filterIndex == firstVisible + 1) {
                    filterRecyclerView.smoothScrollBy(DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv) * -1, 0);
                }
            }
            filterAdapter.selectItem(filterIndex);
            FilterBean filterBean = (FilterBean) FilterManager.getArtFilters().get(filterIndex);
            WowFunctionManager.removeByFunction(WowFunction.ArtFilter);
            if (filterBean.getFunctionInfo() != null) {
                // Pro filters are added through the VIP usage call and others through the default
                // usage call.
                if (filterBean.isPro()) {
                    WowFunctionManager.addVipUsageDefault(filterBean.getFunctionInfo());
                } else {
                    WowFunctionManager.addUsageDefault(filterBean.getFunctionInfo());
                }
            }
        }
    }

    /**
     * Same flow as selectArtFilter, but through tryApplyFilter, and index is a position in
     * FilterManager.getAllFilters(). It doesn't report the choice or touch currentFilterIndex.
     */
    private void selectFilter(int index) {
        VideoEditPlayerFragment playerFragment = getPlayerFragment();
        if (playerFragment == null) {
            return;
        }
        boolean selected = playerFragment.getFilterController().tryApplyFilter(index);
        if (selected) {
            updateProgressBar();
            int childCount = filterRecyclerView.getChildCount();
            View lastChild = filterRecyclerView.getChildAt(childCount - 1);
            if (lastChild == null) {
                return;
            }
            int lastPosition = filterRecyclerView.getChildAdapterPosition(lastChild);
            if (index == lastPosition) {
                filterRecyclerView.smoothScrollBy(DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv) * 2, 0);
            } else if (index == lastPosition - 1) {
                filterRecyclerView.smoothScrollBy(DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv), 0);
            } else {
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                if (index == firstVisible) {
                    filterRecyclerView.smoothScrollBy(DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv) * -1, 0);
                } else if (index == firstVisible + 1) {
                    filterRecyclerView.smoothScrollBy(DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv) * -1, 0);
                }
            }
            filterAdapter.selectItem(index);
            FilterBean filterBean = (FilterBean) FilterManager.getAllFilters().get(index);
            WowFunctionManager.removeByFunction(WowFunction.Filter);
            if (filterBean.getFunctionInfo() != null) {
                if (filterBean.isPro()) {
                    WowFunctionManager.addVipUsageDefault(filterBean.getFunctionInfo());
                } else {
                    WowFunctionManager.addUsageDefault(filterBean.getFunctionInfo());
                }
            }
        }
    }

    private void scrollToPosition(int position) {
        int offsetPx = DensityUtils.dpToPx(context, 4);
        // Puts the item 4dp from the leading edge rather than flush against it.
        layoutManager.scrollToPositionWithOffset(position, offsetPx);
        layoutManager.setStackFromEnd(false);
    }

    private void setupListeners() {
        // Setting a click listener makes the root clickable, so taps on empty areas stop here and
        // never reach views beneath. onClick has no branch for the root.
        rootView.setOnClickListener(this);
        tabPeople.setOnClickListener(this);
        tabScenery.setOnClickListener(this);
        tabColor.setOnClickListener(this);
        tabMovie.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        rootView.findViewById(R.id.q5).setOnClickListener(backClickListener);
        filterRecyclerView.addOnScrollListener(onScrollListener);
        // Not filtered on fromUser, so the setProgress calls in updateProgressBar also run this
        // and reapply the intensity.
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (filterType == 1) {
                    progressText.setText(context.getResources().getString(R.string.material_store_download_progress, progress));
                    // A regular filter uses progress / max, so 40 of 100 gives 0.4.
                    intensity = 1f * progress / seekBar.getMax();
                } else if (filterType == 2) {
                    FilterBean artFilter = FilterManager.getSelectedArtFilter();
                    // Posterize is mirrored inside the range, the reverse of getIntensityPercent,
                    // so the bar's 100% stores minIntensity.
                    intensity = interpolateIntensity(progress, artFilter.minIntensity, artFilter.maxIntensity);
                    if (artFilter.getFunctionInfo() == WowFunction.ArtFilterPosterize) {
                        intensity = artFilter.maxIntensity + artFilter.minIntensity - intensity;
                    }
                    progressText.setText(context.getResources().getString(R.string.material_store_download_progress, progress));
                }
                applyIntensity(intensity, true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reports the final percent once per drag rather than on every step.
                if (filterType == 1) {
                    EditEventReporter.reportFilterPercent(seekBar.getProgress());
                } else if (filterType == 2) {
                    EditEventReporter.reportArtPercent(seekBar.getProgress());
                }
            }
        });
        // Deferred 100 ms. Before the list's first layout, the layout manager reports no visible
        // position (-1).
        WorkerThreads.runOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToSelectedFilter();
            }
        }, 100L);
    }

    /**
     * Asks before discarding a non-zero selection. Confirm resets to index 0, recenters, hides the
     * popup and leaves, so the exit report sees index 0. Cancel keeps the user here. For art
     * filters, the cancel event carries "1" for yes and "2" for no.
     */
    private void showGiveUpDialog() {
        TipDialog tipDialog = new TipDialog(getEditActivity(), false);
        tipDialog.setTextGravity(Gravity.CENTER);
        tipDialog.setTextRes(filterType == 1 ? R.string.give_up_filter_change : R.string.art_filter_give_up);
        tipDialog.setConfirmText(getString(R.string.yes));
        tipDialog.setCancelText(getString(R.string.no));
        tipDialog.setButtonCallback(new ButtonDialog.ButtonCallback() {
            @Override
            public void onConfirm() {
                if (filterType == 1) {
                    selectFilter(0);
                } else if (filterType == 2) {
                    selectArtFilter(0);
                    ShootStats.reportArtCancel(FilterManager.getSelectedArtFilter().getName(), "1");
                }
                scrollToSelectedFilter();
                setPopupVisible(false);
                applyAndExit();
            }

            @Override
            public void onCancel() {
                if (filterType == 2) {
                    ShootStats.reportArtCancel(FilterManager.getSelectedArtFilter().getName(), "2");
                }
            }

            @Override
            public void onBack() {

            }
        });
        tipDialog.show();
    }

    /**
     * Writes value into FilterManager's selected filter and into the controller's strength, then
     * redraws, animated when animate is true. Any filterType other than 1 takes the art path.
     */
    private void applyIntensity(float value, boolean animate) {
        if (filterType == 1) {
            FilterManager.getSelectedFilter().setIntensity(value);
        } else {
            FilterManager.getSelectedArtFilter().setIntensity(value);
        }
        VideoEditPlayerFragment playerFragment = getPlayerFragment();
        if (playerFragment != null) {
            if (filterType == 1) {
                playerFragment.getFilterController().setFilterStrength(value);
            } else {
                playerFragment.getFilterController().setEffectStrength(value);
            }
            playerFragment.refreshRenderer(animate);
        }
    }

    /**
     * Linear from progress 0..100 to min..max. For example, 50 with min 0.2 and max 1.0 gives 0.6.
     */
    private float interpolateIntensity(int progress, float min, float max) {
        return (max - min) * progress / 100.0F + min;
    }

    private void highlightTab(int activeIndex) {
        // getResources() throws when the fragment is detached, and scroll callbacks can still
        // arrive then.
        if (!isAdded()) {
            return;
        }
        // Colors activeIndex as selected and all other tabs as unselected. An index outside 0..3
        // leaves every tab unselected.
        for (int i = 0; i < tabViews.size(); i++) {
            if (activeIndex == i) {
                tabViews.get(i).setTextColor(getResources().getColor(R.color.j9));
            } else {
                tabViews.get(i).setTextColor(getResources().getColor(R.color.ki));
            }
        }
    }

    @Override
    protected boolean handleBackPressed() {
        if (filterType == 1) {
            if (FilterManager.getSelectedIndex() > 0) {
                showGiveUpDialog();
                return true;
            }
            return applyAndExit();
        } else if (filterType == 2) {
            if (FilterManager.getSelectedArtIndex() > 0) {
                showGiveUpDialog();
                return true;
            }
            return applyAndExit();
        } else {
            return applyAndExit();
        }
    }

    /**
     * Showing an already-shown popup, or hiding a hidden one, does nothing. It is shown at the top
     * of the root view's window.
     */
    public void setPopupVisible(boolean visible) {
        if (popupWindow != null && popupEnabled) {
            if (visible) {
                if (popupWindow.isShowing()) {
                    return;
                }
                popupWindow.showAtLocation(rootView, Gravity.TOP, 0, 0);
            } else {
                if (!popupWindow.isShowing()) {
                    return;
                }
                popupWindow.dismiss();
            }
        }
    }

    @Override
    public void onFilterItemSelected(int position) {
        if (filterType == 2) {
            selectArtFilter(position);
            setPopupVisible(((FilterBean) FilterManager.getArtFilters().get(position)).isPro());
        } else if (filterType == 1) {
            selectFilter(position);
            setPopupVisible(((FilterBean) FilterManager.getAllFilters().get(position)).isPro());
        }
    }

    @Override
    public void onClick(View view) {
        // Each tab scrolls to its category and reports that category's name. Confirm keeps the
        // selection and leaves without the dialog.
        if (view.equals(tabPeople)) {
            selectCategory(tabViews.indexOf(tabPeople));
            EditEventReporter.reportFilterSorted(filterCategoryNames[0]);
        } else if (view.equals(tabScenery)) {
            selectCategory(tabViews.indexOf(tabScenery));
            EditEventReporter.reportFilterSorted(filterCategoryNames[1]);
        } else if (view.equals(tabMovie)) {
            selectCategory(tabViews.indexOf(tabMovie));
            EditEventReporter.reportFilterSorted(filterCategoryNames[2]);
        } else if (view.equals(tabColor)) {
            selectCategory(tabViews.indexOf(tabColor));
            EditEventReporter.reportFilterSorted(filterCategoryNames[3]);
        } else if (view.equals(confirmButton)) {
            applyAndExit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so RateUtils events reach onEvent for the
        // fragment's whole lifetime, including while its view is gone.
        EventBusHelper.register(this);
        popupEnabled = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: context and filterType must be set before initViews builds the
        // adapter, views must exist before listeners and updateProgressBar, and the group counts
        // must be filled before the delayed scroll and the scroll listener read them.
        rootView = inflater.inflate(R.layout.eh, container, false);
        context = getContext();
        readFilterTypeArgument();
        initViews();
        initFilterCounts();
        setupListeners();
        updateProgressBar();
        initPreviewTouch();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Subscribe(priority = 0, threadMode = ThreadMode.MAIN)
    public void onEvent(RateUtils rateUtils) {
        DebugLog.verbose("GpRateLockManager", "gp评分解锁 刷新滤镜UI");
        if (filterAdapter != null) {
            filterAdapter.notifyItemRangeChanged(0, filterAdapter.getItemCount(), 1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops FILTER usage tracking while paused. onResume starts it again, so only resumed time
        // is tracked.
        FunctionUsingManager.getInstance().stopTracking(FunctionUsingManager.FunctionType.FILTER);
    }

    @Override
    public void onResume() {
        super.onResume();
        FunctionUsingManager.getInstance().startTracking(FunctionUsingManager.FunctionType.FILTER);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built here rather than in onCreate because it inflates with getContext(). It is shown
        // later against rootView.
        initPopupWindow();
    }
}
