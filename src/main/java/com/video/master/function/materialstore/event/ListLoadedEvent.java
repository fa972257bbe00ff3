package com.video.master.function.materialstore.event;

/**列表加载完成事件
 */
public class ListLoadedEvent {
    /**
     * True for the magic list, false for the sticker list.
     */
    private boolean magic;
    public ListLoadedEvent(boolean magic){
        this.magic = magic;
    }

    public boolean isMagic() {
        return magic;
    }
}
