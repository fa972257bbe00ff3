// Stand-in for the maker's attribution SDK (com.cs.bd.prinerel): small replacement, not the library.
package com.cs.bd.prinerel.data.http.model.vrf;

/** Answer to the status report: success flag and the attribution found for this device. */
public class StatusResponse extends UserInfoResponse {
}
