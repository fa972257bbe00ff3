/*
 * Abstract chain-of-responsibility step for magic video list items: subclasses decide in handle
 * whether they consume an item, and they can pass it on with delegateToNext. That call returns
 * false once the chain runs out.
 */
package com.video.master.function.magicvideo.filter;

import com.video.master.function.magicvideo.entity.MagicVideoListData;

public abstract class MagicVideoHandler {

    private MagicVideoHandler next;

    public abstract boolean handle(MagicVideoListData data);

    private MagicVideoHandler findTail(MagicVideoHandler node) {
        MagicVideoHandler next = node.next;
        if (next == null) {
            return node;
        }
        return findTail(next);
    }

    public void clearNext() {
        this.next = null;
    }

    protected boolean delegateToNext(MagicVideoListData data) {
        if (next != null) {
            return next.handle(data);
        }
        return false;
    }

    /**
     * Appends at the end of the chain by walking next links from this handler, so the direct
     * successor is never replaced. For example, calling a.setNext(b) and then a.setNext(c) gives a
     * → b → c.
     */
    public void setNext(MagicVideoHandler next) {
        MagicVideoHandler tail = findTail(this);
        tail.next = next;
    }
}
