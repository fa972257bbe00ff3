/*
 * Checks that AlarmScheduler.init registers broadcast receivers for scheduled alarms, one for each
 * alarm type.
 */
package app.alarm;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlarmSchedulerTest {

    @Test
    public void initRegistersOneReceiverForEveryAlarmType() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmScheduler.init(app);

        ShadowApplication shadow = org.robolectric.Shadows.shadowOf(app);
        // Each of the four types has its own action: the shared prefix plus the type name. Exactly
        // one receiver must match each action, so a missing or doubled registration fails, with
        // the type as the message.
        for (String type : new String[]{"rtc", "rtc_wakeup", "elapsed_realtime", "elapsed_realtime_wakeup"}) {
            List<BroadcastReceiver> receivers = shadow.getReceiversForIntent(
                    new Intent("com.example.video.master.action_schedule_task_alarm_" + type));
            assertEquals(type, 1, receivers.size());
        }
    }
}
