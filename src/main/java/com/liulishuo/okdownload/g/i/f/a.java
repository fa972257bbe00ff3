package com.liulishuo.okdownload.g.i.f;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.connection.DownloadConnection;
import com.liulishuo.okdownload.core.download.DownloadChain;
import com.liulishuo.okdownload.g.i.c_2;

import java.io.IOException;

public class a implements c_2 {

    @Override
    @NonNull
    public DownloadConnection.Connected b(DownloadChain chain) throws IOException {
        // Both calls run before execute(), and its result is returned unchanged.
        OkDownload.with().downloadStrategy().inspectNetworkOnWifi(chain.getTask());

        OkDownload.with().downloadStrategy().inspectNetworkAvailable();
        return chain.getConnectionOrCreate().execute();
    }
}
