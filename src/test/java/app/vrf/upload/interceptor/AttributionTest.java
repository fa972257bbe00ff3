/*
 * Runs PrineRel's install attribution against a local HTTP server on port 8080. It checks that the
 * callback receives the stored UserInfo, the builder's callback fires once and a statistics record
 * reaches the server. It also checks that the status request was sent encrypted and carried a
 * matching signature. Recorded requests are looked up on the server with a predicate.
 */
package app.vrf.upload.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.prinerel.core.InitParam;
import app.prinerel.core.PrineRel;
import app.prinerel.core.PrineRelImpl;

import com.cs.bd.prinerel.data.http.model.vrf.UserInfo;
import com.cs.bd.prinerel.util.net.signature.SignatureUtils;
import com.cs.statistic.StatisticsManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalServer;

/**
 * Install attribution (PrineRel) against the local server: the status request goes out encrypted and
 * signed, its encrypted answer is read back, stored, handed to the callbacks and reported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttributionTest {
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start(8080, new File("stubs/localserver/data"));
        // PrineRelImpl starts once per process; another test's Application may have started it
        Field context = PrineRelImpl.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(PrineRelImpl.getInstance(), null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void firstStartFetchesStoresAndReportsTheAttribution() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Points the statistics uploads at the local server, so the report can be awaited there.
        StatisticsManager.initBasicInfo(app.getPackageName(), "1", new String[]{server.hostPort()}, null);
        AtomicInteger up19 = new AtomicInteger();
        AtomicReference<UserInfo> notified = new AtomicReference<>();
        PrineRel.INSTANCE.init(app, new InitParam.InitParamBuilder(app.getPackageName(), up19::incrementAndGet).build());
        PrineRel.INSTANCE.registerCallback(notified::set);

        // Polls up to 50 times, about 5 s. Each round runs the main looper so that callbacks
        // posted to it are delivered.
        for (int i = 0; i < 50 && notified.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // If no callback came within the polling, notified is still null, and this line throws a
        // NullPointerException instead of failing an assertion.
        assertEquals("local", notified.get().getChannel());
        assertEquals(1, PrineRel.INSTANCE.getUserInfo().getUserFrom());
        assertEquals(1, up19.get());
        LocalServer.Recorded stat = server.await(q -> q.path.equals("/statistics") && q.body.contains("user_from"), 5000);
        assertTrue(stat.body, stat.body.contains("103||670||"));

        LocalServer.Recorded sent = server.await(q -> q.path.equals("/ISO1818002"), 1000);
        // Decrypting with the test key must give JSON whose prodKey is the local product key.
        JSONObject body = new JSONObject(EncryptionInterceptor.decrypt(sent.body, "localdes"));
        assertEquals("video-master-local", body.getString("prodKey"));
        // The signature is recomputed from the path, the key, the query and the body, so any
        // change to what was signed makes the two values differ.
        assertEquals(SignatureUtils.signPost("/ISO1818002", "local-sign-key", sent.query, sent.body),
                sent.headers.get("x-signature"));
    }
}
