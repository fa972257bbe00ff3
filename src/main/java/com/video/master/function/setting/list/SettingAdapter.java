/*
 * Feeds the settings list view from a fixed set of rows built once in the constructor: a header,
 * the language row and the watermark row. getView binds each row, styling header rows and normal
 * rows differently. It attaches a click listener that opens the matching settings screen and then
 * calls refreshItems. refreshItems rereads titles and summaries from resources and stored
 * preferences and tells the list to redraw.
 */
package com.video.master.function.setting.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.stats.StatReporter;

import com.video.master.application.AppManager;
import com.video.master.function.edit.WaterPrintSetActivity;
import com.video.master.function.setting.bean.FunctionSettingItem;
import com.video.master.function.setting.bean.FunctionSettingItemType;
import com.video.master.language.activity.LanguageSettingActivity;
import com.video.master.utils.DensityUtils;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends BaseAdapter {
    private Context context;
    private List<FunctionSettingItem> items;
    private LayoutInflater inflater;

    public SettingAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        buildItems();
    }

    /**
     * Builds the rows in display order: a bold "General" header, the language row whose summary
     * is the current language name, then the watermark row (its summary is set by refreshItems).
     */
    private void buildItems() {
        items = new ArrayList<>();

        FunctionSettingItemType generalType = FunctionSettingItemType.SETTING_TITLE_GENERAL;
        items.add(new FunctionSettingItem(generalType, true, false, false, generalType.getTitle(context), ""));

        String language = AppManager.getInstance().getLanguageHelper().getCurrentDisplayName();
        FunctionSettingItemType langType = FunctionSettingItemType.SETTING_LANGUAGE;
        items.add(new FunctionSettingItem(langType, false, false, false, langType.getTitle(context), language));

        FunctionSettingItemType waterType = FunctionSettingItemType.SETTING_WATERMARK;
        items.add(new FunctionSettingItem(waterType, false, false, false, waterType.getTitle(context), ""));
    }

    public void refreshItems() {
        for (FunctionSettingItem item : items) {
            // 检测
            {
                // Reaching a SETTING_WHITE row ends the method at once, skipping later rows and
                // notifyDataSetChanged; buildItems adds no such row, so with the rows built here
                // the loop completes.
                if (item.getType().equals(FunctionSettingItemType.SETTING_WHITE)) {
                    return;
                }
            }

            item.setTitle(item.getType().getTitle(context));
            // SETTING_CHARGELOCKER rows get only their title refreshed.
            if (item.getType().equals(FunctionSettingItemType.SETTING_CHARGELOCKER)) {
            } else if (item.getType().equals(FunctionSettingItemType.SETTING_LANGUAGE)) {
                item.setSummary(AppManager.getInstance().getLanguageHelper().getCurrentDisplayName());
            } else if (item.getType().equals(FunctionSettingItemType.SETTING_WATERMARK)) {
                String waterMark = AppManager.getInstance().getPrefStore().getString("watermark_content", "");
                if (!TextUtils.isEmpty(waterMark)) {
                    waterMark = "@" + waterMark;
                }
                item.setSummary(waterMark);
            }
        }

        // Needed so visible rows are rebound with the new text.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since the list never changes size after construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FunctionSettingItem item = items.get(position);

        // A new listener is made on every bind so it refers to the row now shown in a recycled
        // view.
        ItemClickListener listener = new ItemClickListener(item);

        ViewHolder holder = null;
        // Recycled views keep the holder in their tag, so findViewById runs only when a row is
        // first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fu, parent, false);

            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Because views are reused between header and normal rows, each branch resets every
        // property it touches, including clickability, text style, height and listeners; leaving
        // one out would carry it over from the previous row.
        ViewGroup.LayoutParams params = convertView.getLayoutParams();
        // Header rows are 40 dp, white, not clickable, bold 18 sp, with summary and icon hidden;
        // checkView shows only for a SETTING_WHITE header.
        if (item.isTitle()) {
            convertView.setClickable(false);
            convertView.setBackgroundColor(0xFFFFFFFF);
            params.height = DensityUtils.dpToPx(context, 40);
            convertView.setOnClickListener(null);
            if (item.getType().equals(FunctionSettingItemType.SETTING_WHITE)) {
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkView.setVisibility(View.GONE);
            }
            holder.titleView.getPaint().setFakeBoldText(true);
            holder.titleView.setTextSize(18);
            holder.subtitleView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.GONE);

            holder.titleView.setText(item.getTitle());
        } else {
            // Normal rows are 60 dp and clickable; the toggle icon appears only for items with a
            // toggle, shares the row's listener and picks its image from the checked state.
            convertView.setClickable(true);
            convertView.setOnClickListener(listener);
            convertView.setBackgroundResource(R.drawable.h9);
            params.height = DensityUtils.dpToPx(context, 60);
            holder.titleView.getPaint().setFakeBoldText(false);
            holder.titleView.setTextSize(14);
            holder.checkView.setVisibility(View.GONE);
            if (item.hasToggle()) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setOnClickListener(listener);
                if (item.isChecked()) {
                    holder.iconView.setImageResource(R.drawable.a4f);
                } else {
                    holder.iconView.setImageResource(R.drawable.a4e);
                }
            } else {
                holder.iconView.setVisibility(View.GONE);
                holder.iconView.setOnClickListener(null);
            }

            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(item.getTitle());

            // An empty summary hides the subtitle line instead of leaving a blank one.
            if (!TextUtils.isEmpty(item.getSummary())) {
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.subtitleView.setText(item.getSummary());
            } else {
                holder.subtitleView.setVisibility(View.GONE);
            }
        }

        convertView.setLayoutParams(params);
        return convertView;
    }

    /**
     * Opens the screen for its item's type and reports a statistics event; SETTING_CHARGELOCKER
     * does nothing.
     */
    class ItemClickListener implements View.OnClickListener {

        private FunctionSettingItem item;

        public ItemClickListener (FunctionSettingItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if (item.getType().equals(FunctionSettingItemType.SETTING_LANGUAGE)) {
                StatReporter.reportEvent("c000_option_lang_ent");
                context.startActivity(LanguageSettingActivity.createIntent(context));
            } else if (item.getType().equals(FunctionSettingItemType.SETTING_CHARGELOCKER)) {
                
            } else if (item.getType().equals(FunctionSettingItemType.SETTING_WATERMARK)) {
                // The activity is only started here, so refreshItems below runs before that screen
                // returns and sees the values as they were at the tap.
                context.startActivity(WaterPrintSetActivity.createIntent(context));
                StatReporter.reportEvent("c000_option_wtmark_ent");
            }

            // 刷新Item，更新主标题
            refreshItems();
        }

    }

    /**
     * Caches the four child views of one row layout so getView can rebind recycled rows without
     * looking them up again.
     */
    class ViewHolder {

        // 标题
        public TextView titleView;
        // 副标题
        public TextView subtitleView;
        public FrameLayout checkView;
        // 切换开关按钮
        public ImageView iconView;

        public ViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.xx);
            subtitleView = (TextView) view.findViewById(R.id.xv);
            checkView = (FrameLayout) view.findViewById(R.id.xw);
            iconView = (ImageView) view.findViewById(R.id.xr);
        }

    }

}
