/*
 * Lets the user pick an art filter from a horizontal filter strip grouped under a category strip,
 * preview it on the player, and set its strength. onCreateView creates the ArtFilterViewModel,
 * finds the views, sets the layout managers and the popup, and then runs setupSeekBar,
 * initAdapters and bindListeners in that order. The seek bar listener must exist before
 * initAdapters calls setProgress, and the listeners need the adapters. A tap on a filter either
 * selects it or asks the view model to download it. Selecting marks its view status, stores it in
 * the ArtFilterManager singleton and hands it to the player's filter controller. Scrolling the
 * filter strip keeps the highlighted category in step. Back press asks for confirmation while a
 * filter other than "none" is current.
 */
package com.video.master.function.edit.artfilter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.common.ui.dialog.ButtonDialog;
import com.video.master.common.ui.dialog.TipDialog;
import com.video.master.function.edit.artfilter.recycler.ArtCategoryAdapter;
import com.video.master.function.edit.artfilter.recycler.ArtFiltersAdapter;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.fragment.center.VideoEditPlayerFragment;
import com.video.master.function.joke.helper.SlowLinearLayoutManger;
import com.video.master.ui.LimitTipPopup;
import com.video.master.utils.ListUtils;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.ViewUtils;
import com.zalmevik.video.master.R;

