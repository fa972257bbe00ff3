package com.video.master.function.materialstore.event;

/**列表加载失败事件
 */
public class ListFailedEvent {
    /**
     * Posted with true when the list load fails.
     */
    private boolean failed;
    public ListFailedEvent(boolean failed){
        this.failed = failed;
    }

    public boolean isFailed() {
        return failed;
    }
}
