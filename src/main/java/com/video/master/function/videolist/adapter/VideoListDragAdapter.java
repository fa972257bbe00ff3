/*
 * Backs a reorderable strip of chosen items with square thumbnails. A long press hands the holder
 * to the OnDragStartListener. Moves reported through ItemMoveDismissListener swap entries in items
 * and notify the move, and dismissals remove them. The delete button removes its item and rebinds
 * every row. It then tells DeleteListener the old position, the path, the new size and whether
 * that path is still present, and reports separately when the list has become empty. The holder
 * scales its view up or down in onItemClear and onItemSelected.
 */
package com.video.master.function.videolist.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.video.master.function.home.ThumbnailBean;
import com.video.master.utils.DensityUtils;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.Collections;

public class VideoListDragAdapter extends RecyclerView.Adapter<VideoListDragAdapter.DragViewHolder> implements ItemMoveDismissListener {

    private OnDragStartListener dragStarter;
    private Context context;
    private ArrayList<ThumbnailBean> items;
    /**
     * Side length of the square Glide decode size, computed once from the context.
     */
    private int thumbnailSize;
    private DeleteListener deleteListener;

    public VideoListDragAdapter(Context context, OnDragStartListener dragStartListener) {
        this.context = context;
        this.dragStarter = dragStartListener;
        this.items = new ArrayList<>();
        thumbnailSize = DensityUtils.calculateItemSize(this.context, 8, 3);
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * Removes the item and signals its removal at that position.
     */
    @Override
    public void onItemDismiss(int position) {
        // There is no bounds check; an out-of-range position throws from ArrayList.remove.
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int firstPosition, int secondPosition) {
        // A swap matches the notified move only for neighbouring positions such as 2 and 3; for 1
        // and 4 a move would also shift the items in between, which a swap leaves in place.
        Collections.swap(items, firstPosition, secondPosition);
        notifyItemMoved(firstPosition, secondPosition);
        // Always reports the move as accepted.
        return true;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, so every position uses the layout from onCreateViewHolder.
        return 1;
    }

    /**
     * Holder that scales its view while dragged; a new AnimatorSet is made for each direction and
     * the one still running is cancelled.
     */
    public static class DragViewHolder extends RecyclerView.ViewHolder implements DragStateListener {

        public ImageView thumbnail, deleteButton;
        public TextView titleText;
        /**
         * Scale target for both axes, 12 percent larger than normal.
         */
        private float scaleFactor = 1.12f;
        /**
         * Starts as an empty set so the first cancel has an object to act on; each animation then
         * replaces it.
         */
        AnimatorSet scaleAnimator = new AnimatorSet();

        @Override
        public void onItemSelected() {
            // Animates from 1.12 back to 1.0 when put down (SimpleItemTouchHelperCallback.clearView).
            scaleAnimator.cancel();
            // Cancelling first stops a running scale so the two animations never overlap; each one
            // runs for 200 ms.
            scaleAnimator = new AnimatorSet();
            scaleAnimator.playTogether(
                    ObjectAnimator.ofFloat(itemView, "scaleX", scaleFactor, 1.0f),
                    ObjectAnimator.ofFloat(itemView, "scaleY", scaleFactor, 1.0f)
            );
            scaleAnimator.setDuration(200);
            scaleAnimator.start();

        }

        @Override
        public void onItemClear() {
            // Animates from 1.0 up to 1.12 when picked up (SimpleItemTouchHelperCallback.onSelectedChanged).
            scaleAnimator.cancel();
            scaleAnimator = new AnimatorSet();
            scaleAnimator.playTogether(
                    ObjectAnimator.ofFloat(itemView, "scaleX", 1.0f, scaleFactor),
                    ObjectAnimator.ofFloat(itemView, "scaleY", 1.0f, scaleFactor)
            );
            scaleAnimator.setDuration(200);
            scaleAnimator.start();
        }

        private DragViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.aon);
            deleteButton = itemView.findViewById(R.id.aol);
            titleText = itemView.findViewById(R.id.aom);
        }

    }


    @Override
    public void onBindViewHolder(DragViewHolder holder, int position) {

        // No crossfade, a placeholder while loading, and a decode size of thumbnailSize on both
        // sides.
        RequestOptions options = new RequestOptions();
        options.dontAnimate();
        options.placeholder(R.drawable.agr);
        options.override(thumbnailSize, thumbnailSize);

        // The item is read through getAdapterPosition rather than the bound position.
        Glide.with(context).load(items.get(holder.getAdapterPosition()).getPath()).apply(options).into(holder.thumbnail);
        // The label is shown only when the duration text is non-empty.
        if (!TextUtils.isEmpty(items.get(holder.getAdapterPosition()).getDurationText())) {
            holder.titleText.setText(items.get(holder.getAdapterPosition()).getDurationText());
            holder.titleText.setVisibility(View.VISIBLE);
        } else {
            holder.titleText.setVisibility(View.GONE);
        }

        // Re-enabled on every bind because a tap disables it; the full rebind after a removal
        // restores it, so one tap removes one item.
        holder.deleteButton.setClickable(true);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on a holder with no adapter position are ignored.
                if (holder.getAdapterPosition() != -1) {
                    view.setClickable(false);
                    int position = holder.getAdapterPosition();
                    ThumbnailBean threadBitmap = items.remove(position);
                    notifyDataSetChanged();
                    if (deleteListener != null) {
                        // The position is read before notifyDataSetChanged, after which the holder
                        // reads -1; the flag reports whether another copy of the removed path is
                        // still present.
                        deleteListener.onItemDeleted(position, threadBitmap.getPath(), items.size(), containsPath(threadBitmap.getPath()));
                        // Sent after onItemDeleted, and only when this removal emptied the list.
                        if (items.isEmpty()) {
                            deleteListener.onAllItemsDeleted();
                        }
                    }
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                dragStarter.startDrag(holder);
                // Returning false leaves the long click unmarked as consumed.
                return false;
            }
        });
    }

    /**
     * Null entries are skipped, and a null or empty path never matches; after deleting one of two
     * entries with path p, this returns true.
     */
    private boolean containsPath(String path) {
        for (ThumbnailBean data : items) {
            if (data != null && !TextUtils.isEmpty(path) && path.equals(data.getPath())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public DragViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ki, parent, false);
        return new DragViewHolder(view);
    }

    public interface DeleteListener {
        void onItemDeleted(int position, String path, int length, boolean contains);

        void onAllItemsDeleted();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so removals and swaps made here are
     * visible to the caller, and the other way round.
     */
    public void setItems(ArrayList<ThumbnailBean> draftData) {
        this.items = draftData;
        notifyDataSetChanged();
    }
}
