/*
 * initialize posts a new StartupLauncher instance as an event through EventBusHelper.
 */
package app.launch;

import com.video.master.application.EventBusHelper;
import com.video.master.ui.MusicEditInfo;

import java.util.List;

public class StartupLauncher {

    public static void initialize(List<MusicEditInfo> musicList) {
        EventBusHelper.post(new StartupLauncher());
    }

}
