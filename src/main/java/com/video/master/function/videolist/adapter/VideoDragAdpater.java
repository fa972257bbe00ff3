/*
 * Adapter for a list of ThumbnailBean clips that can be reordered and removed in place, driven
 * through the ItemMoveDismissListener methods that an ItemTouchHelper callback calls. Each row
 * shows a Glide thumbnail and the duration text. Tapping the check icon reports the row to an
 * OnItemClickListener, and a long press hands the holder to an OnDragStartListener. The holder
 * changes its container background as the drag state changes.
 */
package com.video.master.function.videolist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.video.master.application.WowApplication;
import com.video.master.function.home.ThumbnailBean;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.Collections;

public class VideoDragAdpater extends RecyclerView.Adapter<VideoDragAdpater.DragViewHolder>
        implements ItemMoveDismissListener
{
    private ArrayList<ThumbnailBean> items;
    private Context context;
    private OnItemClickListener itemClickListener;

    private OnDragStartListener dragStartListener;

    public interface OnItemClickListener
    {
        void onItemClick(int position);
    }

    @Override
    public void onItemDismiss(int position)
    {
        // The list removal and the notice use the same index, so RecyclerView animates exactly the
        // row the data lost.
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition)
    {
        // Only the two end positions trade places: a move from 0 to 2 swaps items 0 and 2 and
        // leaves item 1 where it was.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

        return true;
    }

    @Override
    public DragViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.kh, parent, false);
        return new DragViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DragViewHolder holder, int position)
    {
        // Reads through holder.getAdapterPosition() instead of the position argument, so the bind
        // uses the holder's current slot.
        Glide.with(context)
                .load(items.get(holder.getAdapterPosition()).getPath())
                .into(holder.thumbnail);

        holder.titleView.setText(items.get(holder.getAdapterPosition()).getDurationText());

        // The click handler switches the icon off after one tap, so every bind turns it back on;
        // until the next bind, repeat taps on that icon are ignored.
        holder.checkIcon.setClickable(true);
        holder.checkIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                v.setClickable(false);

                if (itemClickListener != null)
                {
                    // The position is read at tap time, so it reflects moves and removals made
                    // since the bind.
                    itemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                dragStartListener.startDrag(holder);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty instead of throwing.
        return null == items ? 0 : items.size();
    }

    public static class DragViewHolder extends RecyclerView.ViewHolder implements DragStateListener
    {
        public ImageView thumbnail;
        public ImageView checkIcon;
        public TextView titleView;
        public View itemContainer;

        @Override
        public void onItemSelected()
        {
            // Clearing the background undoes the color that onItemClear sets.
            itemContainer.setBackground(null);
        }

        @Override
        public void onItemClear()
        {
            // The color is resolved through the application context, so the holder needs no
            // context of its own.
            itemContainer.setBackgroundColor(
                    ContextCompat.getColor(WowApplication.getApp(), R.color.l4));
        }

        /**
         * Private, so only this adapter's onCreateViewHolder builds holders.
         */
        private DragViewHolder(View itemView)
        {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.aon);
            checkIcon = (ImageView) itemView.findViewById(R.id.aol);
            titleView = (TextView) itemView.findViewById(R.id.aom);
            itemContainer = itemView.findViewById(R.id.aoo);
        }
    }
}
