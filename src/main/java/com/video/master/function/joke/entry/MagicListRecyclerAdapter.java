/*
 * Binds magic list items to MagicListViewHolder rows and records each holder it binds, so the
 * fragment can start or stop the gifs in all of them at once. Clicks go to a single listener set
 * by the owning fragment.
 */
package com.video.master.function.joke.entry;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.function.magicvideo.entity.MagicVideoListData;

import java.util.ArrayList;
import java.util.List;

public class MagicListRecyclerAdapter extends RecyclerView.Adapter<MagicListViewHolder> {
    private List<MagicVideoListData> items;
    private MagicListRecyclerAdapter.OnMagicClickListener listener;
    /**
     * A holder is added on its first bind; nothing here removes entries, so the list holds every
     * holder bound by this adapter, whether it is on screen or recycled.
     */
    private ArrayList<MagicListViewHolder> holders = new ArrayList<>();

    @Override
    public void onBindViewHolder(@NonNull final MagicListViewHolder holder, int pos) {
        final MagicVideoListData data = items.get(pos);
        // The contains check keeps a recycled holder from being added twice when it is bound to a
        // new position.
        if (!holders.contains(holder)) {
            holders.add(holder);
        }
        holder.bind(pos, data);

        // The click listener is replaced on each bind and captures this position's data, so a
        // recycled row reports its current item.
        holder.itemView.setOnClickListener(v -> {
            // The listener is read at click time, so a click before setOnMagicClickListener does
            // nothing.
            if (listener != null) {
                listener.onMagicClick(data);
            }
        });
    }

    @NonNull
    @Override
    public MagicListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MagicListViewHolder(parent);
    }

    public void setItems(List<MagicVideoListData> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnMagicClickListener(MagicListRecyclerAdapter.OnMagicClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Zero until setItems first supplies a list.
        return items == null ? 0 : items.size();
    }

    void showAllGifs() {
        for (int i = 0; i < holders.size(); i++) {
            holders.get(i).showGif();
        }
    }


    void hideAllGifs() {
        for (int i = 0; i < holders.size(); i++) {
            holders.get(i).hideGif();
        }
    }

    public interface OnMagicClickListener {
        void onMagicClick(MagicVideoListData data);
    }

}
