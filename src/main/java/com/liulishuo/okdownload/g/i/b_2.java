package com.liulishuo.okdownload.g.i;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.core.exception.InterruptException;
import com.liulishuo.okdownload.g.g.f;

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
    private final com.liulishuo.okdownload.g.h.d_2 c;
    private final com.liulishuo.okdownload.c_2 e_3;
    private final com.liulishuo.okdownload.g.f.a f;

    public b_2(int blockIndex, @NonNull InputStream inputStream,
                 @NonNull com.liulishuo.okdownload.g.h.d_2 writer, com.liulishuo.okdownload.c_2 task) {
        this.d = blockIndex;
        this.a = inputStream;
        // The buffer is allocated once per instance and reused by every call, so its length caps
        // the bytes handled per call.
        this.b = new byte[task.u()];
        this.c = writer;
        this.e_3 = task;
        this.f = com.liulishuo.okdownload.e.k().b();
    }

    @Override
    public long a(f chain) throws IOException {
        final com.liulishuo.okdownload.g.g.d_2 connection = chain.e();
        if (connection.f()) {
            throw InterruptException.SIGNAL;
        }

        com.liulishuo.okdownload.e.k().f().f(chain.k());
        // read
        final int bytesRead = a.read(b);
        // At end of stream -1 is returned before anything is written or counted.
        if (bytesRead == -1) {
            return bytesRead;
        }

        // write
        c.y(d, b, bytesRead);

        chain.l(bytesRead);

        if (f.c(e_3)) {
            chain.c();
        }

        return bytesRead;
    }
}
