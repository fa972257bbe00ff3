/*
 * Settings screen that lists the languages known to LanguageManager and lets the user switch to
 * one. The activity keeps the current list in languageList, and the inner adapter renders it. Each
 * row's colour, and whether it shows an icon or a progress wheel, follow the language's in-use,
 * downloading and installed state. The activity registers on the event bus in initViews and
 * unregisters in onDestroy. While registered, list and language-change events replace languageList
 * and redraw the rows. Leaving by the title's back button or the system back key reports the same
 * stat event.
 */
package com.video.master.language.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.video.master.application.AppManager;
import com.video.master.application.EventBusHelper;
import com.video.master.base.activity.BaseActivity;
import com.video.master.language.LanguageBean;
import com.video.master.language.LanguageManager;
import com.video.master.language.event.LanguageChangeEvent;
import com.video.master.language.event.LanguageChangedEvent;
import com.video.master.language.event.LanguageListEvent;
import com.video.master.ui.CommonTitle;
import com.video.master.ui.ProgressWheel;
import com.video.master.utils.network.NetworkUtils;
import com.zalmevik.video.master.R;
import app.stats.StatReporter;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 语言设置页
 */

public class LanguageSettingActivity extends BaseActivity implements CommonTitle.OnBackListener {

    private CommonTitle titleBar;
    private ListView listView;
    private LanguageAdapter adapter;
    private ArrayList<LanguageBean> languageList = null;
    private LanguageManager languageManager;

    /**
     * Starting an activity from a non-Activity context such as the application needs
     * FLAG_ACTIVITY_NEW_TASK, so it is added only in that case.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, LanguageSettingActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }


    private void initViews() {
        setContentView(R.layout.ak);
        titleBar = findViewById(R.id.a3c);
        listView = findViewById(R.id.a31);
        // The adapter is attached before languageList is filled; getCount and getItem treat a null
        // list as empty, so this order is safe.
        adapter = new LanguageAdapter(this);
        listView.setAdapter(adapter);
        titleBar.setOnBackListener(this);
        languageManager = AppManager.getInstance().getLanguageHelper();
        // Registration happens before prepare is called, so list events that prepare posts reach
        // this screen. Without a network, only the list the manager already holds is shown.
        EventBusHelper.register(this);
        languageList = languageManager.getLanguageList();
        adapter.notifyDataSetChanged();
        if (NetworkUtils.isNetworkAvailable(this)) {
            languageManager.prepare();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LanguageChangeEvent event) {
        event.getBean();
        throw null;
    }

    /**
     * A new list from the manager replaces the reference and redraws every row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LanguageListEvent event) {
        languageList = languageManager.getLanguageList();
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LanguageChangedEvent event) {
        languageList = languageManager.getLanguageList();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackClick() {
        StatReporter.reportEvent("c000_option_lang_use");
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }


    @Override
    public void onFirstResume() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StatReporter.reportEvent("c000_option_lang_use");
    }


    class LanguageAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

        public LanguageAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return languageList != null ? languageList.size() : 0;
        }

        @Override
        public LanguageBean getItem(int position) {
            return languageList != null ? languageList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Holder and click listener are kept under separate tag ids on the row view, so a
            // recycled row reuses both instead of creating new ones.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.g6, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(R.id.ahs, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.ahs);
            }
            if (languageList != null) {
                LanguageBean bean = languageList.get(position);
                holder.titleText.setText(bean.getDisplayName());
                // An in-use row gets its own text colour; every other state shares a second
                // colour.
                boolean inUse = bean.isInUse();
                if (inUse) {
                    holder.titleText.setTextColor(LanguageSettingActivity.this.getResources().getColor(R.color.d_));
                } else {
                    holder.titleText.setTextColor(LanguageSettingActivity.this.getResources().getColor(R.color.lk));
                }
                // Order matters: in use wins over downloading, and downloading wins over the
                // installed check. A row with a download in progress therefore shows the progress
                // wheel, whatever its installed flag.
                if (inUse) {
                    updateItemState(holder, false, R.drawable.a1o);
                } else if (bean.isDownloading()) {
                    updateItemState(holder, true, 0);
                } else if (!bean.isInstalled()) {
                    updateItemState(holder, false, R.drawable.s7);
                } else {
                    updateItemState(holder, false, R.drawable.a1n);
                }

                ItemClickListener listener = (ItemClickListener) convertView.getTag(R.id.aht);
                if (listener == null) {
                    listener = new ItemClickListener();
                    convertView.setTag(R.id.aht, listener);
                }
                // The reused listener is rebound to this position's bean, so a recycled row never
                // acts on the language it showed before.
                listener.setBean(bean);
                convertView.setOnClickListener(listener);
            }

            return convertView;
        }

        /**
         * While loading, the icon is hidden and iconResid is ignored, which is why callers pass 0
         * in that case.
         */
        private void updateItemState(ViewHolder holder, boolean isLoading, int iconResid) {
            if (isLoading) {
                holder.icon.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setImageResource(iconResid);
                holder.icon.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
            }
        }

        class ViewHolder {
            public TextView titleText;
            public ImageView icon;
            public ProgressWheel progress;

            ViewHolder(View root) {
                titleText = root.findViewById(R.id.a1q);
                icon = root.findViewById(R.id.a1r);
                progress = root.findViewById(R.id.a1p);
            }
        }

        class ItemClickListener implements View.OnClickListener {

            private LanguageBean bean;

            public ItemClickListener() {
            }

            public void setBean(LanguageBean bean) {
                this.bean = bean;
            }

            @Override
            public void onClick(View v) {
                // Taps on the current language or on one still downloading are ignored, so
                // repeated taps cause no second action.
                if (bean.isInUse() || bean.isDownloading()) {
                    return;
                }
                if (bean.isInstalled()) {
                    // An installed language is applied at once through the manager;
                    // LanguageChangedEvent then reloads this list.
                    languageManager.switchLanguage(bean.getFullCode(), false);
                } else {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        bean.getFullCode();
                        // Setting IS_DOWNLOADING and refreshing is what makes this row show as
                        // downloading in getView. Without a network the click does nothing.
                        bean.setUsageState(LanguageManager.IS_DOWNLOADING);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

    }

}
