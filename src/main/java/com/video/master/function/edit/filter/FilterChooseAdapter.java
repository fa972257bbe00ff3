/*
 * Shows the filters from the filter manager in a chooser list and keeps one selected position that
 * follows the beans' selected flags. Each bind sets the row's name, hides the badge, starts an
 * asynchronous thumbnail load whose callback may later rebind the row, and installs a tap handler.
 * A tap moves the selected flag, replaces the recorded filter function usage, rebinds the old and
 * new rows, stores the new position and then tells the listener.
 */
package com.video.master.function.edit.filter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import app.filter.cache.FilterBitmapCache;
import app.filter.manager.FilterBean;
import app.filter.manager.FilterManager;

import com.video.master.base.adapter.BaseAdapter;
import com.video.master.base.adapter.BaseViewHolder;
import com.video.master.function.WowFunction;
import com.video.master.function.WowFunctionManager;
import com.zalmevik.video.master.R;

import java.util.List;

public class FilterChooseAdapter extends BaseAdapter<FilterBean, BaseViewHolder> {

    /**
     * Starts from the manager's stored index; setData recomputes it from the beans' flags.
     */
    private int selectedPosition = FilterManager.getSelectedIndex();
    private FilterBitmapCache previewLoader;
    private OnFilterSelectedListener selectionListener;

    public FilterChooseAdapter(Context context) {
        super(context, R.layout.jw, FilterManager.getAllFilters());
        this.previewLoader = new FilterBitmapCache(this.context);
    }

    @Override
    public void setData(List<FilterBean> data) {
        super.setData(data);
        // The first bean whose flag is set wins; if none is set, or the list is empty, row 0
        // counts as selected.
        for (int i = 0; i < data.size(); i++) {
            FilterBean bean = data.get(i);
            if (bean.isSelectedState()) {
                selectedPosition = i;
                return;
            }
        }
        selectedPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder holder, FilterBean o, int position) {
        int filterType = o.getFilterType();
        if (!o.isLocal()) {
            holder.setText(R.id.m7, o.getName());
        } else {
            holder.setText(R.id.m7, context.getResources().getString(o.getNameResId()));
        }
        ImageView badge = holder.itemView.findViewById(R.id.lz);
        badge.setVisibility(View.GONE);

        ImageView thumbnail = (ImageView) holder.findView(R.id.lu);
        View selectedMark = holder.findView(R.id.lv);

        // The callback captures this position and holder so a late result can check whether the
        // holder has since been rebound to another row.
        previewLoader.loadFilterThumb(filterType, o, new ChooseImageCallback(this, position,
                holder, thumbnail));

        selectedMark.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old flag is cleared before the new one is set, so a tap on the already
                // selected row leaves it selected.
                data.get(selectedPosition).setSelected(false);
                data.get(position).setSelected(true);

                FilterBean newFilter = data.get(position);
                // Any earlier filter usage is removed first, so a bean without function info
                // leaves no filter entry; pro filters are recorded as VIP usage.
                WowFunctionManager.removeByFunction(WowFunction.Filter);
                if (newFilter.getFunctionInfo() != null) {
                    if (newFilter.isPro()) {
                        WowFunctionManager.addVipUsageDefault(newFilter.getFunctionInfo());
                    } else {
                        WowFunctionManager.addUsageDefault(newFilter.getFunctionInfo());
                    }
                }

                // Both rows are notified while selectedPosition still holds the old index; tapping
                // the selected row notifies it twice.
                notifyItemChanged(selectedPosition);
                notifyItemChanged(position);

                selectedPosition = position;
                if (selectionListener != null) {
                    selectionListener.onSelected(position);
                }
            }
        });
    }


    /**
     * Frees the bitmaps held by the preview cache.
     */
    public void cancelLoading() {
        if (previewLoader != null) {
            previewLoader.releaseBitmaps();
        }
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener filterSelectedListener) {
        this.selectionListener = filterSelectedListener;
    }

    public interface OnFilterSelectedListener {
        void onSelected(int position);
    }
}
