// Stand-in for the maker's attribution SDK (com.cs.bd.prinerel): small replacement, not the library.
package com.cs.bd.prinerel.data.db.entities;

import com.cs.bd.prinerel.data.http.model.vrf.Event;

/** An event waiting in the database for its upload. */
public class EventInfo {
    private Long id;
    private final Event event;

    public EventInfo(Event event) {
        this.event = event;
    }

    public EventInfo(Long id, Event event) {
        this.id = id;
        this.event = event;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Event toEvent() {
        return event;
    }
}
