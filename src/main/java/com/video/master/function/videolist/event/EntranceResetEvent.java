package com.video.master.function.videolist.event;

/**
 * Tells an open gallery picker to route its next selection through another entrance
 * ("go_through_entrance" value).
 */
public class EntranceResetEvent {
    /**
     * Final: the entrance cannot change after the event is posted.
     */
    public final int entrance;

    public EntranceResetEvent(int entrance) {
        this.entrance = entrance;
    }
}
