package com.liulishuo.okdownload.g.i;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.core.exception.InterruptException;
import com.liulishuo.okdownload.core.exception.RetryException;
import com.liulishuo.okdownload.core.connection.DownloadConnection;
import com.liulishuo.okdownload.core.download.DownloadCache;
import com.liulishuo.okdownload.core.download.DownloadChain;

import java.io.IOException;

public class e implements c_2, d_2 {
    @Override
    public long a(DownloadChain chain) throws IOException {
        // Any IOException is passed to the connection's handler first and then rethrown, so the
        // caller still sees it.
        try {
            return chain.processFetch();
        } catch (IOException e) {
            chain.getCache().catchException(e);
            throw e;
        }
    }

    @Override
    @NonNull
    public DownloadConnection.Connected b(DownloadChain chain) throws IOException {
        final DownloadCache connection = chain.getCache();
        // Loops only on RetryException; the check that throws InterruptException runs before each
        // attempt.
        while (true) {
            try {
                if (connection.isInterrupt()) {
                    throw InterruptException.SIGNAL;
                }

                return chain.processConnect();
            } catch (IOException e) {
                if (e instanceof RetryException) {
                    // a RetryException loops back for another attempt
                    chain.resetConnectForRetry();
                } else {
                    // Any other failure is reported and then rethrown, which ends the loop.
                    chain.getCache().catchException(e);
                    chain.getOutputStream().catchBlockConnectException(chain.getBlockIndex());
                    throw e;
                }
            }
        }
    }
}
