/*
 * Shows the clips of the VideoEditDataManager session as a horizontal strip and keeps that manager
 * in step with taps, drags and deletions. loadClips turns each EditMediaItem into a ClipItem.
 * Blank header and footer views pad both ends, so adapter positions run one ahead of list indices
 * while the header exists; toAdapterPosition and toDataPosition convert between the two. Selection
 * is held both in selectedIndex and in each ClipItem's flag: taps, drags and selectClip clear the
 * old row, mark the new one, notify both rows and write the index to the manager. View types are 0
 * header, 1 plain clip, 2 footer and 3 multi-picture clip.
 */
package com.video.master.function.edit.clip;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.RequestOptions;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.data.VideoInfo;
import com.video.master.function.edit.data.ImageInfo;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.view.DoublePicView;
import com.video.master.function.videolist.adapter.DragStateListener;
import com.video.master.function.videolist.adapter.ItemMoveDismissListener;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoClipListAdapter extends RecyclerView.Adapter<VideoClipListAdapter.ClipViewHolder> implements ItemMoveDismissListener {
    private List<ClipItem> items = new ArrayList<>();
    /**
     * Index into items, not an adapter position; the selection paths index items with it directly,
     * so it must name an existing clip.
     */
    private int selectedIndex = 0;

    private View headerView;
    private View footerView;
    private ClipActionListener listener;
    private Context context;

    public VideoClipListAdapter(Context context, ClipActionListener clipActionListener, int selectedIndex) {
        this.context = context;
        this.listener = clipActionListener;

        setupViews(selectedIndex);
    }

    /**
     * With a header, data index 0 is adapter position 1; without one the two are equal.
     */
    private int toAdapterPosition(int dataPos) {
        return headerView != null ? dataPos + 1 : dataPos;
    }

    public int toDataPosition(int adapterPos) {
        return headerView != null ? adapterPos - 1 : adapterPos;
    }

    public ClipItem getItem(int dataPos) {
        if (dataPos >= 0 && dataPos < items.size())
            return items.get(dataPos);

        return null;
    }

    public void setupViews(int selectedIndex) {
        loadClips(selectedIndex);

        headerView = new View(context);
        footerView = new View(context);

        // 首尾占位宽度：屏幕宽度减去条目宽度后的一半
        int fixedWidthInteger = (DensityUtils.getScreenWidth(context) - DensityUtils.getDimensionPixelSize(context, R.dimen.qp)) / 2;
        // Both padding views share one LayoutParams, 87 dp tall; e.g. a 1080 px screen and a 200
        // px item give 440 px on each side, which lets the first and last clips reach the centre.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(fixedWidthInteger, DensityUtils.dpToPx(context, 87.0F));
        headerView.setLayoutParams(layoutParams);
        footerView.setLayoutParams(layoutParams);
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes only from this adapter's list, not from the manager, and leaves selectedIndex
        // unchanged; the removal uses the data index while notifyItemRemoved takes the adapter
        // position.
        items.remove(toDataPosition(position));

        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        fromPosition = toDataPosition(fromPosition);
        toPosition = toDataPosition(toPosition);

        // The old selection is cleared before the swap because selectedIndex still names its
        // pre-swap slot; afterwards the selection follows the moved clip to toPosition. E.g. with
        // the header, a drag from adapter 2 to 3 swaps items 1 and 2, sets selectedIndex to 2 and
        // reports notifyItemMoved(2, 3).
        items.get(selectedIndex).setSelected(false);
        notifyItemChanged(toAdapterPosition(selectedIndex));

        Collections.swap(items, fromPosition, toPosition);

        selectedIndex = toPosition;

        notifyItemMoved(toAdapterPosition(fromPosition), toAdapterPosition(toPosition));

        items.get(selectedIndex).setSelected(true);
        notifyItemChanged(toAdapterPosition(selectedIndex));

        // The manager gets the swap and the new selection before the listener is told, so the
        // listener sees the reordered data.
        VideoEditDataManager.getInstance().swapItems(fromPosition, toPosition);
        VideoEditDataManager.getInstance().setSelectedIndex(selectedIndex);
        listener.onClipsSwapped(fromPosition, toPosition);
        return true;
    }

    @Override
    public ClipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer holders wrap the single View instances made in setupViews;
        // multi-picture clips inflate layout db and all other clips inflate layout da.
        if (headerView != null && viewType == 0)
            return new ClipViewHolder(headerView);

        if (footerView != null && viewType == 2)
            return new ClipViewHolder(footerView);

        if (viewType == 3) {
            return new ClipViewHolder(LayoutInflater.from(context).inflate(R.layout.db, parent, false));
        }
        return new ClipViewHolder(LayoutInflater.from(context).inflate(R.layout.da, parent, false));

    }

    @Override
    public int getItemViewType(int position) {
        // With a header and footer around three clips, position 0 is the header, positions 1 to 3
        // map to items[0] to items[2] through position - 1, and position 4 is the footer because 4
        // >= 3 + 1.
        if (headerView != null && position == 0) {
            return 0;
        }

        if (footerView != null &&
                position >= (items.size() + (headerView != null ? 1 : 0))) {
            return 2;
        }
        if (items.get(position - 1).isMultiSource()) {
            return 3;
        }
        return 1;
    }

    public boolean isSingleClip() {
        // Also true when the list is empty.
        return items != null && items.size() <= 1;
    }

    @Override
    public int getItemCount() {
        // The clip count plus one for each padding view; three clips with both views give 5.
        return items.size()
                + (headerView == null ? 0 : 1)
                + (footerView == null ? 0 : 1);
    }

    @Override
    public void onBindViewHolder(@NonNull ClipViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind; payload 100, sent by reloadAndNotify, reloads
        // only the thumbnail and duration label. The super call afterwards uses RecyclerView's
        // default, which delegates to the two-argument onBindViewHolder, so the full bind runs
        // here as well.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Object payLoad = payloads.get(0);

            if (payLoad instanceof Integer) {
                // 刷新缩略图与时长显示
                if ((Integer) payLoad == 100) {
                    ClipItem clip = items.get(toDataPosition(position));
                    holder.bindClip(clip);
                    holder.setTimeText(clip.getDurationText());
                }
            }
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(ClipViewHolder holder, int position) {
        if (getItemViewType(position) == 0 || getItemViewType(position) == 2) {
            return;
        }

        ClipItem clip = items.get(toDataPosition(position));
        // A placeholder drawable for the source type goes into thumbImage first; bindClip then
        // loads the real picture into itemRoot.
        if (clip.isVideoSource()) {
            Glide.with(context.getApplicationContext()).load(R.drawable.rx).apply(new RequestOptions().dontAnimate()).into(holder.thumbImage);
        } else {
            Glide.with(context.getApplicationContext()).load(R.drawable.rw).apply(new RequestOptions().dontAnimate()).into(holder.thumbImage);
        }
        holder.bindClip(clip);

        holder.selectedMark.setVisibility(clip.isSelected() ? View.VISIBLE : View.GONE);
        holder.unselectedMark.setVisibility(clip.isSelected() ? View.GONE : View.VISIBLE);
        holder.setTimeText(clip.getDurationText());
        holder.itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the holder at click time, not captured at bind time,
                // because a drag can move the row after it was bound.
                int position = toDataPosition(holder.getLayoutPosition());

                // Tapping the current selection does nothing, so the listener hears only real
                // changes.
                if (position == selectedIndex)
                    return;

                items.get(selectedIndex).setSelected(false);
                notifyItemChanged(toAdapterPosition(selectedIndex));

                items.get(position).setSelected(true);
                notifyItemChanged(toAdapterPosition(position));

                selectedIndex = position;
                VideoEditDataManager.getInstance().setSelectedIndex(position);

                try {
                    int[] loc = new int[2];
                    holder.itemRoot.getLocationOnScreen(loc);

                    int screenWidth = DensityUtils.getScreenWidth(context.getApplicationContext());

                    // This is the distance of the row's centre from the screen's centre in pixels:
                    // a left edge at 600, width 200 and screen 1080 give 600 - 540 + 100 = 160, so
                    // the row sits 160 px right of centre.
                    int displayOffset = loc[0] - (screenWidth / 2) + (holder.itemRoot.getWidth() / 2);
                    listener.onClipSelected(displayOffset, position, clip.isVideoSource());
                } catch (Exception ex) {
                    DebugLog.verbose("devnick", "VideoClipListAdapter - onClick: " + ex);
                }
            }
        });

        holder.itemRoot.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onClipLongPressed(holder);

                return false;
            }
        });
    }

    public static class SpacerItem {
        public SpacerItem(int width) {

        }
    }

    public void loadClips(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        items.clear();
        List<EditMediaItem> clipTimes = VideoEditDataManager.getInstance().getEditItems();
        for (int i = 0; i < clipTimes.size(); i++) {
            EditMediaItem editItem = clipTimes.get(i);
            ClipItem clipItem = new ClipItem();
            clipItem.setSelected(i == this.selectedIndex);
            if (i == 0) {
                int time = VideoEditDataManager.getInstance().getTrimOffset();
                // A duration is the scaled end minus the scaled start, each divided by 1000, and
                // the first clip also loses the manager's trim offset; e.g. start 2,000,000, end
                // 7,000,000 and offset 500 give 4,500, shown as "00:04".
                clipItem.setDuration((editItem.getTrimInfo().getScaledEndTime() / 1000) - (editItem.getTrimInfo().getScaledStartTime() / 1000) - time);
            } else {
                clipItem.setDuration((editItem.getTrimInfo().getScaledEndTime() / 1000) - (editItem.getTrimInfo().getScaledStartTime() / 1000));
            }

            if (editItem.getMediaInfo() instanceof VideoInfo) {
                clipItem.setPaths(new String[]{editItem.getMediaInfo().getPath()});
                clipItem.setVideoSource(true);
                // The scaled start becomes the thumbnail offset, which Glide's frame() in bindClip
                // reads as microseconds.
                if (editItem.getTrimInfo() != null)
                    clipItem.setOffset(editItem.getTrimInfo().getScaledStartTime());
            } else {
                // The image's own path comes first, then each child's path in order; any child
                // makes the clip multi-source, which selects view type 3 and the two-picture view.
                String[] picPaths = new String[1 + ((ImageInfo) editItem.getMediaInfo()).getChildren().length];
                picPaths[0] = editItem.getMediaInfo().getPath();

                for (int j = 0; j < ((ImageInfo) editItem.getMediaInfo()).getChildren().length; ++j) {
                    picPaths[j + 1] = ((ImageInfo) editItem.getMediaInfo()).getChildren()[j].getPath();
                }

                clipItem.setPaths(picPaths);
                clipItem.setVideoSource(false);
                clipItem.setMultiSource(((ImageInfo) editItem.getMediaInfo()).getChildren().length > 0);
            }
            items.add(clipItem);
        }
    }

    public String removeSelectedClip() {
        // Removes the same index from both lists and returns the manager's removeItem result. At
        // least one clip must remain, because the reselect at the end indexes items directly.
        items.remove(selectedIndex);
        String result = VideoEditDataManager.getInstance().removeItem(selectedIndex);

        notifyItemRangeRemoved(toAdapterPosition(selectedIndex), 1);

        // Removing the last clip moves the selection back one; otherwise the same index now names
        // the clip that followed the removed one.
        if (selectedIndex > items.size() - 1) {
            selectedIndex -= 1;
            VideoEditDataManager.getInstance().setSelectedIndex(selectedIndex);
        } else {
            VideoEditDataManager.getInstance().setSelectedIndex(selectedIndex);

            if (selectedIndex == 0) {
                int time = VideoEditDataManager.getInstance().getTrimOffset();
                List<EditMediaItem> clipTimes = VideoEditDataManager.getInstance().getEditItems();
                if (clipTimes.get(selectedIndex).getMediaInfo() instanceof ImageInfo) {
                    // When the clip now first is an image, its trim end time grows by the trim
                    // offset times 1000, e.g. offset 500 adds 500,000; a video clip is left
                    // unchanged.
                    long endTime = (clipTimes.get(0).getTrimInfo().getEndTime()) + time * 1000;
                    clipTimes.get(0).getTrimInfo().setEndTime(endTime);
                }
            }
        }
        items.get(selectedIndex).setSelected(true);
        notifyItemChanged(toAdapterPosition(selectedIndex));
        return result;
    }

    public void refreshClips() {
        loadClips(selectedIndex);
        notifyDataSetChanged();
    }

    public void selectClip(int index) {
        // Indices past the end are ignored. Unlike a tap, reselecting the current clip still
        // notifies its row again, and the listener is not called.
        if (index > items.size() - 1)
            return;

        items.get(selectedIndex).setSelected(false);
        notifyItemChanged(toAdapterPosition(selectedIndex));

        selectedIndex = index;

        items.get(index).setSelected(true);
        notifyItemChanged(toAdapterPosition(selectedIndex));

        VideoEditDataManager.getInstance().setSelectedIndex(selectedIndex);
    }

    public int getClipCount() {
        return items == null ? 0 : items.size();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void reloadAndNotify(int index) {
        // Rebuilds every ClipItem with the new selection but notifies only that row, with payload
        // 100, so other rows keep showing their old selected state until they are rebound.
        loadClips(index);
        notifyItemChanged(toAdapterPosition(index), 100);
    }

    class ClipViewHolder extends RecyclerView.ViewHolder implements DragStateListener {
        private ImageView thumbImage;
        private View itemRoot;
        private View selectedMark;
        private View unselectedMark;
        private TextView timeText;

        /**
         * A new AnimatorSet is made for each drag state change; the one still running is cancelled.
         */
        private AnimatorSet animatorSet = new AnimatorSet();

        /**
         * Scale used by the drag animations: onItemClear grows the row from 1.0 to this value and
         * onItemSelected shrinks it back to 1.0, each over 200 ms.
         */
        private float scaleFactor = 1.05f;

        public ClipViewHolder(View itemView) {
            super(itemView);

            // Padding holders leave every view field null, which is why onBindViewHolder returns
            // early for view types 0 and 2.
            if (itemView == headerView) {
                return;
            }

            if (itemView == footerView) {
                return;
            }

            thumbImage = itemView.findViewById(R.id.gq);

            itemRoot = itemView.findViewById(R.id.gm);
            selectedMark = itemView.findViewById(R.id.gp);
            timeText = itemView.findViewById(R.id.gn);
            unselectedMark = itemView.findViewById(R.id.go);
        }

        @Override
        public void onItemSelected() {
            animatorSet.cancel();
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(itemView, "scaleX", scaleFactor, 1.0F),
                    ObjectAnimator.ofFloat(itemView, "scaleY", scaleFactor, 1.0F)
            );
            animatorSet.setDuration(200);
            animatorSet.start();

            if (listener != null) {
                listener.onClipHovered();
            }
        }

        @Override
        public void onItemClear() {
            animatorSet.cancel();
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(itemView, "scaleX", 1.0F, scaleFactor),
                    ObjectAnimator.ofFloat(itemView, "scaleY", 1.0F, scaleFactor)
            );
            animatorSet.setDuration(200);
            animatorSet.start();
        }

        public void bindClip(ClipItem clip) {
            // A row whose root is an ImageView gets a Glide load. For a video that is the frame at
            // the clip's offset, passed to the decoder with frame option 2 and centre-cropped; for
            // an image it is the first path. Any other root is cast to DoublePicView and needs two
            // paths, which loadClips supplies only for multi-source clips.
            if (itemRoot instanceof ImageView) {
                if (clip.isVideoSource()) {
                    RequestOptions options = new RequestOptions().frame(clip.getOffset()).dontAnimate().set(VideoDecoder.FRAME_OPTION, 2).centerCrop();

                    Glide.with(context.getApplicationContext()).load(clip.getPaths()[0]).apply(options)
                            .into((ImageView) itemRoot);
                } else {
                    Glide.with(context.getApplicationContext()).load(clip.getPaths()[0]).apply(new RequestOptions().dontAnimate()).into((ImageView) itemRoot);
                }
            } else {
                ((DoublePicView) itemRoot).loadPictures(clip.getPaths()[0], clip.getPaths()[1]);
            }
        }

        public void setTimeText(String text) {
            // An empty text, which formatTime returns for 0 or -1, hides the label instead of
            // showing a blank.
            if (!TextUtils.isEmpty(text)) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(text);
            } else {
                timeText.setVisibility(View.GONE);
            }
        }
    }
}
