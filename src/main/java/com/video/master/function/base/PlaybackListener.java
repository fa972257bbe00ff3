package com.video.master.function.base;

import com.video.master.function.edit.data.EditMediaItem;

/**
 * All callbacks are optional for GpuVideoWrapper, which skips them when no listener is set.
 */
public interface PlaybackListener {

    /**
     * 播放器准备好
     */
    void onPrepared();

    /**
     * 缓冲状态变化
     *
     * @param percent 缓冲百分比
     */
    void onBufferingUpdate(int percent);

    /**
     * 播放完成
     */
    void onCompletion();

    /**
     * 播放 切换到 指定clip
     *
     * @param info the playing video clip
     */
    void onClipChanged(EditMediaItem info);

    /**
     * 开始播放
     */
    void onPlayStarted();

    /**
     * 滤镜添加完成后回调
     */
    void onFrameReady();
}
