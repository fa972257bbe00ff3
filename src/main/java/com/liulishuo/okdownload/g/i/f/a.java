package com.liulishuo.okdownload.g.i.f;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.e;
import com.liulishuo.okdownload.g.g.f;
import com.liulishuo.okdownload.download.interceptor.c_2;

import java.io.IOException;

public class a implements c_2 {

    @Override
    @NonNull
    public com.liulishuo.okdownload.g.e.a.a_2 b(f chain) throws IOException {
        // Both calls run before execute(), and its result is returned unchanged.
        e.k().f().f(chain.k());

        e.k().f().e();
        return chain.f().execute();
    }
}
