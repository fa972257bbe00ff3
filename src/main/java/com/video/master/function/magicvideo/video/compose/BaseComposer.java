/*
 * Holds a compose source and the effect builder that ComposeFactory picks for it, and lets
 * subclasses assemble the final filter either directly or on a new background thread.
 */
package com.video.master.function.magicvideo.video.compose;

import com.video.master.gpuimage.filter.BaseFilter;

/**
 * 基类
 *
 */
public abstract class BaseComposer {

    protected VideoComposeSource mSource;
    protected BaseFilter mResult;
    protected BaseComposeFilter mFilterBuilder;

    public BaseComposer(VideoComposeSource source) {
        this.mSource = source;
        mFilterBuilder = createFilterBuilder();
    }

    public abstract BaseFilter compose();

    public BaseComposeFilter createFilterBuilder() {
        return ComposeFactory.createComposer(mSource);
    }

    /**
     * Both compose and the callback run on the new thread, not the caller's, and mResult is
     * written from there.
     */
    public void composeAsync(final Callback callback) {
        new Thread(() -> {
            mResult = compose();
            callback.onComposed(mResult);
        }).start();
    }

    public interface Callback {
        void onComposed(BaseFilter filter);
    }
}
