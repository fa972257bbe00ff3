package com.liulishuo.okdownload.g.i;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.core.connection.DownloadConnection;
import com.liulishuo.okdownload.core.download.DownloadChain;

import java.io.IOException;

/**
 * Implementations must return a non-null result or throw IOException.
 */
public interface c_2 {
    @NonNull
    DownloadConnection.Connected b(DownloadChain chain) throws IOException;
}
