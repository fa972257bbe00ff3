/*
 * Lists media folders by name, each with a cover taken from its first thumbnail and with its video
 * and photo counts. Row taps are forwarded, with their position, to ItemClickListener. The adapter
 * keeps its own copy of the folder list, made in the constructor and again in setFolders, which
 * also rebinds every row.
 */
package com.video.master.function.videolist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.video.master.function.home.ThumbnailBean;
import com.video.master.function.videolist.bean.VideoPhotoFolderBean;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.List;

public class VideoListFileAdapter extends RecyclerView.Adapter<VideoListFileAdapter.ViewHolder> {

    private List<VideoPhotoFolderBean> folders;
    private Context context;
    private ItemClickListener itemClickListener;

    public VideoListFileAdapter(List<VideoPhotoFolderBean> folders, Context context, ItemClickListener listener) {
        // Copying means later changes to the caller's list are not shown until setFolders is
        // called; a null list throws here.
        this.folders = new ArrayList<>(folders);
        this.context = context;
        this.itemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.g4, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        VideoPhotoFolderBean folder = folders.get(position);
        // A null folder leaves the recycled row's text, cover and listener as they were.
        if (folder != null) {
            holder.folderName.setText(folder.getName());
            // The listener captures the bind-time position; the list is only replaced in
            // setFolders, which rebinds every row.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, position);
                    }
                }
            });
            if (!folder.getAllThumbnails().isEmpty()) {
                // Type 4 covers go through ThumbnailLoader; any other type is loaded directly by
                // Glide without animation.
                if (folder.getAllThumbnails().get(0).getType() == 4) {
                    com.video.master.function.videolist.glide.ThumbnailLoader.loadThumbnail(context, folder.getAllThumbnails().get(0).getPath(), holder.cover);
                } else {
                    RequestOptions options = new RequestOptions();
                    options.dontAnimate();

                    Glide
                            .with(context)
                            .load(folder.getAllThumbnails().get(0).getPath())
                            .apply(options)
                            .into(holder.cover);
                }
                // Counts are set only when the folder has thumbnails; an empty folder keeps the
                // values last shown in the recycled row.
                holder.videoCount.setText(String.valueOf(folder.getVideos().size()));
                holder.photoCount.setText(String.valueOf(folder.getPhotos().size()));
            }
        }
    }

    public void setFolders(List<VideoPhotoFolderBean> folders) {
        // Copies again, so the same null rule as the constructor applies.
        this.folders = new ArrayList<>(folders);
        notifyDataSetChanged();
        DebugLog.verbose("VideoLIstActivity", "notify data set change: " + this.folders.size());
    }

    @Override
    public int getItemCount() {
        return folders == null ? 0 : folders.size();
    }

    public interface ItemClickListener {
        void onItemClick(View v, int pos);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public ImageView cover;
        public TextView folderName, videoCount, photoCount;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The whole row is the click target.
            rootView = itemView;
            cover = itemView.findViewById(R.id.zk);
            folderName = itemView.findViewById(R.id.alb);
            videoCount = itemView.findViewById(R.id.ald);
            photoCount = itemView.findViewById(R.id.alc);
        }
    }
}
