/*
 * Binds art filter configs to ArtFiltersViewHolder rows and forwards clicks to an optional
 * listener. Partial updates are sent through refreshFilter as an integer payload, which the holder
 * reads as the part to redraw. A full bind takes the same payload path with type 0. The fragment
 * is passed to every holder as the lifecycle owner for observing download status.
 */
package com.video.master.function.edit.artfilter.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.function.edit.artfilter.ArtFilterConfig;
import com.video.master.utils.ListUtils;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.List;

public class ArtFiltersAdapter extends RecyclerView.Adapter<ArtFiltersViewHolder> {

    private LifecycleOwner lifecycleOwner;

    private List<ArtFilterConfig> filters;

    /**
     * An empty payload list reused for full binds, so they resolve to type 0.
     */
    private List<Object> emptyPayloads = new ArrayList<>();

    private LayoutInflater inflater;
    
    public ArtFiltersAdapter(Fragment f) {
        lifecycleOwner = f;
        inflater = LayoutInflater.from(f.getContext());
    }

    public List<ArtFilterConfig> getFilters() {
        return filters;
    }

    @Override
    public void onBindViewHolder(@NonNull ArtFiltersViewHolder holder, int position) {
        onBindViewHolder(holder, position, emptyPayloads);
    }

    @Override
    public void onBindViewHolder(
        @NonNull ArtFiltersViewHolder holder, int position, @NonNull List<Object> payloads) {
        int type = 0;
        // Only the first payload is used, and it must be an Integer. When updates to the same row
        // are merged, only the first type takes effect.
        if (!payloads.isEmpty()) {
            type = (int) payloads.get(0);
        }

        ArtFilterConfig config = filters.get(position);
        holder.bind(config, type);
        holder.itemView.setOnClickListener(
            v -> {
                if (clickListener != null) {
                    clickListener.onFilterClick(position, config);
                }
            });
    }

    @NonNull
    @Override
    public ArtFiltersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.ko, parent, false);

        return new ArtFiltersViewHolder(view, lifecycleOwner);
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(filters);
    }

    public void setFilters(List<ArtFilterConfig> filters) {
        this.filters = filters;
        notifyDataSetChanged();
    }

    private OnFilterClickListener clickListener;

    public void setOnFilterClickListener(OnFilterClickListener listener) {
        this.clickListener = listener;
    }

    public void refreshFilter(ArtFilterConfig filter, int type) {
        if (filters == null) {
            return;
        }

        // indexOf relies on ArtFilterConfig equality. A filter missing from the current list is
        // ignored, and nothing is sent when no list has been set.
        int pos = filters.indexOf(filter);
        if (pos < 0) {
            return;
        }

        notifyItemChanged(pos, type);
    }

    public interface OnFilterClickListener {

        void onFilterClick(int position, ArtFilterConfig filter);
    }
}
