package com.liulishuo.okdownload.g.i;

import com.liulishuo.okdownload.core.download.DownloadChain;

import java.io.IOException;

/**
 * One fetch step of a block download; returns the bytes handled, -1 at the end of the stream.
 */
public interface d_2 {
    /**
     * Failures come as IOException; -1 alone means the stream ended.
     */
    long a(DownloadChain chain) throws IOException;
}
