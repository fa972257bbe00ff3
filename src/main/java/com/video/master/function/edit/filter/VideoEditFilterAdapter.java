/*
 * Binds the filter list used while editing a video, taking either the art filters (type 2) or all
 * filters (type 1) together with the manager's stored selection. Rows show a name, a selection
 * mark and a lock badge. The filter with id 0 gets a fixed icon on grey, type-5 filters take icons
 * from a fixed table, and the rest load previews through the cache, whose callback may rebind the
 * row. A tap only reports the position to the listener, while selectItem moves the flags and the
 * mark.
 */
package com.video.master.function.edit.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.filter.cache.FilterBitmapCache;
import app.filter.manager.FilterBean;
import app.filter.manager.FilterManager;

import com.cs.bd.commerce.util.DrawUtils;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.List;

public class VideoEditFilterAdapter extends RecyclerView.Adapter<VideoEditFilterAdapter.FilterViewHolder> {

    /**
     * Indexed by position - 1, so type-5 filters must sit at positions 1 to 8; any other position
     * throws ArrayIndexOutOfBoundsException.
     */
    private int[] placeholderIcons = new int[]{
            R.drawable.a58, R.drawable.a5c,
            R.drawable.a4x, R.drawable.a52,
            R.drawable.a57, R.drawable.a54,
            R.drawable.a4s, R.drawable.a59};

    private FilterItemListener listener;
    private List<FilterBean> filters = new ArrayList<>();
    private int filterType;
    private int selectedPosition;
    Context context;
    private FilterBitmapCache previewLoader;

    VideoEditFilterAdapter(Context context, int selectedId, FilterItemListener listener,
                           int filterType) {
        this.context = context;
        this.filterType = filterType;
        initFilters(listener);
    }

    private void initFilters(FilterItemListener listener) {
        filters.clear();
        // Any other filterType leaves the list empty and selectedPosition at its default 0.
        if (filterType == 2) {
            filters.addAll(FilterManager.getArtFilters());
            selectedPosition = FilterManager.getSelectedArtIndex();
        } else if (filterType == 1) {
            filters.addAll(FilterManager.getAllFilters());
            selectedPosition = FilterManager.getSelectedIndex();
        }

        this.previewLoader = new FilterBitmapCache(context);
        this.listener = listener;
    }

    /**
     * Refreshes only the lock badge from the bean's rate-lock flag; the payload-1 partial bind
     * routes here.
     */
    private void updateSelectedMark(FilterViewHolder viewHolder, FilterBean filterBean) {
        viewHolder.lockBadge.setVisibility(filterBean.isLockForRate() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        FilterBean filterBean = filters.get(position);

        holder.nameView.setText(filterBean.isLocal() ? context.getResources().getString(filterBean.getNameResId())
                : filterBean.getName());

        holder.selectedMark.setVisibility(
                position == selectedPosition ? View.VISIBLE : View.GONE);

        holder.badge.setVisibility(View.GONE);
        holder.lockBadge.setVisibility(filterBean.isLockForRate() ? View.VISIBLE : View.GONE);

        // Tapping the selected row does nothing; otherwise only the listener is told, and the mark
        // moves when selectItem is called.
        holder.thumbnail.setOnClickListener(v -> {
            if (selectedPosition == position) {
                return;
            }
            listener.onFilterItemSelected(position);
        });

        // Id 0 is drawn as a padded icon on grey instead of a preview; the else branch resets
        // padding and background because a recycled holder keeps them.
        if (filterBean.getFilterId() == 0L) {
            int padding = DrawUtils.dip2px(25.0F);
            holder.thumbnail.setPadding(padding, padding, padding, padding);
            holder.thumbnail.setBackgroundColor(0xffa9aaab);
            holder.thumbnail.setImageResource(R.drawable.a2a);
        }
        // 除原图外的其他滤镜
        else {
            holder.thumbnail.setPadding(0, 0, 0, 0);
            holder.thumbnail.setBackgroundColor(0x00000000);
            int type = filterBean.getFilterType();
            if (type == 5) {
                // Example: a type-5 filter at position 3 shows placeholderIcons[2].
                holder.thumbnail.setImageResource(placeholderIcons[position - 1]);
            } else {
                previewLoader.loadFilterThumb(type, filterBean, new
                        VideoImageCallback(this, position, holder));
            }
        }
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position, List<Object> payloads) {
        // Only the first payload is read: integer 1 refreshes the lock badge alone, any other
        // integer does nothing, and a non-integer payload falls back to a full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Object payload = payloads.get(0);
            if (payload instanceof Integer) {
                int payloadNum = (Integer) payload;
                if (payloadNum == 1) {
                    updateSelectedMark(holder, filters.get(position));
                }
            } else {
                onBindViewHolder(holder, position);
            }
        }

    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.jw, parent, false));
    }

    /**
     * Both flags and rows are updated before selectedPosition moves, since the old index is needed
     * here; passing the current position clears its flag and then sets it again.
     */
    public void selectItem(int position) {
        filters.get(selectedPosition).setSelected(false);
        filters.get(position).setSelected(true);
        notifyItemChanged(position);
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
    }

    /**
     * Looks up the five row views once per inflated row so binds need no further findViewById
     * calls.
     */
    class FilterViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        private TextView nameView;
        private View selectedMark;
        private View badge;
        private View lockBadge;

        FilterViewHolder(View contentView) {
            super(contentView);
            thumbnail = contentView.findViewById(R.id.lu);
            nameView = contentView.findViewById(R.id.m7);
            selectedMark = contentView.findViewById(R.id.lv);
            badge = contentView.findViewById(R.id.lz);
            lockBadge = contentView.findViewById(R.id.lt);
        }
    }


}
