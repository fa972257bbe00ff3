/*
 * Receives UserInfo when UserInfoNotifier delivers it to registered listeners.
 */
package app.prinerel.core;

public interface UserInfoCallback {
    void onUserInfo(com.cs.bd.prinerel.data.http.model.vrf.UserInfo userInfo);
}
