/*
 * Adapts ListenerDispatcher to UserInfoCallback by unpacking the posted data array.
 */
package app.prinerel.core;

public class UserInfoNotifier extends com.cs.bd.prinerel.util.ListenerDispatcher<UserInfoCallback> {

    public UserInfoNotifier(boolean stickyEvent) {
        super(stickyEvent);
    }

    @Override
    protected void notifyListener(UserInfoCallback callback, Object[] data) {
        // Only data[0] is read and cast, so each post must put a UserInfo there.
        callback.onUserInfo((com.cs.bd.prinerel.data.http.model.vrf.UserInfo) data[0]);
    }
}
