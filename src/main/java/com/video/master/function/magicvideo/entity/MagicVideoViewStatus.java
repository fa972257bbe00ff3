package com.video.master.function.magicvideo.entity;

/**
 * Per-item UI state of a magic theme or an art filter (selected, loading, download status), kept out
 * of serialization by its owner.
 */
public class MagicVideoViewStatus {
    private boolean visible;
    private boolean loading;
    private ArtDownloadStatus status;

    public static MagicVideoViewStatus create() {
        return new MagicVideoViewStatus();
    }

    public ArtDownloadStatus getStatus() {
        if (status == null) {
            // The default shares state 0 with completed() but keeps progress at 0.
            status = ArtDownloadStatus.withState(0);
        }
        return status;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * True while the item's resource is being read for use.
     */
    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Returns to the same defaults as a new instance gets through getStatus().
     */
    public void reset() {
        status = ArtDownloadStatus.withState(0);
        visible = false;
        loading = false;
    }

    public void setStatus(ArtDownloadStatus status) {
        this.status = status;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
