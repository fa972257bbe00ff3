/*
 * Starts the local stub server on port 8080 around each test and checks what the application's
 * start chain leaves behind. It covers the periodic data job, the upload of one statistics event,
 * and an A/B config fetch with its parsing and caching. server.await waits up to a timeout for a
 * recorded request that matches a predicate, and the following assertNotNull treats a missing
 * request as failure. The start chain has already run before the test body.
 */
package com.video.master.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import app.prinerel.core.PrineRelImpl;
import app.stats.StatReporter;
import app.stats.event.StatEvent;
import base.framework.common.config.event.AbConfigUpdateEvent;

import com.facebook.FacebookSdk;
import com.video.master.application.abboard.AbConfigManager;
import com.video.master.application.abboard.effect.MagicEffectConfig;
import com.video.master.application.abboard.entity.AbConfigResponse;
import com.video.master.statistics.job.DataJobManager;
import com.video.master.utils.StoreUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import localserver.LocalServer;

/** The app's start chain (WowApplication -> FunctionInitManager) and what it starts, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsUploadTest {
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        // Uses the fixed port 8080, with the data folder given relative to the test run's working
        // directory.
        server = LocalServer.start(8080, new File("stubs/localserver/data"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * WowApplication runs the start chain once per process (its guard is static), so this checks what
     * stays from it, then the job DataJobManager schedules.
     */
    @Test
    public void startChainRegistersTheDataJobsAttributionAndAccounts() {
        assertTrue(EventBus.getDefault().isRegistered(DataJobManager.INSTANCE));
        assertNotNull(PrineRelImpl.getInstance().getInitParam());
        assertTrue(FacebookSdk.isInitialized());

        DataJobManager.INSTANCE.start();
        JobScheduler jobs = (JobScheduler) ApplicationProvider.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Job id 2000 is the one looked up after start(), and getPendingJob gives null if nothing
        // with that id is scheduled.
        JobInfo job = jobs.getPendingJob(2000);
        // Eight hours: 8 × 3600 × 1000 = 28,800,000 ms.
        assertEquals(8 * 3600 * 1000L, job.getIntervalMillis());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
    }

    @Test
    public void reportedEventIsPostedWithItsFields() throws Exception {
        StatEvent event = new StatEvent("c000_material_show");
        event.value1 = "6101";
        event.tab = "2";
        StatReporter.send(event);

        // Waits up to 5000 ms for a request to /statistics whose body carries the event name.
        LocalServer.Recorded r = server.await(q -> q.path.equals("/statistics") && q.body.contains("c000_material_show"), 5000);
        assertNotNull(r);
        // The body doubles as the assertion message, so a failure shows what was posted. The event
        // name sits between "||" separators followed by 1, and the fields follow as
        // value1=6101&tab=2.
        assertTrue(r.body, r.body.contains("||c000_material_show||1||"));
        assertTrue(r.body, r.body.contains("value1=6101&tab=2"));
    }

    @Test
    public void abConfigIsFetchedParsedAndStoredOnTheUpdateEvent() throws Exception {
        EventBus.getDefault().post(new AbConfigUpdateEvent());

        LocalServer.Recorded r = server.await(q -> q.path.equals("/abtestcenter/cfg"), 5000);
        assertNotNull(r);
        assertTrue(r.query, r.query.contains("sid=333"));
        AbConfigResponse.Data data = null;
        // Polls up to 50 times, 100 ms apart (about 5 s), until both the parsed data for id 333
        // and the cached JSON exist. Seeing the request does not mean they are ready yet.
        for (int i = 0; i < 50 && (data == null || StoreUtils.getString("key_mp_cache_json") == null); i++) {
            Thread.sleep(100);
            data = AbConfigManager.INSTANCE.getData(333);
        }
        assertNotNull(data);
        assertEquals(Integer.valueOf(12), data.getAbtestId());
        // The first config entry is expected to be parsed into a MagicEffectConfig.
        assertTrue(data.getCfgs().get(0) instanceof MagicEffectConfig);
        assertTrue(StoreUtils.getString("key_mp_cache_json").contains("\"abtest_id\":12"));
    }
}
