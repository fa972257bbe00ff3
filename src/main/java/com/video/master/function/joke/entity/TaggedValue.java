package com.video.master.function.joke.entity;

/**
 * One step of a joke resource download: a status code, the progress percent while downloading,
 * and the resource once it is ready.
 */
public class TaggedValue<T> {

    private final int status;
    private final int progress;
    private final T payload;

    private TaggedValue(int status, int progress, T payload) {
        this.status = status;
        this.progress = progress;
        this.payload = payload;
    }

    public static <T> TaggedValue<T> createSingle(int status) {
        return new TaggedValue<>(status, 0, null);
    }

    /**
     * The joke screen shows progress as a percent, followed by "%".
     */
    public static <T> TaggedValue<T> createRange(int status, int progress) {
        return new TaggedValue<>(status, progress, null);
    }

    /**
     * The only way to carry a resource; the joke screen reads it at status 3.
     */
    public static <T> TaggedValue<T> createWithPayload(int status, T payload) {
        return new TaggedValue<>(status, 0, payload);
    }

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Null unless the value was made by createWithPayload.
     */
    public T getPayload() {
        return payload;
    }
}
