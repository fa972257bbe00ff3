/*
 * Checks which download indicator each font cell shows: the download icon, the waiting mark or the
 * progress group. Five TextBeans go into one adapter: a local one with no download URL, and four
 * remote ones in the initial, waiting, downloading and success states. assertCell binds each
 * position into a freshly created holder and compares the three visibilities; it returns the
 * holder so that the downloading cell's percentage text can also be read.
 */
package com.video.master.function.edit.text.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.video.master.base.adapter.BaseViewHolder;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.wowhttp.DownloadState;
import com.zalmevik.video.master.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextSelectAdapterTest {

    @Test
    public void fontCellsShowDownloadIconWaitingMarkOrProgress() {
        TextBean local = new TextBean();
        TextBean remote = remote(DownloadState.STATE_INITIAL, 0);
        TextBean waiting = remote(DownloadState.STATE_WAITING, 0);
        TextBean downloading = remote(DownloadState.STATE_DOWNLOADING, 45);
        TextBean downloaded = remote(DownloadState.STATE_SUCCESS, 100);
        TextSelectAdapter adapter = new TextSelectAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(local, remote, waiting, downloading, downloaded));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        // The local bean has no download URL, so none of the three indicators shows.
        assertCell(adapter, parent, 0, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
        assertCell(adapter, parent, 1, View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
        assertCell(adapter, parent, 2, View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
        // The downloading cell shows only the progress group, and its label is built from the
        // progress value: 45 becomes "45%".
        BaseViewHolder holder = assertCell(adapter, parent, 3, View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
        assertEquals("45%", ((TextView) holder.findView(R.id.tv_font_download_progress)).getText().toString());
        // A finished download hides every indicator, as the local bean does.
        assertCell(adapter, parent, 4, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
    }

    /**
     * Setting a download URL is what makes a bean count as remote here; the state and progress
     * then choose the indicator.
     */
    private static TextBean remote(DownloadState state, int progress) {
        TextBean bean = new TextBean();
        bean.setDownloadUrl("http://127.0.0.1/font.ttf");
        bean.setDownloadState(state);
        bean.setProgress(progress);
        return bean;
    }

    private static BaseViewHolder assertCell(TextSelectAdapter adapter, FrameLayout parent, int position,
                                             int icon, int wait, int progress) {
        // A new holder for each position means no visibility left over from an earlier bind can
        // make an assertion pass; view type 0 is used for every cell.
        BaseViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, position);
        assertEquals(icon, holder.findView(R.id.iv_font_download).getVisibility());
        assertEquals(wait, holder.findView(R.id.font_download_progress_wait).getVisibility());
        assertEquals(progress, holder.findView(R.id.rl_font_downloading).getVisibility());
        return holder;
    }
}
