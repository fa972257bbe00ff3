/*
 * Shows the magic material list and drives its first load. onCreateView inflates the layout and
 * binds views. initRecyclerView then registers on the event bus and does one of three things:
 * fills the adapter from MagicMaterialManager, shows the spinner for a load already running, or
 * starts a load through the download button. The event handlers run on the main thread, and the
 * list handlers act only on magic events. A loaded list stops the spinner and reloads the adapter,
 * a failed one shows the empty view, and download events pass progress to the adapter.
 */
package com.video.master.function.materialstore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.video.master.application.EventBusHelper;
import com.video.master.base.fragment.BaseFragment;
import com.video.master.function.materialstore.adapter.MaterialMagicAdapter;
import com.video.master.function.materialstore.event.DownloadEvent;
import com.video.master.function.materialstore.event.ListFailedEvent;
import com.video.master.function.materialstore.event.ListLoadedEvent;
import com.video.master.function.materialstore.manager.MagicMaterialManager;
import com.video.master.ui.ProgressWheel;
import com.zalmevik.video.master.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MaterialMagicFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MaterialMagicAdapter adapter;
    private View emptyView;
    private View downloadButton;
    private ProgressWheel progressWheel;
    /**
     * Lets the scroll listener skip the first onScrolled call, which RecyclerView also sends after
     * layout, unless the store was opened with userFrom 0.
     */
    private boolean firstScroll = true;

    private void initRecyclerView() {
        // Registered here and unregistered in onDestroy. The onEvent handlers use adapter and
        // progressWheel, which are set within this same main-thread call.
        EventBusHelper.register(this);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new MaterialMagicAdapter(getActivity(), true);
        boolean hasMaterial = MagicMaterialManager.getInstance().getMaterials().size() > 0;
        if (hasMaterial) {
            adapter.loadData();
        } else { // data is not loaded, show loading View
            if (MagicMaterialManager.getInstance().isLoading()) {
                progressWheel.setVisibility(View.VISIBLE);
                progressWheel.startSpinning();
            } else {
                emptyView.setVisibility(View.VISIBLE);
                // Goes through onClick, which hides the empty view again and starts
                // loadMaterials(true). This needs bindViews to have attached the click listener
                // first.
                downloadButton.performClick();
            }
        }
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast requires the host to be a MaterialStoreActivity; otherwise it throws
                // ClassCastException.
                if (((MaterialStoreActivity)getActivity()).getUserFrom() == 0
                                || !firstScroll) {
                    adapter.updateVisibleRange(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
                }
                firstScroll = false;
            }
        });
    }

    private void bindViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rr);
        emptyView = rootView.findViewById(R.id.rm);
        downloadButton = rootView.findViewById(R.id.ro);
        progressWheel = (ProgressWheel) rootView.findViewById(R.id.rq);
        downloadButton.setOnClickListener(this);
    }

    /**
     * Does nothing before onCreateView. layoutManager is set in the same method as adapter, so it
     * is non-null whenever adapter is.
     */
    public void refreshList() {
        if (adapter != null) {
            adapter.clearRequestedFlags();
            adapter.updateVisibleRange(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(downloadButton)) {
            emptyView.setVisibility(View.GONE);
            progressWheel.setVisibility(View.VISIBLE);
            progressWheel.startSpinning();
            MagicMaterialManager.getInstance().loadMaterials(true);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dp, container, false);
        bindViews();
        initRecyclerView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadEvent event) {
        // Not filtered by isMagic, so the adapter sees every download event.
        adapter.onDownloadProgress(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ListLoadedEvent event) {
        // Both fragments subscribe to the same event types, so only magic list events are handled
        // here.
        if (event.isMagic()) {
            progressWheel.stopSpinning();
            progressWheel.setVisibility(View.GONE);
            adapter.loadData();
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ListFailedEvent event) {
        if (event.isMagic()) {
            progressWheel.stopSpinning();
            progressWheel.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
