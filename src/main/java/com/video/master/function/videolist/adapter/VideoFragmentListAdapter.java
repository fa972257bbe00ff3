/*
 * Shows ThumbnailBean entries in a grid where tapping a cell toggles its multi-select state and
 * tapping its thumbnail opens a preview. The adapter keeps its own list, filled by the constructor
 * or replaceItems. The click handlers change the beans' selected flags in place, update the cell
 * directly and report the change to an OnItemCheckListener. The selection limit and multi-select
 * mode come from the host when it is a VideoListFragmentActivity, and selectedCount is only read
 * here, so the owner has to keep it current. Type 4 entries are videos, with a duration label and
 * extra file checks before a preview opens.
 */
package com.video.master.function.videolist.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.video.master.application.WowApplication;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.home.ThumbnailBean;
import com.video.master.function.shot.ShootStats;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.function.videolist.VideoListPreviewActivity;
import com.video.master.function.videolist.glide.ThumbnailLoader;
import com.video.master.ui.ClickThrottleListener;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.FormatUtils;
import com.video.master.utils.MediaUtil;
import com.video.master.utils.ToastUtils;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoFragmentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context context;
    /**
     * The adapter's own list: entries are copied in, so later adds or removes on the caller's list
     * don't reach the adapter, though the bean objects themselves are shared.
     */
    private List<ThumbnailBean> items = new ArrayList<>();

    private LayoutInflater inflater;
    private OnItemCheckListener listener;
    private boolean footerVisible = false;
    private boolean hasHeader = false;
    private int itemWidth;
    private int verticalPadding;
    private int horizontalPadding;

    public int selectedCount;

    public interface OnItemCheckListener
    {
        void onItemCheckedChanged(int index, boolean isChecked);
    }

    public VideoFragmentListAdapter(Context context, List<ThumbnailBean> items,
            OnItemCheckListener listener, int selectedCount)
    {
        this.context = context;
        this.items.addAll(items);
        this.listener = listener;
        // Cell size in pixels from DensityUtils; the paddings below derive from it.
        this.itemWidth = DensityUtils.calculateItemSize(context, 8, 3);
        horizontalPadding = DensityUtils.dpToPx(context, 10.0f);
        // Worked example: itemWidth 300 px on a density-3 screen gives 300/2.4 = 125, minus 66 px
        // for 22 dp and 30 px for 10 dp, so 29 px. Narrow cells whose result goes negative are
        // clamped to 0.
        verticalPadding = Math.max(
                (int) (itemWidth / 2.4f - DensityUtils.dpToPx(context, 22.0f) - horizontalPadding), 0);

        inflater = LayoutInflater.from(context);
        context.getResources().getDimensionPixelSize(R.dimen.bh);
        context.getResources().getDimensionPixelSize(R.dimen.rp);
        DensityUtils.getScreenWidth(context);
        DensityUtils.dpToPx(context, 2.0f);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    public int getSelectLimit()
    {
        // Outside VideoListFragmentActivity there is no limit, so the limit checks in the click
        // handlers never trigger.
        if (!(context instanceof VideoListFragmentActivity))
        {
            return Integer.MAX_VALUE;
        }

        return ((VideoListFragmentActivity) context).getPhotoSelectLimit();
    }

    public boolean isMultiSelectMode()
    {
        // Multi-select mode is whatever the host reports from isOnlyShowPhoto, and any other host
        // is never in this mode.
        if (!(context instanceof VideoListFragmentActivity))
        {
            return false;
        }

        return ((VideoListFragmentActivity) context).isOnlyShowPhoto();
    }

    public void setFooterVisible(boolean visible, int totalVideoCount, int totalPhotoCount,
            int totalDuration)
    {
        // The early return keeps repeated calls with the same value from sending a second insert
        // or remove notice.
        if (footerVisible == visible) return;
        this.footerVisible = visible;

        if (visible)
        {
            // getItemCount counts only items, so the notice points at the slot just past the last
            // item.
            notifyItemInserted(getItemCount());
        } else
        {
            notifyItemRemoved(getItemCount());
        }
    }

    public void replaceItems(List<ThumbnailBean> newItems)
    {
        items.clear();
        items.addAll(newItems);
        // A full refresh, since old and new lists are not compared.
        notifyDataSetChanged();
        DebugLog.error("VideoListAdapter", "notify data set change: " + items.size());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager)
        {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
            {
                @Override
                public int getSpanSize(int position)
                {
                    // Every position spans a single column, so no row is widened across the grid.
                    return 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position,
            List<Object> payloads)
    {
        // An empty payload list means a full bind.
        if (payloads.isEmpty())
        {
            onBindViewHolder(holder, position);
            return;
        }

        // 增量更新逻辑
        Object payload = payloads.get(0);
        // Only the first payload is examined. Integer 100 on a VideoHolder refreshes just the
        // duration label, any other integer changes nothing, and a non-integer payload falls back
        // to a full bind.
        if (payload instanceof Integer)
        {
            int updateType = (Integer) payload;
            if (updateType == 100 && holder instanceof VideoHolder)
            {
                VideoHolder videoHolder = (VideoHolder) holder;
                if (items.get(position).getType() == 4)
                {
                    videoHolder.label.setVisibility(View.VISIBLE);
                    videoHolder.label.setText(items.get(position).getDurationText());
                } else
                {
                    videoHolder.label.setVisibility(View.GONE);
                }
            }
        } else
        {
            // 其他类型更新走全量刷新
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Every view type inflates the same cell layout into a VideoHolder.
        return new VideoHolder(inflater.inflate(R.layout.gq, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof VideoHolder)
        {
            // With a header, adapter positions shift by one, so position 3 reads item 2; position
            // 0 maps to item 0 either way.
            int itemIndex = hasHeader && position > 0 ? position - 1 : position;

            VideoHolder videoHolder = (VideoHolder) holder;
            ThumbnailBean item = items.get(itemIndex);

            // Type 4 goes through ThumbnailLoader and shows its duration text; every other
            // type loads through Glide with no label.
            if (item.getType() == 4)
            {
                ThumbnailLoader.loadThumbnail(context, item.getPath(), videoHolder.thumbnail);
                videoHolder.label.setVisibility(View.VISIBLE);
                videoHolder.label.setText(item.getDurationText());
            } else
            {
                BaseRequestOptions<RequestOptions> options = new RequestOptions();
                // dontAnimate turns off Glide's transition when the image arrives.
                options.dontAnimate();
                Glide.with(context).load(item.getPath()).apply(options).into(videoHolder.thumbnail);
                videoHolder.label.setVisibility(View.GONE);
            }

            // Checkbox and overlay follow the bean's flag, so a recycled holder shows this item's
            // state and not the previous one's.
            videoHolder.checkBox.setChecked(item.isMultiSelected());
            videoHolder.overlay.setVisibility(item.isMultiSelected() ? View.VISIBLE : View.GONE);
            videoHolder.container.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Read at tap time rather than taken from the bind, since the bind position
                    // may be stale after inserts or removals.
                    int position = videoHolder.getLayoutPosition();
                    if (hasHeader && position > 0)
                    {
                        position--;
                    }

                    ThumbnailBean bean = items.get(position);
                    // Beans marked as not selectable are refused: the clip's width*height is
                    // reported, a toast is shown, and the selection stays unchanged.
                    if (bean.isCanSelect() == false)
                    {
                        //选择不允许 分辨率过大
                        MediaUtil.VideoInfo videoInfo = MediaUtil.getVideoInfo(item.getPath());
                        EditEventReporter.reportSelectFailed(
                                videoInfo.getWidth() + "*" + videoInfo.getHeight());

                        ToastUtils.showToast(WowApplication.getApp(),
                                WowApplication.getApp()
                                .getResources()
                                .getString(R.string.video_too_large));
                        return;
                    }
                    int selectLimit = getSelectLimit();

                    // The limit only blocks adding. With a limit of 3 and selectedCount 3, tapping
                    // an unselected cell shows a toast, while tapping a selected one still clears
                    // it.
                    if (isMultiSelectMode() && !bean.isMultiSelected()
                            && selectedCount >= selectLimit)
                    {
                        // A limit of 1 has its own message; larger limits fill the number into the
                        // select_photo_limit format.
                        if (selectLimit == 1)
                        {
                            ToastUtils.showToastResId(context, R.string.select_photo_limit_one);
                        } else
                        {
                            String format = context.getResources().getString(
                                    R.string.select_photo_limit);
                            format = String.format(Locale.ENGLISH, format,
                                    String.valueOf(selectLimit));
                            ToastUtils.showToast(context, format);
                        }

                        return;
                    }

                    if (bean.isMultiSelected())
                    {
                        bean.setMultiSelected(false);
                    } else
                    {
                        bean.setMultiSelected(true);
                    }
                    // The cell is updated directly instead of through a notify call, so no rebind
                    // happens.
                    videoHolder.checkBox.setChecked(bean.isMultiSelected());
                    videoHolder.overlay.setVisibility(
                            bean.isMultiSelected() ? View.VISIBLE : View.GONE);

                    if (listener != null)
                    {
                        // The listener gets the header-adjusted item index. selectedCount is not
                        // changed here, so any change to it has to come from the listener's side.
                        listener.onItemCheckedChanged(position, bean.isMultiSelected());
                    }
                }
            });
            videoHolder.thumbnail.setOnClickListener(new ClickThrottleListener()
            {
                @Override
                public void onThrottledClick(View v)
                {
                    int position = videoHolder.getLayoutPosition();
                    // -1 is RecyclerView.NO_POSITION, returned while the holder has no laid-out
                    // position, so there is no item to open.
                    if (position == -1)
                    {
                        return;
                    }
                    if (hasHeader && position > 0)
                    {
                        position--;
                    }

                    ThumbnailBean item = items.get(position);
                    int selectLimit = getSelectLimit();
                    // Unlike the cell tap, this check ignores whether the item is already
                    // selected: at the limit in multi-select mode, no preview opens at all.
                    if (isMultiSelectMode() && selectedCount >= selectLimit)
                    {
                        if (selectLimit == 1)
                        {
                            ToastUtils.showToastResId(context, R.string.select_photo_limit_one);
                        } else
                        {
                            String format = context.getResources().getString(
                                    R.string.select_photo_limit);
                            format = String.format(Locale.ENGLISH, format,
                                    String.valueOf(selectLimit));
                            ToastUtils.showToast(context, format);
                        }

                        return;
                    }

                    String itemPath = item.getPath();
                    if (item.getType() == 4)
                    {
                        File itemFile = new File(itemPath);
                        // Size, duration and parent folder are gathered before the checks so that
                        // every error report carries them.
                        long fileSize = FileUtils.getFileSize(itemFile);
                        long durationMs = MediaUtil.getDurationMs(itemPath);
                        String filePath = FileUtils.getParentPath(itemPath);
                        // The suffix is the text after the last dot: "/a/b/clip.mp4" gives "mp4",
                        // and a path without a dot gives the whole path. A string of only dots
                        // splits into an empty array, which the length check covers.
                        String[] pathParts = itemPath.split("\\.");
                        String suffix = "";
                        if (pathParts.length > 0)
                        {
                            suffix = pathParts[pathParts.length - 1];
                        }

                        if (FileUtils.fileExists(itemPath) == false)
                        {
                            ToastUtils.showToast(context,
                                    context.getString(R.string.video_list_open_file_error));
                            ShootStats.reportGalleryOpenError(suffix,
                                    FormatUtils.formatFileSize(fileSize).toString(), durationMs,
                                    filePath);
                        } else if (fileSize < 10 * 1024 || durationMs == 0)
                        {
                            // Files under 10240 bytes or with a zero duration count as unopenable
                            // and get the same toast and report as a missing file.
                            ToastUtils.showToast(context,
                                    context.getString(R.string.video_list_open_file_error));
                            ShootStats.reportGalleryOpenError(suffix,
                                    FormatUtils.formatFileSize(fileSize).toString(), durationMs,
                                    filePath);
                        } else
                        {
                            // The context must be an Activity here. The last argument is true for
                            // videos and false for the other types below.
                            VideoListPreviewActivity.start((Activity) context, itemPath,
                                    item.isMultiSelected(), item.isCanSelect(), true);
                        }
                    } else
                    {

                        // Non-video entries only need to exist: there is no size or duration check
                        // and no error report.
                        if (FileUtils.fileExists(itemPath))
                        {
                            VideoListPreviewActivity.start((Activity) context, itemPath,
                                    item.isMultiSelected(), item.isCanSelect(), false);
                        } else
                        {
                            ToastUtils.showToast(context,
                                    context.getString(R.string.video_list_open_file_error));
                        }
                    }
                }
            });
        }
    }

    /**
     * An inner class, not a static one, so it reads the adapter's computed paddings when each cell
     * is created.
     */
    public class VideoHolder extends RecyclerView.ViewHolder
    {
        public CheckBox checkBox;
        public ImageView thumbnail;
        public View overlay;
        public TextView label;
        public View container;

        public VideoHolder(View itemView)
        {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.a51);
            overlay = itemView.findViewById(R.id.a52);
            label = (TextView) itemView.findViewById(R.id.a4x);
            container = itemView.findViewById(R.id.a53);
            // setPadding takes left, top, right and bottom, so left and bottom get the computed
            // verticalPadding while top and right get the fixed 10 dp.
            this.container.setPadding(verticalPadding, horizontalPadding, horizontalPadding,
                    verticalPadding);
            checkBox = (CheckBox) itemView.findViewById(R.id.a50);
        }
    }
}
