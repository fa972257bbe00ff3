package com.video.master.utils.luban;

import java.io.File;

/**
 * Callbacks of {@link Luban.Builder#launch()}, all on the main thread.
 */
public interface CompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
