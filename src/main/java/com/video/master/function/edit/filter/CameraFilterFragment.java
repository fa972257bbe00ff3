/*
 * Shows a panel for picking a camera filter from a horizontal list, with an intensity slider and
 * four category tabs. onCreateView inflates the layout, finds views, reads the filter group sizes
 * from FilterManager and wires listeners, and delayed tasks then center the selected filter and
 * show its intensity. The scroll listener highlights a tab by comparing the adapter position of
 * the last visible item with cumulative group sizes. Slider changes are written to the selected
 * filter and forwarded to the host activity, which must implement ProgressListener. Closing pops
 * the back stack and reports which filter was left selected.
 */
package com.video.master.function.edit.filter;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.filter.manager.FilterManager;

import com.video.master.application.EventBusHelper;
import com.video.master.application.WorkerThreads;
import com.video.master.base.adapter.BaseLinearLayoutManager;
import com.video.master.base.fragment.BaseFragment;
import com.video.master.function.edit.resolution.EditShareIndexEvent;
import com.video.master.function.edit.view.SpecifiedTextView;
import com.video.master.function.home.MainActivity;
import com.video.master.function.home.ProgressListener;
import com.video.master.function.shot.ShootStats;
import com.video.master.utils.ClickUtils;
import com.video.master.utils.DensityUtils;
import com.zalmevik.video.master.R;

