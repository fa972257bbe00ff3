/*
 * Shows art categories as a list of titled rows and forwards row clicks to an optional listener.
 * setCategories stores the caller's list and redraws every row. Each category's selected flag
 * decides its title color when the row is bound.
 */
package com.video.master.function.edit.artfilter.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.function.edit.artfilter.ArtCategoryConfig;
import com.video.master.utils.ListUtils;
import com.zalmevik.video.master.R;

import java.util.List;

public class ArtCategoryAdapter extends RecyclerView.Adapter<ArtCategoryAdapter.ArtCategoryViewHolder> {

    private List<ArtCategoryConfig> categories;

    private LayoutInflater inflater;

    public ArtCategoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull ArtCategoryViewHolder holder, int position) {
        ArtCategoryConfig config = categories.get(position);
        holder.bind(config);
        // The listener is read at click time, so one set after binding still receives clicks. The
        // position passed is the one captured when the row was bound.
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onCategoryClick(position, config);
            }
        });
    }

    @NonNull
    @Override
    public ArtCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.kn, parent, false);

        return new ArtCategoryViewHolder(view);
    }

    public void setCategories(List<ArtCategoryConfig> categories) {
        // The list is kept by reference, so later changes to it only show up after another notify
        // call.
        this.categories = categories;
        notifyDataSetChanged();
    }

    private OnCategoryClickListener clickListener;

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(categories);
    }

    public interface OnCategoryClickListener {

        void onCategoryClick(int position, ArtCategoryConfig category);
    }

    static class ArtCategoryViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        ArtCategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.ak6);
        }

        public void bind(ArtCategoryConfig config) {
            // Selected titles are opaque blue 0xff238bff. Others are white with alpha 0x4d, which
            // is 77 of 255, about 30 percent opacity.
            if (config.isSelected()) {
                titleView.setTextColor(0xff238bff);
            } else {
                titleView.setTextColor(0x4dffffff);
            }
            titleView.setText(config.getCategoryName());
        }
    }
}
