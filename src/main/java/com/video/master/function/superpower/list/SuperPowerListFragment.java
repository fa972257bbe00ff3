/*
 * Shows the super power grid and keeps the host's detail view on the selected entry. The host must
 * implement OnDetailRefreshListener; when it is the store activity, the wanted entry id is read on
 * attach. Until the material manager has data, eight placeholder entries with id -1 are shown and
 * the first is selected. Event bus events drive the rest: a ResultEvent reloads the grid from the
 * manager and restores the selection by id, and a MaterialProgressEvent updates one item by
 * payload. A LaunchChecker starts a load when it reports network and nothing is loaded yet.
 */
package com.video.master.function.superpower.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.launch.LaunchChecker;

import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.base.adapter.BaseGridLayoutManager;
import com.video.master.base.fragment.BaseFragment;
import com.video.master.function.superpower.SuperPowerMaterialManager;
import com.video.master.function.superpower.SuperPowerReporter;
import com.video.master.function.superpower.SuperPowerStoreActivity;
import com.video.master.function.superpower.bean.SuperPowerBean;
import com.video.master.function.superpower.e.MaterialProgressEvent;
import com.video.master.function.superpower.e.ResultEvent;
import com.video.master.function.videolist.DividerGridItemDecoration;
import com.video.master.ui.CommonTitle;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.network.NetworkUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.wowhttp.MaterialDownloadState;
import com.zalmevik.video.master.R;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SuperPowerListFragment extends BaseFragment implements SuperPowerListAdapter.OnPowerSelectedListener, CommonTitle.OnBackListener {

    /**
     * Created in onCreateView. onActivityCreated calls setData on it, which relies on the view
     * being created first, as the fragment lifecycle ensures.
     */
    public SuperPowerListAdapter adapter;
    private OnDetailRefreshListener detailListener;
    private CommonTitle titleBar;
    private String TAG = "PowerListFragment";

    public RecyclerView recyclerView;
    /**
     * Index of the selected entry in the adapter. It can point past the end of a newer, shorter
     * list, which applySelection resets to 0.
     */
    private int curPosition = 0;
    /**
     * Id of the entry to select once real data arrives; it remains 0 when the host is not the
     * store activity.
     */
    private long superInnerId;
    /**
     * Once true it stays true. Only the placeholder path in onPowerSelected checks it, so that
     * path starts at most one load.
     */
    private boolean requestSent = false;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.verbose(TAG, "onActivityCreated");
        SuperPowerMaterialManager.getInstance().resetLoading();
        if (SuperPowerMaterialManager.getInstance().getMaterials() == null
                || SuperPowerMaterialManager.getInstance().getMaterials().isEmpty()) {
            // Eight entries with id -1 and no title or cover stand in for the grid until materials
            // exist.
            List<SuperPowerBean> fakeList = new ArrayList<>();
            for (int i = 0; i < 8; i++) {
                SuperPowerBean bean = new SuperPowerBean(-1, null, null);
                fakeList.add(bean);
            }
            adapter.setData(fakeList,curPosition);

            // Selecting a placeholder goes through onPowerSelected, which can itself start a load
            // here because requestSent is still false.
            onPowerSelected(curPosition,fakeList.get(curPosition));
        }
        SuperPowerMaterialManager.getInstance().loadMaterialList(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host without the interface throws, so detailListener is set for the rest of the
        // fragment's life.
        if (!(context instanceof SuperPowerListFragment.OnDetailRefreshListener)) {
            throw new RuntimeException(context.toString() + " must implement OnDetailRefreshListener");
        }
        detailListener = (SuperPowerListFragment.OnDetailRefreshListener) context;

        if (context instanceof SuperPowerStoreActivity) {
            curPosition = 0;
            superInnerId = ((SuperPowerStoreActivity) context).getSuperId();
            DebugLog.verbose(TAG, "onAttach-----mCurPosition=" + curPosition + "---------superInnerID=" + superInnerId);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.e3, container, false);
        // Registered here and unregistered only in onDestroy, so events keep arriving after the
        // view is destroyed until then.
        EventBusHelper.register(this);

        titleBar = (CommonTitle) view.findViewById(R.id.ags);
        titleBar.setBackGroundColor(android.R.color.transparent);
        titleBar.setTitleName(getResources().getString(R.string.home_power));
        titleBar.setOnBackListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.agm);

        // Two columns, and the divider below is built with the same span count.
        final BaseGridLayoutManager layoutManager = new BaseGridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        final DividerGridItemDecoration.Builder itemDecorationBuilder = new DividerGridItemDecoration.Builder();
        itemDecorationBuilder.setDrawInnerDivider(true);
        itemDecorationBuilder.setDrawLeft(false);
        itemDecorationBuilder.setDrawTop(false);
        itemDecorationBuilder.setDrawRight(false);
        itemDecorationBuilder.setSpacing(DensityUtils.dpToPx(getContext(), 5.0F));
        itemDecorationBuilder.setSpanCount(2);
        final DividerGridItemDecoration divider = itemDecorationBuilder.build();
        recyclerView.addItemDecoration(divider);

        adapter = new SuperPowerListAdapter(getActivity(), Collections.<SuperPowerBean>emptyList(), this);
        recyclerView.setAdapter(adapter);
        //解决刷新闪烁问题
        try {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        } catch (Exception e) {
            // DefaultItemAnimator is a SimpleItemAnimator, so with the animator set above the cast
            // succeeds; another animator type would be caught here.
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResultEvent event) {
        // The success flag is only logged, and the grid is rebuilt whenever the manager holds
        // materials.
        DebugLog.verbose(TAG, "event.isSuccess = " + event.success);
        List<SuperPowerBean> materials = SuperPowerMaterialManager.getInstance().getMaterials();
        if (materials != null && !materials.isEmpty()) {
            for (SuperPowerBean superPower : materials) {
                DebugLog.verbose(TAG, "superPower = " + superPower.toString());
                DebugLog.verbose(TAG, "mCoverUrl = " + superPower.getCoverUrl());
                DebugLog.verbose(TAG, "mIntro = " + superPower.getIntro());
                DebugLog.verbose(TAG, "mVideoUrl = " + superPower.getVideoUrl());
                DebugLog.verbose(TAG, "mZipUrl = " + superPower.getZipUrl());
            }
            restoreSelection();
        }
        // With no network and an expired list, the toast appears even when cached materials were
        // just shown.
        if (!NetworkUtils.isNetworkAvailable(WowApplication.getApp()) && getContext() != null) {
            if (SuperPowerMaterialManager.getInstance().isListExpired())
                Toast.makeText(getContext(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DebugLog.verbose(TAG, "onViewCreated");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LaunchChecker event) {
        DebugLog.verbose(TAG, "event.isNetworkOK = " + event.isNetworkAvailable());
        // Loads only when the network is reported up and nothing is loaded yet, and marks the
        // request so the placeholder path does not start another.
        if (event.isNetworkAvailable() && (SuperPowerMaterialManager.getInstance().getMaterials() == null
                || SuperPowerMaterialManager.getInstance().getMaterials().isEmpty())) {
            SuperPowerMaterialManager.getInstance().loadMaterialList(false);
            requestSent = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final MaterialProgressEvent event) {
        if (event == null) {
            return;
        }
        // Each state maps to an adapter payload: downloading is 2, finished is 3, failed is 4 and
        // waiting is 5. Any other state is ignored.
        if (event.getState() == MaterialDownloadState.DOWNLOADING) {
            DebugLog.verbose(TAG, "DOWNLOADING Position=" + event.getPosition() + "  Name=" + event.getName() + "  Progress=" + event.getProgress());
            adapter.notifyItemChanged(event.getPosition(),2);
        } else if (event.getState() == MaterialDownloadState.DOWNLOAD_FINISH) {
            // The finished update is delayed by 300 ms and delivered on the main thread. It is
            // dropped if the fragment has left its activity.
            Flowable.just(event.getPosition())
                      .delay(300L, TimeUnit.MILLISECONDS)
                      .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                      .subscribe(new Consumer<Integer>() {
                          @Override
                          public void accept(Integer integer) throws Exception {
                              if(integer == null){
                                  return;
                              }
                              DebugLog.verbose(TAG, "DOWNLOADING Position=" + integer+ "  Thread Name=" + Thread.currentThread().getName() + "  Progress=" + event.getProgress());
                              // The child back stack is left untouched here; only onBackClick pops it.
                              if (SuperPowerListFragment.this.getActivity() == null || SuperPowerListFragment.this.isDetached()) {
                                  return;
                              }
                              adapter.notifyItemChanged(integer,3);
                          }
                      });
        } else if (event.getState() == MaterialDownloadState.DOWNLOAD_FAILED) {
            adapter.notifyItemChanged(event.getPosition(),4);
        } else if (event.getState() == MaterialDownloadState.WAITING_DOWNLOAD) {
            adapter.notifyItemChanged(event.getPosition(),5);
        }
    }

    @Override
    public void onPowerSelected(int position, SuperPowerBean power) {
        // Ignores null entries and calls made after the fragment has left its activity. Otherwise
        // the position and detail refresh apply to placeholders too.
        if (getActivity() == null || isDetached() || power == null) {
            return;
        }
        curPosition = position;
        detailListener.onDetailRefresh(position, power);
        // Id -1 marks a placeholder, and selecting one may start a load while none has been sent
        // and nothing is loaded. A real entry is reported with its name and id.
        if (power.getId() == -1) {
            if (!requestSent && (SuperPowerMaterialManager.getInstance().getMaterials() == null
                    || SuperPowerMaterialManager.getInstance().getMaterials().isEmpty())) {
                SuperPowerMaterialManager.getInstance().loadMaterialList(false);
                requestSent = true;
            }
        } else {
            SuperPowerReporter.reportEventWithValue("c000_super_sel", power.getName(), power.getId());
        }
    }

    @Override
    public void onBackClick() {
        // Back first pops the child back stack; only when nothing is popped does the activity
        // handle it.
        if (!popChildBackStack()) {
            if (getActivity() == null || isDetached()) {
                return;
            }
            getActivity().onBackPressed();
        }
    }

    public interface OnDetailRefreshListener {
        void onDetailRefresh(int position, SuperPowerBean item);
    }

    /**
     * Selects the entry whose id equals superInnerId. Example: ids 5, 9 and 12 with superInnerId 9
     * give position 1. With duplicate ids the last match wins, and with no match curPosition keeps
     * its earlier value.
     */
    private void restoreSelection() {
        if (!SuperPowerMaterialManager.getInstance().getMaterials().isEmpty()) {
            List<SuperPowerBean> materials = SuperPowerMaterialManager.getInstance().getMaterials();
            for (int i = 0; i < materials.size(); i++) {
                SuperPowerBean bean = materials.get(i);
                if (bean != null) {
                    if (bean.getId() == superInnerId) {
                        curPosition = i;
                    }
                }
            }
            DebugLog.verbose(TAG, "initData-------mCurPosition=" + curPosition + "---------superInnerID=" + superInnerId);

            applySelection();
        }
    }

    private void applySelection() {
        // Resets a stale index. If a placeholder at position 6 was selected and the real list has
        // 3 entries, selection falls back to 0.
        if (curPosition >= SuperPowerMaterialManager.getInstance().getMaterials().size()) {
            curPosition = 0;
        }
        this.adapter.setData(SuperPowerMaterialManager.getInstance().getMaterials(),curPosition);
        // Selects directly rather than through a click, so the host's detail view refreshes and a
        // real entry is reported without user input.
        onPowerSelected(curPosition, SuperPowerMaterialManager.getInstance().getMaterials().get(curPosition));
    }
}
