package com.video.master.function.materialstore.event;

/**列表加载完成事件
 */
public class ListLoadedEvent {
    /**
     * Posted with true once list data has been delivered.
     */
    private boolean loaded;
    public ListLoadedEvent(boolean loaded){
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
