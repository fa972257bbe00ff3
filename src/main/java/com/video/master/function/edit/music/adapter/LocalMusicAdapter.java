/*
 * RecyclerView adapter that renders the activity's AudioEntry list as rows showing title and
 * duration, plus a rotating indicator. The indicator spins for the entry whose mIsSelected is
 * true. The list reference passed to setAudioList is the activity's own, so flag changes made
 * there appear after a notifyDataSetChanged call. Row taps are forwarded with their bound position
 * to the registered listener.
 */
package com.video.master.function.edit.music.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.master.audio.AudioEntry;
import com.video.master.function.edit.music.activity.LocalMusicChooseActivity;
import com.video.master.function.edit.music.view.MusicPlayingRotateView;
import com.video.master.function.edit.view.AutoScaleFitTextView;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.List;

//本地音乐的适配器
public class LocalMusicAdapter extends RecyclerView.Adapter<LocalMusicAdapter.MusicViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 until a list is set.
     */
    private List<AudioEntry> audioList = new ArrayList<>();
    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;

    class MusicViewHolder extends RecyclerView.ViewHolder {
        AutoScaleFitTextView durationView;
        MusicPlayingRotateView playingView;
        TextView titleView;

        MusicViewHolder(View itemView) {
            super(itemView);
            durationView = itemView.findViewById(R.id.ale);
            playingView = itemView.findViewById(R.id.zn);
            titleView = itemView.findViewById(R.id.alf);
        }
    }

    public LocalMusicAdapter(LocalMusicChooseActivity musicChooseActivity) {
        inflater = LayoutInflater.from(musicChooseActivity);
    }

    @Override
    public void onBindViewHolder(final MusicViewHolder holder, final int position) {
        // getItemViewType always returns 0, so every row takes this branch and uses the gg layout.
        if (getItemViewType(position) == 0) {
            AudioEntry audioEntry = audioList.get(position);
            holder.durationView.setText(audioEntry.getDurationInTimeFormat());
            // A selected row hides the duration with INVISIBLE, which keeps its space, and starts
            // the rotation. Unselected rows stop it.
            holder.durationView.setVisibility(audioEntry.mIsSelected ? View.INVISIBLE : View.VISIBLE);
            if (audioEntry.mIsSelected) {
                holder.playingView.startRotate();
            } else {
                holder.playingView.stopRotate();
            }
            holder.itemView.setSelected(audioEntry.mIsSelected);
            holder.titleView.setText(audioEntry.title);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Reports the position captured at bind time; nothing is forwarded when no
                        // listener is set.
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    @Override
    public LocalMusicAdapter.MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.gg, parent, false);
            return new MusicViewHolder(view);
        } else {
            // Reached only for a non-zero view type, which getItemViewType never returns.
            View view = inflater.inflate(R.layout.gb, parent, false);
            return new MusicViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public void setAudioList(List<AudioEntry> audioEntries) {
        // A null list is ignored and the previous list is kept. An empty list is accepted and
        // shows no rows.
        if (audioEntries == null) {
            return;
        }
        audioList = audioEntries;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return audioList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

}
