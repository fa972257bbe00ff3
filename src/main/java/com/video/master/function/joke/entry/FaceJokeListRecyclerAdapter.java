/*
 * Fills a RecyclerView grid with jokes. setItems replaces the whole list and redraws every row.
 * Each bind sets the name, picks the downloaded gif or the cover URL, and wires a click to the
 * listener. Every holder ever bound is remembered, so startAllGifs and stopAllGifs can resume or
 * pause the gifs across the grid.
 */
package com.video.master.function.joke.entry;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.video.master.function.joke.entity.FaceJokeListData;
import com.video.master.utils.GifImageUtils;
import com.video.master.utils.file.FileUtils;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of face jokes: each shows its preview gif once downloaded, else its cover image.
 */
public class FaceJokeListRecyclerAdapter extends RecyclerView.Adapter<FaceJokeListRecyclerAdapter.Holder> {

    private List<FaceJokeListData> items;
    private OnItemClickListener listener;
    /**
     * Holders are added on their first bind and never removed. The list grows to every holder the
     * RecyclerView has created, so the gif calls also reach holders that are currently off screen.
     */
    private final List<Holder> holders = new ArrayList<>();

    public void setItems(List<FaceJokeListData> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_face_joke, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FaceJokeListData data = items.get(position);
        // A recycled holder is bound many times; the contains check keeps it in the list only
        // once.
        if (!holders.contains(holder)) {
            holders.add(holder);
        }
        holder.name.setText(data.getFaceJokeName());
        // The local gif exists only after the joke's gif zip has been unpacked. Until then, or
        // while the file is empty, Glide loads the cover URL instead.
        if (FileUtils.isFileNonEmpty(data.getGifLocalPath())) {
            GifImageUtils.setGifFromPath(holder.cover, data.getGifLocalPath());
        } else {
            Glide.with(holder.cover).load(data.getCoverImageUrl()).into(holder.cover);
        }
        // The listener is read at click time, so one set after binding still receives clicks. The
        // item passed is the one captured when this row was bound.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(data);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Before setItems is first called the list is null, and the grid shows nothing rather than
        // failing.
        return items == null ? 0 : items.size();
    }

    void startAllGifs() {
        for (Holder holder : holders) {
            GifImageUtils.startGif(holder.cover);
        }
    }

    void stopAllGifs() {
        for (Holder holder : holders) {
            GifImageUtils.stopGif(holder.cover);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(FaceJokeListData data);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;

        Holder(android.view.View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.face_joke_item_cover);
            name = itemView.findViewById(R.id.face_joke_item_name);
        }
    }
}
