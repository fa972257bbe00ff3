/*
 * A lazily created singleton counts entered activities. Callers pair enterActivity with
 * exitActivity, and each call logs the new count. Nothing clamps the counter, so an unmatched exit
 * takes it below zero.
 */
package app.activitystate;

import com.video.master.utils.logging.DebugLog;

public class ActivityStateManager {

    private static ActivityStateManager instance;

    /**
     * Number of enterActivity calls minus exitActivity calls, starting at zero.
     */
    private int activeCount;

    private ActivityStateManager() {
    }

    public static ActivityStateManager getInstance() {
        if (instance == null) {
            instance = new ActivityStateManager();
        }
        return instance;
    }

    public void enterActivity() {
        activeCount++;
        DebugLog.debug("ActivityStateManager", "enterActivity  =  " + activeCount);
    }

    public void exitActivity() {
        activeCount--;
        DebugLog.debug("ActivityStateManager", "exitActivity  =  " + activeCount);
    }
}
