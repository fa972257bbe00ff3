/*
 * Adapter for the rows of downloadable music categories; each row's look is derived entirely from
 * its DownloadMusicItemBean. A non-zero downloadProgress shows a progress overlay. Otherwise,
 * selected, localPath and pendingDownload decide the background, icon and indicators. A row click
 * refreshes the newly tapped row and the previous one, then reports the position to the category
 * listener. The bean is Parcelable so items can be passed between components.
 */
package com.video.master.function.edit.music.adapter;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.video.master.base.adapter.BaseAdapter;
import com.video.master.base.adapter.BaseViewHolder;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载音乐的分类adapter
 */
public class EditMusicCategoryAdapter
        extends BaseAdapter<EditMusicCategoryAdapter.DownloadMusicItemBean, BaseViewHolder> {

    /**
     * Receives the adapter position of the tapped row.
     */
    public interface OnCategoryClickListener {
        void onCategoryClick(int index);
    }

    private OnCategoryClickListener categoryListener;

    /**
     * Both start at 0. They only choose which rows get rebound on a click; the highlight in
     * convert reads item.selected, so that field must change for the highlight to move.
     */
    private int lastSelected;
    private int selectedPosition;

    /**
     * Holds each distinct holder bound so far, added once each; this class never removes entries.
     */
    private List<BaseViewHolder> boundHolders = new ArrayList<>();

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        if (!boundHolders.contains(holder)) {
            boundHolders.add(holder);
        }
        DownloadMusicItemBean item = getItem(position);
        holder.setMusicItem(item);
        holder.setText(R.id.nk, item.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time and used as-is when the click fires.
                selectedPosition = position;
                // Rebinds the new row, then the previous one, then remembers the new one. For
                // example, with lastSelected 0, tapping row 3 rebinds rows 3 and 0 and sets
                // lastSelected to 3.
                notifyItemChanged(selectedPosition);
                notifyItemChanged(lastSelected);
                lastSelected = selectedPosition;
                if (categoryListener != null) {
                    categoryListener.onCategoryClick(position);
                }
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder holder, DownloadMusicItemBean baseItem, int position) {
        // A non-zero progress takes priority over every other state. For example, a progress of 45
        // shows "45%" with the bar at 45 and hides the name and the nd view.
        if (baseItem.downloadProgress != 0) {
            holder.findView(R.id.nf).setVisibility(View.VISIBLE);
            ((TextView) holder.findView(R.id.ne)).setText(baseItem.downloadProgress + "%");
            ((ProgressBar) holder.findView(R.id.ng)).setProgress(baseItem.downloadProgress);
            holder.findView(R.id.nk).setVisibility(View.GONE);
            holder.findView(R.id.nd).setVisibility(View.GONE);
            holder.findView(R.id.ni).setBackgroundResource(R.drawable.di);
            ((ImageView) holder.findView(R.id.nh)).setImageResource(android.R.color.transparent);
            holder.setVisible(R.id.nj, false);
        } else {
            holder.findView(R.id.nf).setVisibility(View.GONE);
            holder.findView(R.id.nk).setVisibility(View.VISIBLE);
            // An unselected row gets the plain background and no icon. A selected row gets the
            // highlighted background, an icon and the nj view.
            if (!baseItem.selected) {
                holder.findView(R.id.ni).setBackgroundResource(R.drawable.dj);
                ((ImageView) holder.findView(R.id.nh)).setImageResource(android.R.color.transparent);
                holder.setVisible(R.id.nj, false);
            } else {
                holder.findView(R.id.ni).setBackgroundResource(R.drawable.dn);
                ((ImageView) holder.findView(R.id.nh)).setImageResource(R.drawable.u4);
                holder.setVisible(R.id.nj, true);
            }
            // A null localPath shows the nd view; any non-null path hides it.
            if (baseItem.localPath == null) {
                holder.findView(R.id.nd).setVisibility(View.VISIBLE);
            } else {
                holder.findView(R.id.nd).setVisibility(View.GONE);
            }
            // pendingDownload overrides the styling above with a 0% progress look, even on a
            // selected row.
            if (baseItem.pendingDownload) {
                holder.findView(R.id.nf).setVisibility(View.VISIBLE);
                ((TextView) holder.findView(R.id.ne)).setText("0%");
                ((ProgressBar) holder.findView(R.id.ng)).setProgress(0);
                holder.findView(R.id.nk).setVisibility(View.GONE);
                holder.findView(R.id.nd).setVisibility(View.GONE);
                holder.findView(R.id.ni).setBackgroundResource(R.drawable.di);
                ((ImageView) holder.findView(R.id.nh)).setImageResource(android.R.color.transparent);
                holder.setVisible(R.id.nj, false);
                holder.findView(R.id.nd).setVisibility(View.GONE);
            }
        }
    }

    protected EditMusicCategoryAdapter() {
        // Starts with no data; rows use the download category item layout.
        super(null, R.layout.edit_music_category_item);
    }

    /**
     * Per-row state. Rows are rendered from these fields, and download code updates them.
     */
    public static class DownloadMusicItemBean implements Parcelable {
        // 音乐id
        public String id;
        // 音乐名称
        public String name;
        // 音乐播放的url
        public String url;
        // 音乐在SD卡上的本地path
        public String localPath;
        // 音乐类别
        public String type;
        // 是否是选中状态
        public boolean selected;
        // 是否需要下载这个音乐
        public boolean pendingDownload;
        // 下载的进度
        public int downloadProgress = 0;

        /**
         * Rebuilds beans through the Parcel constructor, so both sides read the fields in the same
         * order.
         */
        public static final Creator<DownloadMusicItemBean> CREATOR = new Creator<DownloadMusicItemBean>() {
            @Override
            public DownloadMusicItemBean createFromParcel(Parcel in) {
                return new DownloadMusicItemBean(in);
            }

            @Override
            public DownloadMusicItemBean[] newArray(int size) {
                return new DownloadMusicItemBean[size];
            }
        };

        @Override
        public String toString() {
            return "DownloadMusicItemBean{" +
                    "mId='" + id + '\'' +
                    ", mName='" + name + '\'' +
                    ", mUrl='" + url + '\'' +
                    ", mLocalPath='" + localPath + '\'' +
                    ", mType='" + type + '\'' +
                    ", mSelected=" + selected +
                    ", mPendingDownload=" + pendingDownload +
                    ", mDownloadProgress=" + downloadProgress +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order must match the Parcel constructor. Booleans are stored as a 1 or 0 byte.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.name);
            dest.writeString(this.url);
            dest.writeString(this.localPath);
            dest.writeString(this.type);
            dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
            dest.writeByte(this.pendingDownload ? (byte) 1 : (byte) 0);
            dest.writeInt(this.downloadProgress);
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them, and any non-zero byte
         * becomes true.
         */
        protected DownloadMusicItemBean(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
            this.url = in.readString();
            this.localPath = in.readString();
            this.type = in.readString();
            this.selected = in.readByte() != 0;
            this.pendingDownload = in.readByte() != 0;
            this.downloadProgress = in.readInt();
        }

        public DownloadMusicItemBean() {
        }
    }
}
