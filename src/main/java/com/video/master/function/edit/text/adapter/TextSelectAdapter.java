/*
 * Binds each text style into a grid cell. It always sets the preview bitmap and picks at most one
 * download overlay from the font's url and download state. A style with no url, or one already
 * downloaded, gets no overlay.
 */
package com.video.master.function.edit.text.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.video.master.base.adapter.BaseAdapter;
import com.video.master.base.adapter.BaseViewHolder;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.wowhttp.DownloadState;
import com.zalmevik.video.master.R;

import java.util.List;

/**
 * Grid of text styles: each cell shows the style's preview bitmap, and a font still to be
 * downloaded shows its download icon, waiting mark or progress.
 */
public class TextSelectAdapter extends BaseAdapter<TextBean, BaseViewHolder> {

    public TextSelectAdapter(Context context, List<TextBean> data) {
        super(context, R.layout.text_select_item, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, TextBean bean, int position) {
        ImageView preview = holder.findView(R.id.video_eidt_text_choose_img);
        preview.setImageBitmap(bean.getPreviewBitmap());
        // Remote means a font url with any state other than success; a url in STATE_WAITING, for
        // example, is remote and waiting, so only the waiting mark shows.
        boolean remote = bean.getDownloadUrl() != null && bean.getDownloadState() != DownloadState.STATE_SUCCESS;
        boolean downloading = remote && bean.getDownloadState() == DownloadState.STATE_DOWNLOADING;
        boolean waiting = remote && bean.getDownloadState() == DownloadState.STATE_WAITING;
        // All three visibilities are set on every bind, so no overlay left from an earlier bind of
        // this cell stays showing.
        holder.setVisible(R.id.iv_font_download, remote && !downloading && !waiting);
        holder.setVisible(R.id.font_download_progress_wait, waiting);
        holder.setVisible(R.id.rl_font_downloading, downloading);
        if (downloading) {
            // Progress text and bar are filled only while downloading, since their block is hidden
            // otherwise; a progress of 42 shows 42%.
            holder.setText(R.id.tv_font_download_progress, bean.getProgress() + "%");
            android.widget.ProgressBar bar = holder.findView(R.id.font_downloading_progress_bar);
            bar.setProgress(bean.getProgress());
        }
    }
}
