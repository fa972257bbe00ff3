package com.liulishuo.okdownload.g.i;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.g.g.f;

import java.io.IOException;

/**
 * Implementations must return a non-null result or throw IOException.
 */
public interface c_2 {
    @NonNull
    com.liulishuo.okdownload.g.e.a.a_2 b(f chain) throws IOException;
}
