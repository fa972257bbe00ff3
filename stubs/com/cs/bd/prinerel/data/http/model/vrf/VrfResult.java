// Stand-in for the maker's attribution SDK (com.cs.bd.prinerel): small replacement, not the library.
package com.cs.bd.prinerel.data.http.model.vrf;

/** Common part of the attribution server's answers (parsed with Gson). */
public class VrfResult {
    protected boolean success;

    public boolean isSuccess() {
        return success;
    }
}
