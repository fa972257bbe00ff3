package app.vrf.upload.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.vrf.upload.VrfUploader;

import com.cs.bd.prinerel.data.http.model.vrf.StatusResponse;
import com.cs.bd.prinerel.util.net.signature.SignatureUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalServer;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The attribution status request: encrypted and signed on the way out, decrypted on the way back. */
@RunWith(RobolectricTestRunner.class)
public class VrfRoundTripTest {
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start(8080, new File("stubs/localserver/data"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void statusRequestIsEncryptedSignedAndItsAnswerDecrypted() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<StatusResponse> answer = new AtomicReference<>();
        new VrfUploader().sendStatus(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                answer.set(response.body());
                done.countDown();
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(answer.get().isSuccess());
        assertEquals("local", answer.get().getUserInfo().getChannel());

        LocalServer.Recorded sent = server.await(q -> q.path.equals("/ISO1818002"), 1000);
        assertNotNull(sent);
        JSONObject body = new JSONObject(EncryptionInterceptor.decrypt(sent.body, "localdes"));
        assertEquals("video-master-local", body.getString("prodKey"));
        assertEquals(SignatureUtils.signPost("/ISO1818002", "local-sign-key", sent.query, sent.body),
                sent.headers.get("x-signature"));
    }
}