import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class ArtFilterEditFragment extends VideoEditBaseFragment {

    private View seekLayer;
    private SeekBar intensitySeekBar;
    private TextView progressText;
    private RecyclerView categoryRecycler;
    private RecyclerView filterRecycler;
    /**
     * Popup anchored on the root view. It is shown while a paid filter is applied and hidden when
     * the editor closes.
     */
    private LimitTipPopup layerController;

    private ArtFilterViewModel viewModel;
    private ArtCategoryAdapter categoryAdapter;
    private ArtFiltersAdapter filtersAdapter;

    /**
     * Index in the view model's category list of the highlighted category. It stays -1 until the
     * first scroll callback chooses one.
     */
    private int selectedCategoryIndex = -1;

    private View rootView;

    /**
     * When visible, it turns off player auto-play, pops this fragment and shows the top fragment
     * again. It uses commitAllowingStateLoss, so the show does not throw after state is saved.
     * Returning true tells the caller the back press was consumed.
     */
    private boolean dismissEditor() {
        if (isVisible()) {
            getPlayerFragment().setPlayerAutoPlay(false);
            getFragmentManager().popBackStack();
            getFragmentManager().beginTransaction().show(getTopFragment()).commitAllowingStateLoss();
            layerController.setPopupVisible(false);
            return true;
        } else {
            return super.handleBackPressed();
        }
    }

    private void setupSeekBar() {
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label also updates on programmatic setProgress calls, not only on user
                // drags.
                progressText.setText(getResources().getString(R.string.material_store_download_progress, progress));
                // Progress is scaled by the bar's max: progress 50 with max 100 gives 0.5.
                // updateIntensityBar writes intensity times 100, so the two mappings agree when
                // the max is 100.
                float intensity = (float) progress / seekBar.getMax();
                ArtFilterConfig filterConfig = ArtFilterManager.getInstance().getCurrentFilter();
                if (filterConfig == null) {
                    return;
                }
                VideoEditPlayerFragment playerFragment = getPlayerFragment();
                if (playerFragment == null) {
                    return;
                }

                // The value is stored on the config before it reaches the controller.
                // updateIntensityBar reads it back when the filter is selected again.
                // refreshRenderer(true) then redraws with the new strength.
                filterConfig.setIntensity(intensity);
                playerFragment.getFilterController().setFilterStrength(intensity);
                playerFragment.refreshRenderer(true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Both adapters share the view model's live lists. When no filter is current yet, the bar is
     * set for entry 0, the original filter that the view model always prepends, so get(0) cannot
     * fail here.
     */
    private void initAdapters() {
        categoryAdapter = new ArtCategoryAdapter(getContext());
        filtersAdapter = new ArtFiltersAdapter(this);
        categoryRecycler.setAdapter(categoryAdapter);
        filterRecycler.setAdapter(filtersAdapter);
        categoryRecycler.setHasFixedSize(true);
        filterRecycler.setHasFixedSize(true);
        ViewUtils.disableOverScroll(filterRecycler);
        ViewUtils.disableOverScroll(categoryRecycler);
        List<ArtFilterConfig> filters = viewModel.getFilterList();
        categoryAdapter.setCategories(viewModel.getCategoryList());
        filtersAdapter.setFilters(filters);
        ArtFilterConfig currentFilter = ArtFilterManager.getInstance().getCurrentFilter();
        if (currentFilter == null) {
            currentFilter = filters.get(0);
        }
        updateIntensityBar(currentFilter);
    }

    private void bindListeners() {
        // The strip is nudged first so the neighbours of the tapped item come into view. A filter
        // whose resources are present is applied; otherwise only a download starts, and the filter
        // is not selected.
        filtersAdapter.setOnFilterClickListener((index, config) -> {
            scrollFilterToPosition(index);
            if (config.isResourceDownloaded()) {
                selectFilter(config);
            } else {
                viewModel.downloadResource(config);
            }
        });
        categoryAdapter.setOnCategoryClickListener((index, config) -> {
            // Jumps the filter strip so the category's first filter sits at the left edge. An
            // empty category, or a filter missing from the flat list, gives position 0.
            int firstIndex = viewModel.getFirstFilterPosition(config);
            LinearLayoutManager lm = (LinearLayoutManager) filterRecycler.getLayoutManager();
            if (lm != null) {
                lm.scrollToPositionWithOffset(firstIndex, 0);
            }
        });
        filterRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Maps the visible range of the filter strip to a category and does work only when
                // that category differs from the highlighted one. Scrolling inside one category
                // therefore changes nothing.
                int lastPos = ViewUtils.getLastVisiblePosition(recyclerView);
                int firstPos = ViewUtils.getFirstVisiblePosition(recyclerView);
                int index = viewModel.getCategoryIndex(firstPos, lastPos);
                if (selectedCategoryIndex == index) {
                    return;
                }
                ArtCategoryConfig config = ListUtils.getOrNull(viewModel.getCategoryList(), index);
                if (config == null) {
                    return;
                }
                viewModel.selectCategory(config);
                // Both the new item and the previously highlighted item are redrawn, so the old
                // one loses its highlight.
                categoryAdapter.notifyItemChanged(index);
                categoryAdapter.notifyItemChanged(selectedCategoryIndex);
                selectedCategoryIndex = index;
                categoryRecycler.smoothScrollToPosition(selectedCategoryIndex);
            }
        });
        rootView.findViewById(R.id.q5).setOnClickListener(v -> handleBackPressed());
        rootView.findViewById(R.id.q7).setOnClickListener(v -> dismissEditor());
    }

    /**
     * Nudges the strip by multiples of the R.dimen.dv size, depending on where the tapped item
     * sits among the attached children. For example, if children cover positions 3 to 8: tapping 8
     * scrolls right by 2 units, 7 by 1, 3 or 4 left by 1, and any other position does not scroll.
     */
    private void scrollFilterToPosition(int position) {
        int count = filterRecycler.getChildCount();
        View last = filterRecycler.getChildAt(count - 1);
        // With no attached child there is nothing to compare against, so nothing scrolls.
        if (last == null) {
            return;
        }
        int lastPosition = filterRecycler.getChildAdapterPosition(last);
        if (position == lastPosition) {
            filterRecycler.smoothScrollBy(DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv) * 2, 0);
        } else if (position == --lastPosition) {
            filterRecycler.smoothScrollBy(DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv), 0);
        } else {
            LinearLayoutManager lm = (LinearLayoutManager) filterRecycler.getLayoutManager();
            int firstPosition = lm.findFirstVisibleItemPosition();
            if (position == firstPosition) {
                filterRecycler.smoothScrollBy(DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv) * -1, 0);
            } else if (position == ++firstPosition) {
                filterRecycler.smoothScrollBy(DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv) * -1, 0);
            }
        }
    }

    /**
     * The manager's current filter is set first, so the seek bar listener and back handling see
     * the new filter. The player is updated only when present. The bar then follows the filter,
     * and the popup is shown only for paid filters.
     */
    private void applyFilter(ArtFilterConfig config) {
        if (config == null) {
            return;
        }
        ArtFilterManager.getInstance().setCurrentFilter(config);
        VideoEditPlayerFragment playerFragment = getPlayerFragment();
        if (playerFragment != null) {
            playerFragment.getFilterController().applyArtFilter(config);
        }
        updateIntensityBar(config);
        layerController.setPopupVisible(config.isNeedPay());
    }

    /**
     * Finds the first filter whose view status is visible. If that is the tapped filter, nothing
     * happens. Otherwise it hides that filter, shows the new one, refreshes both rows with payload
     * 2 and applies the filter. With no previous selection, only the new row is refreshed.
     */
    private void selectFilter(ArtFilterConfig config) {
        ArtFilterConfig selectedFilter = null;
        for (ArtFilterConfig candidate : filtersAdapter.getFilters()) {
            if (candidate.getViewStatus().isVisible()) {
                if (candidate == config) {
                    return;
                } else {
                    candidate.getViewStatus().setVisible(false);
                    selectedFilter = candidate;
                    break;
                }
            }
        }
        config.getViewStatus().setVisible(true);
        filtersAdapter.refreshFilter(config, 2);
        if (selectedFilter != null) {
            filtersAdapter.refreshFilter(selectedFilter, 2);
        }
        applyFilter(config);
    }

    private void showGiveUpDialog() {
        TipDialog dialog = new TipDialog(getEditActivity(), false);
        dialog.setTextGravity(Gravity.CENTER);
        dialog.setTextRes(R.string.art_filter_give_up);
        dialog.setConfirmText(getString(R.string.yes));
        dialog.setCancelText(getString(R.string.no));
        dialog.setButtonCallback(new ButtonDialog.ButtonCallback() {
            @Override
            public void onConfirm() {
                // Confirming falls back to list entry 0, the original filter, then hides the popup
                // and closes the editor.
                selectFilter(viewModel.getFirstFilter());
                layerController.setPopupVisible(false);
                dismissEditor();
            }

            @Override
            public void onBack() {

            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    private void updateIntensityBar(ArtFilterConfig config) {
        // INVISIBLE keeps the bar's layout space while it is hidden. Supported filters show it at
        // intensity times 100: 0.75 gives progress 75.
        if (!config.isSupportAdjustIntensity()) {
            ViewUtils.setVisibility(seekLayer, View.INVISIBLE);
            return;
        }
        ViewUtils.setVisibility(seekLayer, View.VISIBLE);
        intensitySeekBar.setProgress((int) (config.getIntensity() * 100));
    }

    @Override
    protected boolean handleBackPressed() {
        ArtFilterConfig currentFilter = viewModel.getCurrentFilter();
        if (!viewModel.isNoneFilter(currentFilter)) {
            showGiveUpDialog();
            return true;
        }
        return dismissEditor();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view model is scoped to this fragment, so its lists are built once for each fragment
        // instance and survive configuration changes.
        viewModel = ViewModelProviders.of(this).get(ArtFilterViewModel.class);
        rootView = inflater.inflate(R.layout.d7, container, false);
        filterRecycler = rootView.findViewById(R.id.m0);
        categoryRecycler = rootView.findViewById(R.id.a_h);
        seekLayer = rootView.findViewById(R.id.cl_seek_layer);
        intensitySeekBar = rootView.findViewById(R.id.m2);
        progressText = rootView.findViewById(R.id.m3);

        filterRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        categoryRecycler.setLayoutManager(new SlowLinearLayoutManger(requireContext(), LinearLayoutManager.HORIZONTAL));
        layerController = new LimitTipPopup(rootView, getContext());

        // setupSeekBar must run before initAdapters, whose setProgress call goes through the
        // listener. bindListeners needs the adapters that initAdapters creates.
        setupSeekBar();
        initAdapters();
        bindListeners();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The popup was built with the root view, and it is created here once onCreateView has
        // returned that view.
        layerController.createPopup();
    }
}
