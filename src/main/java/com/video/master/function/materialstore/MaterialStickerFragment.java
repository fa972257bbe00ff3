/*
 * Shows the sticker material list with the same flow as the magic material fragment, but backed by
 * StickerMaterialManager. onCreateView inflates the shared layout and binds views before
 * initRecyclerView registers on the event bus. initRecyclerView then loads the adapter, shows the
 * spinner for a request in progress, or clicks the download button to request the list. List
 * events are handled only when isMagic is false, so magic list results on the same bus are
 * ignored, while every download event goes to the adapter.
 */
package com.video.master.function.materialstore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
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
import com.video.master.function.materialstore.manager.StickerMaterialManager;
import com.video.master.ui.ProgressWheel;
import com.zalmevik.video.master.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MaterialStickerFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MaterialMagicAdapter adapter;
    private View emptyView;
    private View downloadButton;
    private ProgressWheel progressWheel;
    /**
     * Skips updating the visible range on the first onScrolled call unless the store was opened
     * with userFrom 1.
     */
    private boolean firstScroll = true;

    private void initRecyclerView() {
        EventBusHelper.register(this);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Same adapter class as the magic list, constructed with false instead of true.
        adapter = new MaterialMagicAdapter(getActivity(), false);
        boolean hasMaterial = StickerMaterialManager.getInstance().getStickerList().size() > 0;
        if (hasMaterial) {
            adapter.loadData();
        } else { // data is not loaded, show loading View
            if (StickerMaterialManager.getInstance().isLoading()) {
                // A request already in flight only gets the spinner; its outcome arrives through
                // ListLoadedEvent or ListFailedEvent.
                progressWheel.setVisibility(View.VISIBLE);
                progressWheel.startSpinning();
            } else {
                emptyView.setVisibility(View.VISIBLE);
                // Routes through onClick, so the empty view is hidden again and
                // requestStickerList(true) runs. bindViews must have attached the listener before
                // this.
                downloadButton.performClick();
            }
        }
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Throws ClassCastException if the host is not a MaterialStoreActivity.
                if (((MaterialStoreActivity)getActivity()).getUserFrom() == 1
                        || !firstScroll) {
                    adapter.updateVisibleRange(layoutManager.findFirstVisibleItemPosition(),
                            layoutManager.findLastVisibleItemPosition());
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
     * Clears the adapter's requested flags, then passes the current visible rows to the adapter
     * again; it does nothing before onCreateView.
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
            StickerMaterialManager.getInstance().requestStickerList(true);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dp, container, false);
        bindViews();
        initRecyclerView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in initRecyclerView.
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadEvent event) {
        adapter.onDownloadProgress(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ListLoadedEvent event) {
        if (!event.isMagic()) {
            progressWheel.stopSpinning();
            progressWheel.setVisibility(View.GONE);
            adapter.loadData();
            // notifyDataSetChanged rebinds every row after loadData.
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ListFailedEvent event) {
        if (!event.isMagic()) {
            progressWheel.stopSpinning();
            progressWheel.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
