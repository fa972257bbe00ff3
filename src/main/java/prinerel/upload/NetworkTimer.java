/*
 * Measures three intervals that end when reportDurations is called: from the start of watching,
 * from when the network was first seen available, and from the first recorded failure. Each
 * timestamp is an elapsedRealtime reading, with -1 meaning unset. startNetWatch sets the start
 * only once and, when offline, listens for connectivity until it appears. onBuilt with type 0
 * records the failure.
 */
package prinerel.upload;

import android.content.Context;
import android.os.SystemClock;

import app.prinerel.core.PrineRelImpl;
import app.vrf.upload.VrfUploader;

import com.video.master.utils.network.NetworkUtils;
import com.cs.bd.commerce.util.observer.NetStateObserver;

import java.util.concurrent.TimeUnit;

public class NetworkTimer implements NetStateObserver.OnNetStateChangeListener, VrfUploader.UploadListener {

    private long startedAt = -1;
    private long netReadyAt = -1;
    private long failedAt = -1;

    @Override
    public void onBuilt(int type) {
        // Type 0 is the only value that records a failure; every other type is ignored.
        if (type == 0) {
            markFailure();
        }
    }

    @Override
    public void onPrepare(int type) {
    }

    @Override
    public void onStart(int type) {
    }

    public void reportDurations() {
        long now = SystemClock.elapsedRealtime();
        // Negative differences are clamped to zero before rounding.
        long firstDuration = Math.max(0, now - startedAt);
        long secondDuration = Math.max(0, now - netReadyAt);
        long thirdDuration = Math.max(0, now - failedAt);

        Context context = PrineRelImpl.getInstance().requireContext();

        // 统计精确到秒级，所以加500后转换为秒以四舍五入
        StatisticsReporter.reportTimeFirst(context, TimeUnit.MILLISECONDS.toSeconds(firstDuration + 500));
        // Example: 1,499 ms plus 500 gives 1,999, which truncates to 1 s; 1,500 ms gives 2,000,
        // which is 2 s.
        StatisticsReporter.reportTimeSecond(context, TimeUnit.MILLISECONDS.toSeconds(secondDuration + 500));
        StatisticsReporter.reportTimeThird(context, TimeUnit.MILLISECONDS.toSeconds(thirdDuration + 500));
    }

    public void startNetWatch(Context context) {
        // Only the first call starts the clock; later calls return without registering the
        // listener again.
        if (startedAt != -1) {
            return;
        }

        // now and startedAt share one reading, so a start while online records a zero-length gap
        // for the second interval.
        long now = startedAt = SystemClock.elapsedRealtime();

        if (NetworkUtils.isNetworkAvailable(context)) {
            // 网络可用，直接记录网络可用时间
            netReadyAt = now;
        } else {
            // 网络不可用，注册网络监听器
            NetStateObserver
                    .getInstance(context)
                    .registerListener(this);
        }

    }

    public void markFailure() {
        // only the first failure time is recorded
        if (failedAt < 0) {
            failedAt = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onNetStateChanged(boolean isAvailable) {
        if (!isAvailable) {
            // 网络不可用时只需要监听
            return ;
        }
        // If network state changes to available, remove the listener.
        NetStateObserver
                .getInstance(PrineRelImpl.getInstance().requireContext())
                .unregisterListener(this);

        // Keeps the first ready time if startNetWatch had already set one.
        if (-1 == netReadyAt) {
            netReadyAt = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onWifiStateChanged(boolean isWifi) {
    }


}
