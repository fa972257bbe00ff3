// Stand-in for the maker's attribution SDK (com.cs.bd.prinerel): small replacement, not the library.
package com.cs.bd.prinerel.data.http.model.vrf;

/** An answer carrying the user's attribution. */
public class UserInfoResponse extends VrfResult {
    protected UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
