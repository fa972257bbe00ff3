package com.liulishuo.okdownload.g.i;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.core.exception.InterruptException;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.dispatcher.CallbackDispatcher;
import com.liulishuo.okdownload.core.download.DownloadCache;
import com.liulishuo.okdownload.core.download.DownloadChain;
import com.liulishuo.okdownload.core.file.MultiPointOutputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Does one read-and-write step per call: it fills the buffer once from the stream and hands the
 * bytes to the writer under this block index.
 */
public class b_2 implements d_2 {
    private final byte[] b;
    private final int d;
    private final InputStream a;
    private final MultiPointOutputStream c;
    private final DownloadTask e_3;
    private final CallbackDispatcher f;

    public b_2(int blockIndex, @NonNull InputStream inputStream,
                 @NonNull MultiPointOutputStream writer, DownloadTask task) {
        this.d = blockIndex;
        this.a = inputStream;
        // The buffer is allocated once per instance and reused by every call, so its length caps
        // the bytes handled per call.
        this.b = new byte[task.getReadBufferSize()];
        this.c = writer;
        this.e_3 = task;
        this.f = OkDownload.with().callbackDispatcher();
    }

    @Override
    public long a(DownloadChain chain) throws IOException {
        final DownloadCache connection = chain.getCache();
        if (connection.isInterrupt()) {
            throw InterruptException.SIGNAL;
        }

        OkDownload.with().downloadStrategy().inspectNetworkOnWifi(chain.getTask());
        // read
        final int bytesRead = a.read(b);
        // At end of stream -1 is returned before anything is written or counted.
        if (bytesRead == -1) {
            return bytesRead;
        }

        // write
        c.write(d, b, bytesRead);

        chain.increaseCallbackBytes(bytesRead);

        if (f.isFetchProcessMoment(e_3)) {
            chain.flushNoCallbackIncreaseBytes();
        }

        return bytesRead;
    }
}
