/*
 * Enables broadcast receiver components at runtime through the PackageManager and logs each step
 * under the GDPR tag. A name from STATIC_RECEIVERS is enabled only when receiverList does not also
 * contain it.
 */
package app.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.video.master.utils.logging.DebugLog;

import java.util.Arrays;
import java.util.List;

public class StaticReceiverEnabler {
    public static final String[] STATIC_RECEIVERS = {
            "com.video.master.camera.CameraRecordFinishReceiver"
    };

    public static final List<String> receiverList = Arrays.asList(new String[]{
            "com.video.master.camera.CameraRecordFinishReceiver"
    });


    public static void enableStaticReceivers(Context context) {
        DebugLog.verbose("GDPR", "开始启用广播");
        for (String receiverClass : STATIC_RECEIVERS) {
            // 跳过已在列表中的组件
            if (!receiverList.contains(receiverClass)) {
                // 动态启用组件
                context.getPackageManager().setComponentEnabledSetting(
                        new ComponentName("com.zalmevik.video.master", receiverClass),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
                DebugLog.verboseObjects("GDPR", "启用静态广播: ", receiverClass);
            }
        }
    }
}
