// Stand-in for the maker's attribution SDK (com.cs.bd.prinerel): small replacement, not the library.
package com.cs.bd.prinerel.data.http.model.vrf;

/** Answer to an event report. */
public class EventResponse extends VrfResult {
}
