/*
 * Shows media thumbnails in a grid and keeps a multi-selection of them. Tapping a cell's selection
 * area toggles the bean's selected flag. A new selection is first checked: the file must exist, be
 * at least 10240 bytes and report a non-zero duration before it joins selectedVideos. The listener
 * is told to show the selection UI on each add and to hide it when the list empties, and it gets
 * the whole list after every toggle. Tapping the thumbnail runs the same checks and opens a
 * preview screen instead. A partial rebind with payload 100 refreshes only the duration label.
 */
package com.video.master.function.videolist.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.filter.manager.FilterManager;
import com.video.master.application.WowApplication;
import com.video.master.function.home.ThumbnailBean;
import com.video.master.function.shot.ShootStats;
import com.video.master.function.videolist.EventTracker;
import com.video.master.function.videolist.VideoListManager;
import com.video.master.function.videolist.VideoListPreviewActivity;
import com.video.master.utils.FormatUtils;
import com.video.master.utils.MediaUtil;
import com.video.master.utils.ToastUtils;
import com.video.master.utils.file.FileUtils;
import com.zalmevik.video.master.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context context;
    private List<ThumbnailBean> videos;
    private LayoutInflater layoutInflater;
    private SelectionListener selectionListener;
    /**
     * Created lazily on the first accepted selection and null until then; keeps beans in the order
     * they were selected.
     */
    private ArrayList<ThumbnailBean> selectedVideos;
    private boolean hasHeader = false;
    private boolean hasFooter = false;
    private int itemPaddingVertical;
    private int itemPaddingHorizontal;

    /**
     * Appends without a duplicate check and asks the listener to show the selection UI, animated,
     * on every add, not only the first.
     */
    private void addSelectedVideo(ThumbnailBean videoPath) {
        if (selectedVideos == null) {
            selectedVideos = new ArrayList<>();
        }
        selectedVideos.add(videoPath);
        if (selectionListener != null) {
            selectionListener.onSelectionVisibilityChanged(true, true);
        }
    }

    private void selectVideo(ThumbnailBean videoToChange, int index) {
        // The shared current index is switched, and filter intensities reset, before the file is
        // validated, so even a rejected file changes it; tapping the index that is already current
        // leaves intensities untouched.
        if (index != VideoListManager.getInstance().getCurrentIndex()) {
            FilterManager.resetIntensities();
            VideoListManager.getInstance().setCurrentIndex(index);
        }
        final String path = videoToChange.getPath();
        final long fileSize = FileUtils.getFileSize(new File(path));
        final long duration = MediaUtil.getDurationMs(path);
        final String dirName = FileUtils.getParentPath(path);
        // The extension is whatever follows the last dot of the whole path: "/a/clip.mp4" gives
        // "mp4", a path with no dot gives the whole path, and "/d.v2/file" gives "v2/file".
        final String[] splitName = path.split("\\.");
        String extraFormat = "";
        if (splitName.length > 0) {
            extraFormat = splitName[splitName.length - 1];
        }
        // A missing file is reported and nothing else happens; size and duration were read
        // beforehand so the report can carry them.
        if (!FileUtils.fileExists(path)) {
            ToastUtils.showToast(context, context.getString(R.string.video_list_open_file_error));
            ShootStats.reportGalleryOpenError(extraFormat, FormatUtils.formatFileSize(fileSize).toString(), duration, dirName);
            return;
        }
        // Files under 10240 bytes or with a zero duration are rejected the same way; a 9 KB clip
        // shows the error toast and never reaches selectedVideos.
        if (fileSize < 10 * 1024 || duration == 0) {
            ToastUtils.showToast(context, context.getString(R.string.video_list_open_file_error));
            ShootStats.reportGalleryOpenError(extraFormat, FormatUtils.formatFileSize(fileSize).toString(), duration, dirName);
        } else {
            addSelectedVideo(videoToChange);
        }
    }

    private void removeSelectedVideo(ThumbnailBean videoToDelete) {
        // Matching is by path rather than by object, so every entry with the same path is removed.
        if (videoToDelete != null && selectedVideos != null) {
            for (int i = 0; i < selectedVideos.size(); i++) {
                ThumbnailBean videoPath = selectedVideos.get(i);
                if (videoPath != null && !TextUtils.isEmpty(videoPath.getPath()) && videoPath.getPath().equals(videoToDelete.getPath())) {
                    selectedVideos.remove(videoPath);
                    // Steps back so the element that shifted into slot i is checked too.
                    i--;
                }
            }
            // Hides the selection UI only when the last entry is gone; a null list leaves the
            // listener uncalled.
            if (selectedVideos.isEmpty() && selectionListener != null) {
                selectionListener.onSelectionVisibilityChanged(false, true);
            }
        }
    }

    public interface SelectionListener {
        void onSelectionVisibilityChanged(boolean visible, boolean animate);

        void onSelectionChanged(ArrayList<ThumbnailBean> selectedVideos);
    }

    @Override
    public int getItemCount() {
        // One extra slot is added when either flag is set, and still only one when both are.
        if (hasHeader || hasFooter) {
            return videos.size() + 1;
        }
        return videos.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Each cell takes a single column of the grid, whatever the span count.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is looked at: integer codes other than 100 change nothing,
            // and non-integer payloads fall back to a full rebind.
            Object payload = payloads.get(0);
            if (payload instanceof Integer) {
                int changeType = (int) payload;
                switch (changeType) {
                    // refreshes only the duration label
                    case 100:
                        if (holder instanceof VideoHolder) {
                            VideoHolder videoHolder = (VideoHolder) holder;
                            if (videos.get(position).getType() == 4) {
                                videoHolder.duration.setVisibility(View.VISIBLE);
                                videoHolder.duration.setText(videos.get(position).getDurationText());
                            } else {
                                videoHolder.duration.setVisibility(View.GONE);
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else {
                onBindViewHolder(holder, position);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type uses the same layout and holder.
        View view = layoutInflater.inflate(R.layout.gq, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof VideoHolder) {
            final VideoHolder videoHolder = (VideoHolder) holder;
            com.video.master.function.videolist.glide.ThumbnailLoader.loadThumbnail(context, videos.get(position).getPath(), videoHolder.thumbnail);
            // Beans of type 4 show their duration text; all others hide the label.
            if (videos.get(position).getType() == 4) {
                videoHolder.duration.setVisibility(View.VISIBLE);
                videoHolder.duration.setText(videos.get(position).getDurationText());
            } else {
                videoHolder.duration.setVisibility(View.GONE);
            }
            // Checkbox and mask are set from the bean on every bind because holders are recycled
            // between beans.
            videoHolder.checkBox.setChecked(videos.get(position).isMultiSelected());
            videoHolder.selectedMask.setVisibility(videos.get(position).isMultiSelected() ? View.VISIBLE : View.GONE);
            // A fresh listener is set on each bind; it finds the bean through getAdapterPosition,
            // so a shifted item still toggles its own bean.
            videoHolder.selectArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThumbnailBean videoPath = videos.get(videoHolder.getAdapterPosition());
                    // Beans marked as not selectable only get the too-large toast; their flag and
                    // the listeners are left untouched.
                    if (videoPath.isCanSelect()) {
                        if (videoPath.isMultiSelected()) {
                            videoPath.setMultiSelected(false);
                            removeSelectedVideo(videoPath);
                        } else {
                            // The bean is marked selected before validation and cleared again if
                            // selectVideo rejects the file and leaves it out of selectedVideos.
                            videoPath.setMultiSelected(true);
                            //选中视频
                            selectVideo(videoPath, position);
                            if (selectedVideos == null || !selectedVideos.contains(videoPath)) {
                                videoPath.setMultiSelected(false);
                            }
                        }
                        // The views follow the bean's final flag, so a rejected selection leaves
                        // the cell unchecked.
                        videoHolder.checkBox.setChecked(videoPath.isMultiSelected());
                        videoHolder.selectedMask.setVisibility(videoPath.isMultiSelected() ? View.VISIBLE : View.GONE);
                        if (selectionListener != null) {
                            // Sent after both selecting and deselecting; the list is null if no
                            // selection was ever accepted.
                            selectionListener.onSelectionChanged(selectedVideos);
                        }
                        // The tracked event follows the resulting state, so a rejected selection
                        // logs the unselect event.
                        if (videoPath.isMultiSelected()) {
                            EventTracker.trackSimpleEvent("c000_edit_select_sel");
                        } else {
                            EventTracker.trackSimpleEvent("c000_edit_select_unsel");
                        }

                    } else {
                        ToastUtils.showToast(WowApplication.getApp(), WowApplication.getApp().getResources().getString(R.string.video_too_large));
                    }
                }
            });
            videoHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = videoHolder.getAdapterPosition();
                    // -1 means the holder has no adapter position at the moment, for example while
                    // it is being removed, so the tap is ignored.
                    if (index == -1) return;
                    ThumbnailBean videoPath = videos.get(index);

                    final String path = videoPath.getPath();
                    final long fileSize = FileUtils.getFileSize(new File(path));
                    final long duration = MediaUtil.getDurationMs(path);
                    final String dirName = FileUtils.getParentPath(path);
                    final String[] splitName = path.split("\\.");
                    String extraFormat = "";
                    if (splitName.length > 0) {
                        extraFormat = splitName[splitName.length - 1];
                    }
                    // Same existence, 10240-byte and zero-duration checks as selectVideo, but a
                    // file that passes opens the preview instead of being selected.
                    if (!FileUtils.fileExists(path)) {
                        ToastUtils.showToast(context, context.getString(R.string.video_list_open_file_error));
                        ShootStats.reportGalleryOpenError(extraFormat, FormatUtils.formatFileSize(fileSize).toString(), duration, dirName);
                        return;
                    }
                    if (fileSize < 10 * 1024 || duration == 0) {
                        ToastUtils.showToast(context, context.getString(R.string.video_list_open_file_error));
                        ShootStats.reportGalleryOpenError(extraFormat, FormatUtils.formatFileSize(fileSize).toString(), duration, dirName);
                    } else {
                        // The context must be an Activity for this cast; the preview receives the
                        // path plus the bean's current selected and selectable flags.
                        VideoListPreviewActivity.start((Activity) context, path, videoPath.isMultiSelected(), videoPath.isCanSelect(), true);
                    }
                }
            });
        }
    }

    public class VideoHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView duration;
        public View selectArea;
        public View selectedMask;
        public CheckBox checkBox;

        /**
         * Views are looked up once per holder and reused across binds.
         */
        public VideoHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.a51);
            selectedMask = itemView.findViewById(R.id.a52);
            duration = itemView.findViewById(R.id.a4x);
            selectArea = itemView.findViewById(R.id.a53);
            selectArea.setPadding(itemPaddingHorizontal, itemPaddingVertical, itemPaddingVertical, itemPaddingHorizontal);
            checkBox = itemView.findViewById(R.id.a50);
        }
    }


}
