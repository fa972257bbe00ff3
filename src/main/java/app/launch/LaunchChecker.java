package app.launch;

import com.video.master.application.WowApplication;
import com.video.master.utils.network.NetworkUtils;

public class LaunchChecker {
    /**
     * Returns true when the network is available for the app context.
     */
    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(WowApplication.getApp());
    }
}