public class CameraFilterFragment extends BaseFragment implements
		                                                                              View.OnClickListener {

	private View rootView;
	private View filterBar;
	private ImageView closeButton;

	private SeekBar intensitySeekBar;

	/**
	 * Tabs are in the order people, scenery, movie, color, matching the highlightTab indices and
	 * categoryNames.
	 */
	private SpecifiedTextView[] tabs;

	private RecyclerView filterList;
	/**
	 * List sizes of the user, classic, clean, cinema and film groups, whose running sums mark
	 * where each tab's section starts; edgeThreshold is 64 dp in pixels.
	 */
	private int firstGroupSize, secondGroupSize, thirdGroupSize, fourthGroupSize, fifthGroupSize, edgeThreshold;

    private String[] categoryNames =
			{ "people", "scenery", "movie", "color" };

	private LinearLayoutManager layoutManager;
	/**
	 * True only while the close button runs handleBackPressed, so the leave event is not reported
	 * twice.
	 */
	private boolean confirming;
	private ProgressListener callback;
	private boolean inMainActivity;
	private SpecifiedTextView sceneryTab;
	private SpecifiedTextView colorTab;
	private SpecifiedTextView movieTab;
	private SpecifiedTextView peopleTab;
	private FilterChooseAdapter adapter;
	/**
	 * Left coordinate at which an item sits centered: (screen width − item width) / 2, for example
	 * (1080 − 200) / 2 = 440.
	 */
	private int centerOffset;
	private TextView progressText;
	private Context appContext;
	private int clickedIndex;
	/**
	 * Set when scrollToCurrent had to jump with scrollToPosition; the next onScrolled finishes
	 * centering with a smooth scroll.
	 */
	private boolean scrollPending;
	private boolean pendingCenter;
	private int currentIndex;

	/**
	 * Needs appContext to be set first, because edgeThreshold is converted with it.
	 */
	private void loadCounts() {
		firstGroupSize = FilterManager.getUserFilters().size();
		secondGroupSize = FilterManager.getClassicFilters().size();
		thirdGroupSize = FilterManager.getCleanFilters().size();
		FilterManager.getColoredFilters().size();
		fourthGroupSize = FilterManager.getCinemaFilters().size();
		fifthGroupSize = FilterManager.getFilmFilters().size();
		edgeThreshold = DensityUtils.dpToPx(appContext, 64F);
	}

	private void updateProgress(int pos) {
		String name = FilterManager.getSelectedFilterName();
		// The "Original" filter has no intensity, so the slider and its percentage label are
		// hidden.
		if (name.equals("Original")) {
			intensitySeekBar.setVisibility(View.GONE);
			progressText.setVisibility(View.GONE);
		}
		else {
			intensitySeekBar.setVisibility(View.VISIBLE);
			progressText.setVisibility(View.VISIBLE);
			// Intensity is a 0–1 fraction shown as a percent, for example 0.75 gives 75.
			int progress = (int) (FilterManager.getSelectedFilter().getIntensity() * 100f);
			intensitySeekBar.setProgress(progress);
			progressText.setText(appContext.getResources().getString(R.string.material_store_download_progress, progress));
		}
	}

	private void initViews() {
		filterBar = rootView.findViewById(R.id.abo);
		closeButton = filterBar.findViewById(R.id.m4);
		progressText = filterBar.findViewById(R.id.m3);
		intensitySeekBar = filterBar.findViewById(R.id.m2);

		peopleTab = filterBar.findViewById(R.id.lx);
		colorTab = filterBar.findViewById(R.id.lr);
		sceneryTab = filterBar.findViewById(R.id.m1);
		movieTab = filterBar.findViewById(R.id.ly);

    tabs = new SpecifiedTextView[4];
    tabs[0] = peopleTab;
    tabs[1] = sceneryTab;
    tabs[2] = movieTab;
    tabs[3] = colorTab;

    filterList = filterBar.findViewById(R.id.m0);
    layoutManager = new BaseLinearLayoutManager(getContext(),
                                                LinearLayoutManager.HORIZONTAL,
                                                false);
    filterList.setLayoutManager(layoutManager);
    filterList.setItemAnimator(new DefaultItemAnimator());
    filterList.setHasFixedSize(true);

    adapter = new FilterChooseAdapter(getContext());
    filterList.setAdapter(adapter);
    // This view selects the first filter and then runs the close button's confirm path through
    // performClick.
    rootView.findViewById(R.id.q5)
            .setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                selectItem(0);
                closeButton.performClick();
              }
            });
	}

	/**
	 * Centers the selected filter, handling three cases: it is before the visible range, inside
	 * it, or after it.
	 */
	private void scrollToCurrent() {
		currentIndex = FilterManager.getSelectedIndex();
		int widthOffset = DensityUtils.getScreenWidth(getContext());
		int midOffset = DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv);
		centerOffset = (widthOffset - midOffset) / 2;

		int fvp = layoutManager.findFirstVisibleItemPosition();
		int lvp = layoutManager.findLastVisibleItemPosition();
		if (currentIndex < fvp) {
			// A jump to an earlier position puts the item at the left edge, and onScrolled then
			// scrolls by −centerOffset to move it to the center.
			filterList.scrollToPosition(currentIndex);
			scrollPending = true;
		}
		else if (currentIndex <= lvp) {
			// Children are indexed from the first visible position, so this is the selected item's
			// view; with left 600 and centerOffset 440 the list scrolls 160 px.
			View curView = filterList.getChildAt(currentIndex - fvp);
			int left = curView.getLeft();
      filterList.smoothScrollBy(-(centerOffset - left), 0);
		}
		else {
			// After a jump forward the item's left edge is unknown, so pendingCenter makes
			// onScrolled measure it before centering.
			filterList.scrollToPosition(currentIndex);
			pendingCenter = true;
			scrollPending = true;
		}
	}

	private void dismissFilter() {
		// Acts only when ClickUtils.isIntervalPassed allows it for 500 ms, so a burst of taps
		// outside the bar pops the back stack once.
		if (ClickUtils.isIntervalPassed(rootView, 500L)) {
			getFragmentManager().popBackStack();
			ShootStats.reportFilterLeave(FilterManager.getFilterName(FilterManager.getSelectedIndex()), FilterManager.getSelectedFilter().getFilterType(), (int) FilterManager.getSelectedFilter().getFilterId());
		}
	}

	/**
	 * Announces the chosen index, nudges the list so items near either edge come into view, then
	 * reports the choice and refreshes the slider.
	 */
	private void selectItem(int index) {
		EventBusHelper.post(new EditShareIndexEvent(index));
		int lastedVisiablePosition = filterList.getChildCount() - 1;

		View itemView = filterList.getChildAt(lastedVisiablePosition);
		// With no children laid out, it returns before the report and slider update.
		if (itemView == null) return;

		int viewPosition = filterList.getChildAdapterPosition(itemView);
		if (index == viewPosition) {
      // Choosing the last visible item scrolls two item widths right, for example 400 px for 200
      // px items; the second-to-last scrolls one width.
      filterList.smoothScrollBy(DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv) * 2, 0);
		}
		else if (index == viewPosition - 1) {
      filterList.smoothScrollBy(DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv), 0);
		}
		else {
			// The first and second visible items both scroll one item width left.
			int firstVisiablePosition = layoutManager.findFirstVisibleItemPosition();
			if (index == firstVisiablePosition) {
        filterList.smoothScrollBy(DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv) * -1, 0);
			}
			else if (index == firstVisiablePosition + 1) {
        filterList.smoothScrollBy(DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv) * -1, 0);
			}
		}

		ShootStats.reportFilterChoose(FilterManager.getFilterName(index), FilterManager.getSelectedFilter().getFilterType(), FilterManager.getFilterAt(index).getFilterId());

		updateProgress(index);
	}

	private void scrollToSection(int targetPosition) {
		int topPixelOffset = DensityUtils.dpToPx(getContext(), 4F);
		// Puts the section's first item 4 dp from the list's left edge.
		layoutManager.scrollToPositionWithOffset(targetPosition, topPixelOffset);
		layoutManager.setStackFromEnd(false);
	}

	private void initListeners() {
		rootView.setOnClickListener(this);
		filterBar.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		peopleTab.setOnClickListener(this);
		colorTab.setOnClickListener(this);
		sceneryTab.setOnClickListener(this);
		movieTab.setOnClickListener(this);
    adapter.setOnFilterSelectedListener(new FilterChooseAdapter.OnFilterSelectedListener() {

                    @Override
                    public void onSelected(int id) {
                      clickedIndex = id;
                      selectItem(id);
                    }

                });
    filterList.addOnScrollListener(new RecyclerView.OnScrollListener() {

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Completes a scrollToCurrent jump: by default it scrolls −centerOffset, or for a forward
        // jump it measures the item's left edge to center it exactly.
        if (scrollPending) {
					scrollPending = false;
					int target = -centerOffset;
					if (pendingCenter) {
						pendingCenter = false;
						int offset = currentIndex - layoutManager.findFirstVisibleItemPosition();
						// Checks the bounds because the item may not be among the laid-out
						// children after the jump.
						if (offset >= 0 && offset < filterList.getChildCount()) {
							target = -(centerOffset - filterList.getChildAt(offset).getLeft());
						}
					}
          filterList.smoothScrollBy(target, 0);
        }
        int lastedVisiablePosition = recyclerView.getChildCount() - 1;

        View itemView = recyclerView.getChildAt(lastedVisiablePosition);
        if (itemView == null) return;

        int viewPosition = recyclerView.getChildAdapterPosition(itemView);

        Rect rect = new Rect();
        // rect.right is the right edge of the visible part of the last child, in its own
        // coordinates, so it shows how much of that item is on screen.
        itemView.getLocalVisibleRect(rect);

        // With sizes 5,5,5,6,6 the boundaries are 15, 21 and 27; positions below 15 highlight the
        // people tab.
        if (viewPosition < firstGroupSize + secondGroupSize + thirdGroupSize) {
          // the tab locates peopleTab when it is not the end
          highlightTab(0);
        }
        else if (viewPosition < firstGroupSize + secondGroupSize + thirdGroupSize + fourthGroupSize) {
          // the tab locates sceneryTab when it is not the end
          if (viewPosition == firstGroupSize + secondGroupSize + thirdGroupSize) {
            int at = rect.right;
            if (at >= edgeThreshold) {
              highlightTab(1);
            }
            else {
              highlightTab(0);
            }
          }
          else {
            highlightTab(1);
          }
        }
        else if (viewPosition < firstGroupSize + secondGroupSize + thirdGroupSize + fourthGroupSize +
		        fifthGroupSize) {
          // the tab locates movie tab when it is not the end
          if (viewPosition == firstGroupSize + secondGroupSize + thirdGroupSize + fourthGroupSize) {
            int at = rect.right;
            if (at >= edgeThreshold) {
              highlightTab(2);
            }
            else {
              highlightTab(1);
            }
          }
          else {
            highlightTab(2);
          }
        }
        else {
          // the tab locates color tab when it is not the end
          if (viewPosition == firstGroupSize + secondGroupSize + thirdGroupSize + fourthGroupSize + fifthGroupSize) {
            int at = rect.right;
            if (at >= edgeThreshold) {
              highlightTab(3);
            }
            else {
              highlightTab(2);
            }
          }
          else {
            highlightTab(3);
          }
        }
      }
    });

		DensityUtils.dpToPx(getContext(), 17f);
		intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				progressText.setText(appContext.getResources().getString(R.string.material_store_download_progress, progress));
				// Converts the slider to a fraction, for example 40 of 100 gives 0.4, stores it on
				// the selected filter and passes it to the host.
				float intensity = progress * 1.0F / seekBar.getMax();
				FilterManager.getSelectedFilter().setIntensity(intensity);
				callback.onProgressChanged(intensity);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Reports only the final percent when the drag ends, not every step.
				ShootStats.reportFilterPercent(seekBar.getProgress());
			}
		});

		// Delayed so the list has laid out its children before visible positions are read.
		WorkerThreads.runOnMainDelayed(new Runnable() {
			@Override
			public void run() {
				scrollToCurrent();
			}
		}, 100L);
	}

	private void highlightTab(int flag) {
		// getResources needs the fragment to be attached, so updates after detach are skipped.
		if (!isAdded()) return;

		for (int i = 0; i < tabs.length; i++) {
			if (flag == i) {
				tabs[i].setTextColor(getResources().getColor(R.color.j9));
			}
			else {
				tabs[i].setTextColor(getResources().getColor(R.color.ki));
			}
		}
	}

	@Override
	protected boolean handleBackPressed() {
		if (isVisible()) {
			getFragmentManager().popBackStack();
			// The close button path reports the leave event itself, and only inside MainActivity,
			// so it is skipped here while confirming.
			if (!confirming) {
				ShootStats.reportFilterLeave(FilterManager.getFilterName(FilterManager.getSelectedIndex()), FilterManager.getSelectedFilter().getFilterType(), (int) FilterManager.getSelectedFilter().getFilterId());
			}
			return true;
		}
		else {
			return super.handleBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		// A tap outside the filter bar dismisses the panel; taps on the bar are swallowed.
		if (v.equals(rootView)) {
			dismissFilter();
		}
		else if (v.equals(filterBar)) {
			// clicks on the bar itself are consumed
		}
		else if (v.equals(closeButton)) {
			confirming = true;
			if (inMainActivity) {
				ShootStats.reportFilterLeave(FilterManager.getFilterName(FilterManager.getSelectedIndex()), FilterManager.getSelectedFilter().getFilterType(), (int) FilterManager.getSelectedFilter().getFilterId());
			}
			handleBackPressed();
			confirming = false;
		}
		else if (v.equals(peopleTab)) {
			ShootStats.reportFilterSort(categoryNames[0]);
			highlightTab(0);
			// Each tab reports its category name, lights itself, and jumps to the first item of
			// its section.
			scrollToSection(0);
		}
		else if (v.equals(sceneryTab)) {
			ShootStats.reportFilterSort(categoryNames[1]);
			highlightTab(1);
			scrollToSection(firstGroupSize + secondGroupSize + thirdGroupSize);
		}
		else if (v.equals(movieTab)) {
			ShootStats.reportFilterSort(categoryNames[2]);
			highlightTab(2);
			scrollToSection(firstGroupSize + secondGroupSize + thirdGroupSize + fourthGroupSize);
		}
		else if (v.equals(colorTab)) {
			ShootStats.reportFilterSort(categoryNames[3]);
			highlightTab(3);
			scrollToSection(firstGroupSize + secondGroupSize + thirdGroupSize + fourthGroupSize + fifthGroupSize);
		}
	}
	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation inAnim = AnimationUtils.loadAnimation(getContext(), R.anim.p);
		Animation outAnim = AnimationUtils.loadAnimation(getContext(), R.anim.q);
		
		if (enter) {
			if (adapter != null) {
				// Refreshes items on entry so the list reflects the current selection.
				adapter.notifyDataSetChanged();
			}
			return inAnim;
		}
		else {
			// The exit animation is where the host is told filter adjustment has finished.
			callback.onProgressComplete();
			return outAnim;
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		inMainActivity = getActivity() instanceof MainActivity;
		// The host activity must implement ProgressListener, or this cast throws.
		callback = (ProgressListener) getActivity();
		appContext = getContext();
		
		rootView = inflater.inflate(R.layout.f4, container, false);
		// The order matters: views must exist before group sizes and listeners use them.
		initViews();
		loadCounts();
		initListeners();

		// Shows the intensity controls after a delay, once the list and views have settled.
		WorkerThreads.runOnMainDelayed(new Runnable() {
			@Override
			public void run() {
				updateProgress(FilterManager.getSelectedIndex());
			}
		}, 500L);

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			// Stops adapter loading so work does not continue after the fragment is destroyed.
			adapter.cancelLoading();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		FilterManager.getAllFilters().size();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			// Reloads the full filter list on each resume and jumps to the selected filter.
			adapter.setData(FilterManager.getAllFilters());
			filterList.scrollToPosition(FilterManager.getSelectedIndex());
		}
	}
}
