/*
 * Shows one tab of media thumbnails in a three-column grid, and the integer type chooses what it
 * shows: 0 the combined list, 1 videos, 2 photos. The type comes from saved state or from the
 * arguments. A folder arrives through setFolder; if the view is not built yet, the call is queued
 * in pendingTask and replayed at the end of onCreateView. Selection lives in each ThumbnailBean's
 * multi-selected flag, and clearSelection and updateSelection keep the adapter's selectedCount in
 * step with it. The adapter reports check changes through onItemCheckedChanged, which logs an
 * event and passes the change to the OnItemSelectedListener.
 */
package com.video.master.function.videolist.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.video.master.base.fragment.BaseFragment;
import com.video.master.function.home.ThumbnailBean;
import com.video.master.function.videolist.DividerGridItemDecoration;
import com.video.master.function.videolist.adapter.VideoFragmentListAdapter;
import com.video.master.function.videolist.bean.VideoPhotoFolderBean;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.util.Collections;
import java.util.List;

public class VideoListFragment extends BaseFragment implements VideoFragmentListAdapter.OnItemCheckListener {

    private RecyclerView recyclerView;
    private ViewStub emptyStub;
    private View emptyView;
    private View rootView;
    private TextView emptyText;
    private ImageView emptyImage;
    private int spacing;
    /**
     * The list taken from the folder for this tab. Positions reported by the adapter are used
     * directly as indexes into it.
     */
    private List<ThumbnailBean> thumbnails;
    private VideoPhotoFolderBean folder;
    private RecyclerView.LayoutManager layoutManager;
    private VideoFragmentListAdapter adapter;
    private int type = 0;
    /**
     * Holds a deferred setFolder call that onCreateView runs once the adapter exists.
     */
    private Runnable pendingTask;
    /**
     * Not stored in the Bundle. After the fragment is recreated it must be set again through
     * setOnItemSelectedListener.
     */
    private OnItemSelectedListener listener;
    private String title;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored state takes precedence over the arguments; the arguments are only read on a
        // first creation.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("VIDEO_KEY_TYPE");
            title = savedInstanceState.getString("VIDEO_KEY_TITLE");
            folder = savedInstanceState.getParcelable("VIDEO_KEY_LIST");
        }else {
            Bundle bd = getArguments();
            if(bd!=null){
                type = bd.getInt("VIDEO_KEY_TYPE");
                title = bd.getString("VIDEO_KEY_TITLE");
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.be, container, false);
        recyclerView = rootView.findViewById(R.id.u5);
        emptyStub = rootView.findViewById(R.id.u6);
        // The grid's span count of 3 must match builder.setSpanCount(3), or the dividers will not
        // line up with the columns.
        layoutManager = new GridLayoutManager(getContext(), 3);
        // 2dp of spacing, converted to pixels. It is also added to the grid height in
        // showFooterHolder.
        spacing = DensityUtils.dpToPx(getContext(), 2.0F);
        DividerGridItemDecoration.Builder builder = new DividerGridItemDecoration.Builder();
        builder.setDrawLeft(true);
        builder.setDrawTop(true);
        builder.setDrawRight(true);
        builder.setDrawBottom(true);
        builder.setSpacing(spacing);
        builder.setSpanCount(3);
        DividerGridItemDecoration itemDecoration = builder.build();
        // The adapter starts with an empty list and is filled later by setFolder.
        adapter = new VideoFragmentListAdapter(getContext(), Collections.<ThumbnailBean>emptyList(), this, type);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // If the animator is null or not a SimpleItemAnimator, the exception is only printed and
        // the default animator stays. Otherwise the animator is removed, so notifyItemChanged
        // redraws a row without animation.
        try {
            SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            // 取消动画
            itemAnimator.setSupportsChangeAnimations(false);
            recyclerView.setItemAnimator(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Replays a setFolder call made before the view existed. The task is cleared so it runs
        // only once.
        if (pendingTask != null) {
            pendingTask.run();
            pendingTask = null;
        }
        return rootView;
    }

    public int getType() {
        return type;
    }

    /**
     * Unselects every item that has a non-empty path and decrements selectedCount once for each
     * such item, whether or not it was selected. The floor of zero stops the count going negative:
     * with 5 items and a count of 2, the count ends at 0.
     */
    public void clearSelection() {
        if (thumbnails == null) return;
        for (int i = 0; i < thumbnails.size(); i++) {
            ThumbnailBean item = thumbnails.get(i);
            if (item != null && !TextUtils.isEmpty(item.getPath())) {
                item.setMultiSelected(false);
                if (adapter.selectedCount > 0) {
                    adapter.selectedCount--;
                }
                adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Updates only the first item whose path equals the given path, adjusts the count and
     * refreshes that one row before returning. An unknown path changes nothing.
     */
    public void updateSelection(String path, boolean isSelect) {
        if (thumbnails == null) return;
        for (int i = 0; i < thumbnails.size(); i++) {
            ThumbnailBean item = thumbnails.get(i);
            if (item != null && !TextUtils.isEmpty(item.getPath()) && item.getPath().equals(path)) {
                item.setMultiSelected(isSelect);
                if (isSelect) {
                    adapter.selectedCount++;
                } else {
                    if (adapter.selectedCount > 0) {
                        adapter.selectedCount--;
                    }
                }
                adapter.notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Returns early when the fragment has no activity or is detached, so a late call has no
     * effect.
     */
    public void showEmptyView() {
        if (getActivity() == null || isDetached()) {
            return;
        }
        recyclerView.setVisibility(View.GONE);
        inflateEmptyView();
        emptyView.setVisibility(View.VISIBLE);
    }

    public void hideEmptyView() {
        if (getActivity() == null || isDetached()) {
            return;
        }
        if(emptyView!=null){
            emptyView.setVisibility(View.GONE);
        }
    }

    public void notifyDataChanged() {
        if (getActivity() == null || isDetached()) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Inflates the ViewStub at most once, because emptyView stays non-null afterwards. A type
     * other than 0, 1 or 2 leaves the placeholder text and image unset.
     */
    private void inflateEmptyView() {
        if (emptyStub != null && emptyView == null) {
            emptyStub.inflate();
            emptyView = rootView.findViewById(R.id.ap8);
            emptyText = emptyView.findViewById(R.id.ap_);
            emptyImage = emptyView.findViewById(R.id.ap9);
            switch (type) {
                case 0:
                    emptyText.setText(R.string.video_select_empty_all_hint);
                    Glide.with(getContext()).load(R.drawable.v6).into(emptyImage);
                    break;
                case 1:
                    emptyText.setText(R.string.video_select_empty_video_hint);
                    Glide.with(getContext()).load(R.drawable.v7).into(emptyImage);
                    break;
                case 2:
                    emptyText.setText(R.string.video_select_empty_photo_hint);
                    Glide.with(getContext()).load(R.drawable.v5).into(emptyImage);
                    break;
            }
        }
    }

    /**
     * Only type and title are saved; the folder and the listener are not written here.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("VIDEO_KEY_TYPE", type);
        outState.putString("VIDEO_KEY_TITLE", title);
    }

    /**
     * The listener is assigned directly to the instance rather than put in the arguments, so a
     * fragment recreated by the system starts without one.
     */
    public static VideoListFragment newInstance(int type, String title, final OnItemSelectedListener l) {
        VideoListFragment f = new VideoListFragment();
        Bundle args = new Bundle();
        args.putInt("VIDEO_KEY_TYPE", type);
        args.putString("VIDEO_KEY_TITLE", title);
        f.setArguments(args);
        f.listener = l;
        return f;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener l) {
        this.listener = l;
    }

    /**
     * Passes the grid's on-screen top coordinate, its height plus the spacing, and its total
     * vertical scroll range to the adapter, which uses them for its footer.
     */
    public void showFooterHolder(boolean isShow) {
        if (recyclerView == null || adapter == null) {
            return;
        }
        int[] location = new int[2];
        recyclerView.getLocationOnScreen(location);
        DebugLog.verbose("VideoListFragment", "RecyclerWrapperActivity showRecyclerFooterBottomHolder---isShow=" + isShow + " computeVerticalScrollRange=" + recyclerView.computeVerticalScrollRange());
        adapter.setFooterVisible(isShow, location[1], recyclerView.getHeight() + spacing, recyclerView.computeVerticalScrollRange());
    }

    /**
     * The field is stored before the adapter check so that the queued task reads the latest
     * folder. For example, two calls made before onCreateView leave a single task that applies the
     * second folder.
     */
    public void setFolder(VideoPhotoFolderBean folderBean) {
        this.folder = folderBean;
        if (adapter == null) {
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    setFolder(folder);
                }
            };
            return;
        }
        // A null folder sets an empty list but leaves the adapter's items unchanged. A type
        // outside 0 to 2 leaves thumbnails as it was.
        switch (type) {
            case 0:
                if (folderBean != null) {
                    thumbnails = folderBean.getAllThumbnails();
                    adapter.replaceItems(folderBean.getAllThumbnails());
                } else {
                    thumbnails = Collections.emptyList();
                }
                break;
            case 1:
                if (folderBean != null) {
                    thumbnails = folderBean.getVideos();
                    adapter.replaceItems(folderBean.getVideos());
                } else {
                    thumbnails = Collections.emptyList();
                }
                break;
            case 2:
                if (folderBean != null) {
                    thumbnails = folderBean.getPhotos();
                    adapter.replaceItems(folderBean.getPhotos());
                } else {
                    thumbnails = Collections.emptyList();
                }
                break;
        }
        // With a null folder or an empty list the placeholder is shown. Otherwise the grid is
        // shown, and inflateEmptyView runs first so that emptyView exists before it is hidden.
        if (folder == null || thumbnails == null || (thumbnails != null && thumbnails.isEmpty())) {
            showEmptyView();
        } else {
            if (getActivity() == null || isDetached()) {
                return;
            }
            recyclerView.setVisibility(View.VISIBLE);
            inflateEmptyView();
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemCheckedChanged(final int postion, final boolean isCheck) {
        // type 4 is a video item, anything else is tracked as a picture
        if (thumbnails.get(postion).getType() == 4) {
            if (isCheck) {
                com.video.master.function.videolist.EventTracker.trackSimpleEvent("c000_edit_select_sel");
            } else {
                com.video.master.function.videolist.EventTracker.trackSimpleEvent("c000_edit_select_unsel");
            }
        } else {
            if (isCheck) {
                com.video.master.function.videolist.EventTracker.trackSimpleEvent("c000_edit_select_sel_pic");
            } else {
                com.video.master.function.videolist.EventTracker.trackSimpleEvent("c000_edit_select_unsel_pic");
            }
        }
        // The listener is called only when the position falls inside the current list.
        if (listener != null && thumbnails != null && thumbnails.size() > postion) {
            listener.onItemSelected(thumbnails.get(postion), postion, isCheck);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(ThumbnailBean bean, int position, boolean isCheck);
    }


}
