// Stand-in for the maker's attribution SDK (com.cs.bd.prinerel): small replacement, not the library.
package com.cs.bd.prinerel.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands posted data to every listener; a sticky dispatcher also replays the last data to listeners added later. */
public abstract class ListenerDispatcher<L> {
    private final boolean stickyEvent;
    private final List<L> listeners = new CopyOnWriteArrayList<>();
    private Object[] stickyData;

    protected ListenerDispatcher(boolean stickyEvent) {
        this.stickyEvent = stickyEvent;
    }

    protected abstract void notifyListener(L listener, Object[] data);

    public void addListener(L listener) {
        listeners.add(listener);
        Object[] data = stickyData;
        if (data != null) notifyListener(listener, data);
    }

    public void post(Object... data) {
        if (stickyEvent) stickyData = data;
        for (L listener : listeners) notifyListener(listener, data);
    }

    public void postSticky(Object[] data) {
        stickyData = data;
        for (L listener : listeners) notifyListener(listener, data);
    }
}
