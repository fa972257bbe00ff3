/*
 * Shows the face-joke list as a two-column grid and starts a gif download check for it.
 * onCreateView builds the RecyclerView, adapter and decoration, then subscribes to the shared
 * JokeRepository load state; when that state reports the list as loaded, the adapter receives the
 * repository's list. The download check runs at most once per fragment instance. It starts either
 * when the list loads while this is the visible page or later when setUserVisibleHint makes the
 * page visible. A click opens the result screen, reports a stat event and cancels pending
 * downloads; onDestroy also cancels them.
 */
package com.video.master.function.joke.entry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.stats.StatReporter;

import com.video.master.function.joke.entity.FaceJokeListData;
import com.video.master.function.joke.entity.FaceJokeResources;
import com.video.master.function.joke.model.JokeDownloadManager;
import com.video.master.function.joke.model.JokeRepository;
import com.video.master.function.joke.result.FaceJokeResultActivity;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.util.List;

public class FunnyFaceFragment extends Fragment implements FaceJokeListRecyclerAdapter.OnItemClickListener {

    private View rootView;

    private RecyclerView recyclerView;
    private FaceJokeListRecyclerAdapter adapter;
    private GridLayoutManager gridLayoutManager;

    // load state: 3 = list loaded, 2 = loading failed
    private Observer<Integer> listObserver = new Observer<Integer>() {
        @Override
        public void onChanged(@Nullable final Integer status) {
            // Codes other than the two handled here are ignored and leave the grid unchanged.
            switch (status) {
                case 3:
                    List<FaceJokeListData> data = JokeRepository.getInstance().getFaceJokeList();
                    adapter.setItems(data);

                    // Only the page the user currently sees starts the download check; a hidden
                    // page leaves it to setUserVisibleHint.
                    if (getUserVisibleHint()) {
                        checkGifDownloads();
                    }
                    DebugLog.verbose("JokeConst", "FaceJoke列表信息加载完成");
                    break;
                case 2:
                    DebugLog.verbose("JokeConst", "FaceJoke列表信息加载失败...");
                    Toast.makeText(getActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Keeps updateList to one call per fragment instance, however often the list reloads or the
     * page becomes visible again.
     */
    private boolean gifCheckStarted = false;

    private void checkGifDownloads() {
        if (gifCheckStarted) {
            return;
        }
        gifCheckStarted = true;
        DebugLog.verbose("JokeConst", "开始检测gif资源是否需要下载");
        JokeDownloadManager.getInstance().updateList(JokeRepository.getInstance().getFaceJokeList());
    }

    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.a_g);
        recyclerView.addItemDecoration(new JokeEntryItemDecoration());
        adapter = new FaceJokeListRecyclerAdapter();
        // A span count of 2 matches JokeEntryItemDecoration, which treats even adapter positions
        // as the left column.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        // The fragment is the lifecycle owner, so LiveData delivers its current value once the
        // fragment is active. A list loaded before this view existed still fills the grid.
        JokeRepository.getInstance().getLoadState().observe(this, listObserver);
    }

    public static FunnyFaceFragment newInstance(int type, String actionBarTitle) {
        FunnyFaceFragment fragment = new FunnyFaceFragment();
        Bundle args = new Bundle();
        args.putString("KEY_TITLE", actionBarTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onItemClick(FaceJokeListData data) {
        int faceResId = data.getResourceId();
        FaceJokeResultActivity.start(getActivity(), faceResId);
        // The last argument "1" marks the face entry; MagicFragment sends "2" for the same event
        // name.
        StatReporter.uploadEvent("c000_funny_detail_ent", FaceJokeResources.getFaceJokeName(faceResId), "1");

        // Leaving the list for the result screen cancels any gif downloads still running.
        JokeDownloadManager.getInstance().cancelAll();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fj, container, false);

        initRecyclerView();

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        JokeDownloadManager.getInstance().cancelAll();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before onCreateView, when no adapter exists yet; in that case
        // the observer runs the check on the first load.
        if (adapter == null) {
            return;
        }

        if (isVisibleToUser) {
            checkGifDownloads();
            // The visible page animates its gifs and a hidden page stops them.
            adapter.startAllGifs();
        } else {
            adapter.stopAllGifs();
        }
    }
}
