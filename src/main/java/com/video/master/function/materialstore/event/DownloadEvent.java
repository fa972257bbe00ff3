/*
 * Carries one material's id, download state and progress to event listeners, exposing getters
 * only; MagicMaterialManager posts progress as a fraction, with 1 on finish and 0 on failure.
 */
package com.video.master.function.materialstore.event;

import com.video.master.wowhttp.MaterialDownloadState;

/**素材下载状态事件
 */
public class DownloadEvent {
    private long id;
    private MaterialDownloadState state;
    private float progress;
    public DownloadEvent(long id, MaterialDownloadState state, float progress){
        this.id = id;
        this.state = state;
        this.progress = progress;
    }

    public MaterialDownloadState getState() {
        return state;
    }

    public long getId() {
        return id;
    }

    public float getProgress() {
        return progress;
    }
}
