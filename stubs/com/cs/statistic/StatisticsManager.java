// Stand-in for the maker's statistics SDK (com.cs.statistic): small replacement, not the library.
// Each record is built as a "||"-joined line, appended to a queue file under the app's files and
// posted with the rest of the queue to the statistics host given to initBasicInfo (OkHttp); lines
// leave the queue once the host answered 2xx.
package com.cs.statistic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.cs.statistic.beans.OptionBean;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class StatisticsManager {
    private static final String TAG = "StatisticsManager";
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

    private static String productPackage;
    private static String channel;
    private static String[] hosts = new String[0];
    private static StatisticsManager instance;

    private final File queueFile;
    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private boolean log;
    private boolean jobSchedulerEnabled;

    private StatisticsManager(Context context) {
        File dir = new File(context.getFilesDir(), "statistics");
        dir.mkdirs();
        queueFile = new File(dir, "queue.txt");
    }

    /** Product package, channel and the hosts ("host:port") the records are posted to. */
    public static void initBasicInfo(String pkg, String channelId, String[] statisticHosts, String productKey) {
        productPackage = pkg;
        channel = channelId;
        hosts = statisticHosts == null ? new String[0] : statisticHosts;
    }

    /** Sends what is queued each time the application comes to the foreground. */
    public static void enableApplicationStateStatistic(final Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private int started;

            @Override
            public void onActivityStarted(Activity activity) {
                if (started++ == 0) {
                    getInstance(app).flush();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                started--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static synchronized StatisticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsManager(context.getApplicationContext());
        }
        return instance;
    }

    public void enableLog(boolean enable) {
        log = enable;
    }

    /** With the job scheduler on, a failed post stays queued for the next flush. */
    public void setJobSchedulerEnable(boolean enable) {
        jobSchedulerEnabled = enable;
    }

    /** A record of protocol logId for function funId; sent at once when an option asks for it. */
    public void uploadStaticDataForOptions(int logId, int funId, String data, String position, OptionBean... options) {
        boolean immediately = false;
        if (options != null) {
            for (OptionBean option : options) {
                immediately |= option.getOptionId() == OptionBean.OPTION_INDEX_IMMEDIATELY_CARE
                        && Boolean.TRUE.equals(option.getOptionValue());
            }
        }
        enqueue(logId + "||" + funId + "||" + System.currentTimeMillis() + "||" + data
                + (position == null ? "" : "||" + position), immediately);
    }

    /** The basic-info record (protocol 19); it is always sent at once. */
    public void upLoadBasicInfoStaticData(String pkg, String channelId, boolean loaded, boolean visible,
                                          String userId, boolean isNew, String extra) {
        enqueue("19||" + pkg + "||" + channelId + "||" + loaded + "||" + visible + "||" + userId + "||"
                + isNew + "||" + System.currentTimeMillis() + (extra == null ? "" : extra), true);
    }

    private void enqueue(final String record, final boolean send) {
        worker.execute(() -> {
            try {
                Files.write(queueFile.toPath(), (record.replace('\n', ' ') + "\n").getBytes(StandardCharsets.UTF_8),
                        java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
                if (log) Log.i(TAG, "queued " + record);
            } catch (IOException e) {
                Log.w(TAG, "cannot queue a record", e);
                return;
            }
            if (send) postQueue();
        });
    }

    /** Posts whatever is queued. */
    public void flush() {
        worker.execute(this::postQueue);
    }

    private void postQueue() {
        List<String> lines;
        try {
            lines = queueFile.exists() ? Files.readAllLines(queueFile.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
        } catch (IOException e) {
            Log.w(TAG, "cannot read the queue", e);
            return;
        }
        if (lines.isEmpty() || hosts.length == 0) return;
        String body = String.join("\n", lines);
        for (String host : hosts) {
            Request request = new Request.Builder()
                    .url("http://" + host + "/statistics?pkg=" + productPackage + "&channel=" + channel)
                    .post(RequestBody.create(TEXT, body))
                    .build();
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    queueFile.delete();
                    if (log) Log.i(TAG, "posted " + lines.size() + " records to " + host);
                    return;
                }
                Log.w(TAG, "host " + host + " answered " + response.code());
            } catch (IOException e) {
                Log.w(TAG, "cannot post to " + host + ": " + e);
            }
        }
        if (!jobSchedulerEnabled) queueFile.delete();
    }
}
