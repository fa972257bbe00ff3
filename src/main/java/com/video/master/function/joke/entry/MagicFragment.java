/*
 * Shows the magic-video themes as a vertical list and starts a gif download check for them.
 * onCreateView builds the RecyclerView and subscribes to MagicVideoListRepository's list status.
 * On the loaded state, the adapter takes the repository's items, and the download check runs if
 * the page is visible. The check runs at most once per instance, triggered by that load or by
 * setUserVisibleHint making the page visible. Visibility changes also start or stop the gifs in
 * every holder the adapter has bound. A row click opens VideoListFragmentActivity for the chosen
 * magic id, and onDestroy cancels downloads.
 */
package com.video.master.function.joke.entry;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.stats.StatReporter;

import com.video.master.function.magicvideo.entity.ArtDownloadStatus;
import com.video.master.function.magicvideo.entity.MagicConfig;
import com.video.master.function.magicvideo.entity.MagicVideoListData;
import com.video.master.function.magicvideo.manager.GifDownloadManager;
import com.video.master.function.magicvideo.manager.MagicVideoListRepository;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.util.List;

public class MagicFragment extends Fragment implements MagicListRecyclerAdapter.OnMagicClickListener {

    private View rootView;

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private MagicListRecyclerAdapter adapter;
    /**
     * Keeps GifDownloadManager.refresh to one call per fragment instance.
     */
    private boolean gifCheckStarted = false;

    // list status: 1 = loading, 0 = loaded, -1 = failed
    private Observer<ArtDownloadStatus> listObserver = new Observer<ArtDownloadStatus>() {
        @Override
        public void onChanged(@Nullable ArtDownloadStatus status) {
            // The numeric state is read from the status object; states other than the three listed
            // are ignored.
            switch (status.getState()) {
                case 1:
                    //loading
                    DebugLog.verbose("MagicFragment", "Magic列表信息加载中");
                    break;
                case 0:
                    List<MagicVideoListData> data = MagicVideoListRepository.getInstance().getItems();
                    // setItems stores this list reference as is and redraws every row.
                    adapter.setItems(data);
                    // A hidden page leaves the download check to setUserVisibleHint.
                    if (getUserVisibleHint()) {
                        checkGifDownloads();
                    }
                    DebugLog.verbose("MagicFragment", "Magic列表信息加载完成");
                    break;
                case -1:
                    DebugLog.verbose("MagicFragment", "Magic列表信息加载失败...");
                    Toast.makeText(getActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void checkGifDownloads() {
        if (gifCheckStarted) {
            return;
        }

        gifCheckStarted = true;
        DebugLog.verbose("MagicFragment", "开始检测gif资源是否需要下载");
        // Passes the same items the adapter was just given.
        GifDownloadManager.getInstance().refresh(MagicVideoListRepository.getInstance().getItems());
    }

    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.a_j);
        recyclerView.addItemDecoration(new MagicEntryItemDecoration());
        adapter = new MagicListRecyclerAdapter();
        // A vertical, non-reversed list, which MagicEntryItemDecoration spaces with equal side
        // margins on every row.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnMagicClickListener(this);
        // The fragment is the lifecycle owner, so LiveData delivers the current status once the
        // fragment is active, even if loading finished earlier.
        MagicVideoListRepository.getInstance().getListStatus().observe(this, listObserver);
    }


    public static MagicFragment newInstance(int type, String actionBarTitle) {
        MagicFragment fragment = new MagicFragment();
        Bundle args = new Bundle();
        args.putString("KEY_TITLE", actionBarTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onMagicClick(MagicVideoListData data) {
        final Intent intent = VideoListFragmentActivity.newIntent(getActivity());
        // These extras tell the target activity that it was opened from entrance 17 and which
        // magic id was tapped.
        intent.putExtra("go_through_entrance", 17);
        intent.putExtra("key_click_from_magic_id", data.getMagicId());
        startActivity(intent);
        // "2" marks the magic entry, where the face page sends "1" for the same event name.
        StatReporter.uploadEvent("c000_funny_detail_ent", MagicConfig.getThemeName(data.getMagicId()), "2");
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.go, container, false);
        initRecyclerView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On this page only onDestroy cancels downloads; a row click does not.
        GifDownloadManager.getInstance().cancelDownloads();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before the view exists; in that case the observer runs the first
        // check when loading finishes.
        if (adapter == null) {
            return;
        }

        if (isVisibleToUser) {
            checkGifDownloads();
            // showAllGifs and hideAllGifs reach every holder the adapter has bound so far.
            adapter.showAllGifs();
        } else {
            adapter.hideAllGifs();
        }
    }
}
