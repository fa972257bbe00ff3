package com.liulishuo.okdownload.g.i;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.core.exception.InterruptException;
import com.liulishuo.okdownload.core.exception.RetryException;
import com.liulishuo.okdownload.g.g.f;

import java.io.IOException;

public class e implements c_2, d_2 {
    @Override
    public long a(f chain) throws IOException {
        // Any IOException is passed to the connection's handler first and then rethrown, so the
        // caller still sees it.
        try {
            return chain.p();
        } catch (IOException e) {
            chain.e().a(e);
            throw e;
        }
    }

    @Override
    @NonNull
    public com.liulishuo.okdownload.g.e.a.a_2 b(f chain) throws IOException {
        final com.liulishuo.okdownload.g.g.d_2 connection = chain.e();
        // Loops only on RetryException; the check that throws InterruptException runs before each
        // attempt.
        while (true) {
            try {
                if (connection.f()) {
                    throw InterruptException.SIGNAL;
                }

                return chain.o();
            } catch (IOException e) {
                if (e instanceof RetryException) {
                    // a RetryException loops back for another attempt
                    chain.s();
                } else {
                    // Any other failure is reported and then rethrown, which ends the loop.
                    chain.e().a(e);
                    chain.i().c(chain.d());
                    throw e;
                }
            }
        }
    }
}
