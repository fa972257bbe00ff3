package com.video.master.function.materialstore.event;

/**列表加载失败事件
 */
public class ListFailedEvent {
    /**
     * True for the magic list, false for the sticker list.
     */
    private boolean magic;
    public ListFailedEvent(boolean magic){
        this.magic = magic;
    }

    public boolean isMagic() {
        return magic;
    }
}
