package com.video.master.application;

import org.greenrobot.eventbus.EventBus;

/**
 * A thin wrapper over the EventBus default instance, so every caller shares one bus.
 */
public class EventBusHelper {
    private static final EventBus bus = EventBus
            .getDefault();

    /**
     * 直接获得总线实例
     *
     * @return the bus
     */
    public static EventBus getBus() {
        return bus;
    }

    /**
     * 判断当前对象是否已经被注册过
     *
     * @param subscriber the subscriber
     * @return true, if is registered
     */
    public static boolean isRegistered(Object subscriber) {
        return bus.isRegistered(subscriber);
    }

    /**
     * 投递事件
     *
     * @param event the event
     */
    public static void post(Object event) {
        bus.post(event);
    }

    /**
     * 注册订阅者
     *
     * @param subscriber the subscriber
     */
    public static void register(Object subscriber) {
        bus.register(subscriber);
    }

    /**
     * Register if needed.
     *
     * @param subscriber the subscriber
     */
    public static void registerIfNeeded(Object subscriber) {
        // Checks first so that a repeated registration does not throw.
        if (!isRegistered(subscriber)) {
            register(subscriber);
        }
    }

    /**
     * Unregister.
     *
     * @param subscriber the subscriber
     */
    public static void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }
}
