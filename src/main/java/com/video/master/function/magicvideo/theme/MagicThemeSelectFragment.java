/*
 * Shows the magic-video themes in a horizontal list and keeps it in step with the shared theme
 * view model. Clicking an item reports a stat and asks the view model to switch theme. The view
 * model's selected data then drives a payload-2 refresh of the old and new items, the guide and
 * panel visibility, and a delayed scroll. Download updates from the download repository refresh
 * single items with payload 1. initViews must build the adapter before observeData runs, because
 * the observers call into it, and viewModel is assigned only inside observeData.
 */
package com.video.master.function.magicvideo.theme;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.stats.StatReporter;

import com.video.master.function.joke.helper.SlowLinearLayoutManger;
import com.video.master.function.magicvideo.filter.MagicVideoHandler;
import com.video.master.function.magicvideo.manager.MagicVideoDownloadRepository;
import com.video.master.function.magicvideo.manager.MagicVideoListRepository;
import com.video.master.function.magicvideo.base.BaseMagicFragment;
import com.video.master.function.magicvideo.base.MagicPage;
import com.video.master.function.magicvideo.base.MagicVideoHost;
import com.video.master.function.magicvideo.entity.MagicConfig;
import com.video.master.function.magicvideo.entity.MagicVideoListData;
import com.video.master.function.magicvideo.theme.adapter.MagicThemeRvAdapter;
import com.video.master.function.magicvideo.viewmodel.MagicVideoThemeViewModel;
import com.zalmevik.video.master.R;

public class MagicThemeSelectFragment extends BaseMagicFragment
    implements MagicPage, MagicThemeRvAdapter.OnItemClickListener {

  private RecyclerView recyclerView;
  private LinearLayoutManager layoutManager;

  private MagicThemeRvAdapter themeAdapter;

  private MagicVideoThemeViewModel viewModel;

  private void bindThemeFilter() {
    // While playback is running, the handler returns true and the theme data stops here; otherwise
    // it goes on via delegateToNext.
    viewModel.setInterceptor(new MagicVideoHandler() {
      @Override
      public boolean handle(MagicVideoListData data) {
        if (MagicThemeSelectFragment.this.getModuleContract().getFragmentActions().isPlaying()) {
          return true;
        }

        return this.delegateToNext(data);
      }
    });
  }

  private void observeData() {
    viewModel = getModuleContract().getThemeViewModel();
    viewModel.getSelectedData().observe(getViewLifecycleOwner(), new Observer<MagicVideoListData>() {
      @Override
      public void onChanged(MagicVideoListData magicVideo) {
        // Both the previous and the new item are refreshed, so each redraws its cover from its own
        // view status.
        int preMagicId = viewModel.getPreviousMagicId();

        // payload 2: selection changed
        themeAdapter.notifyMagicChanged(preMagicId, 2);
        themeAdapter.notifyMagicChanged(magicVideo.getMagicId(), 2);

        updateSelection(preMagicId, magicVideo.getMagicId());
      }
    });

    // Tied to the view lifecycle, so updates stop reaching the adapter once the view is destroyed.
    MagicVideoDownloadRepository.getInstance().getUpdatedIds().observe(getViewLifecycleOwner(), new Observer<Integer>() {
      @Override
      public void onChanged(Integer magicId) {
        // payload 1: download state changed
        themeAdapter.notifyMagicChanged(magicId, 1);
      }
    });

    bindThemeFilter();
  }

  /**
   * Id 0 is the none item. Leaving it (preId 0) hides the guide and shows the panel, and moving to
   * it (curId 0) does the reverse. Switching between two real themes changes neither, and when
   * both ids are 0 the first branch runs.
   */
  private void updateSelection(int preId, int curId) {
    if (preId == 0) {
      getModuleContract().setGuideVisible(false);
      getModuleContract().getVideoController().setPanelVisible(true);
    } else if (curId == 0) {
      getModuleContract().setGuideVisible(true);
      getModuleContract().getVideoController().setPanelVisible(false);
    }

    scrollToPosition(curId);
  }

  @Override
  public void onItemClick(int pos, MagicVideoListData data) {
    // This only reports the click and requests the switch; the list updates later, when the
    // selected data changes.
    StatReporter.report("c000_funny_magic_preview",
        MagicConfig.getThemeName(data.getMagicId()));
    playMagic(data.getMagicId());
  }

  @Override
  public void scrollToPosition(int magicId) {
    // The position is resolved now, and the scroll runs 200 ms later on the view's queue; unknown
    // ids resolve to position 0.
    final int pos = themeAdapter.getPositionOfMagic(magicId);
    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(pos), 200);
  }

  @Override
  public void initViews(@Nullable Bundle savedInstanceState) {

    recyclerView = findView(R.id.a_j);
    themeAdapter = new MagicThemeRvAdapter();

    layoutManager = new SlowLinearLayoutManger(getContext());
    layoutManager.setOrientation(RecyclerView.HORIZONTAL);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(themeAdapter);

    themeAdapter.setOnItemClickListener(this);

    // Statuses are reset before the list reaches the adapter, so the first bind sees the reset
    // state.
    MagicVideoListRepository.getInstance().resetViewStatuses();
    themeAdapter.setMagicList(getModuleContract().getListData());

    // Must come after the adapter is set up, because LiveData can deliver a current value to the
    // observers, which call themeAdapter.
    observeData();
  }

  @Override
  public int getLayoutId() {
    return R.layout.dn;
  }

  public void playMagic(int magicId) {
    viewModel.switchTheme(magicId);
  }

  @Override
  public int getSelectedMagicId() {
    MagicVideoListData data = viewModel.getSelectedData().getValue();
    // Returns 0, the none item, while nothing has been selected.
    return (null != data) ? data.getMagicId() : 0;
  }
}
