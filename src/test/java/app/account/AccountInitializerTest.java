/*
 * Runs two Robolectric checks of the account code. One calls AccountInitializer.init and checks
 * the client id read from the config and that the Facebook SDK is initialized. The other swaps the
 * static HttpManager instance through reflection for one that only keeps the task it gets. It then
 * drives InsLoginActivity's WebView to its redirect URL with a code and answers the kept task with
 * a token response. Finally it checks the session the activity returns, and the finally block puts
 * the previous HttpManager back.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.base.http.HttpManager;
import com.base.http.response.HttpResponse;
import com.base.http.task.HttpTask;
import com.cs.account.ConfigLoader;
import com.cs.account.login.instagram.InsLoginActivity;
import com.cs.account.login.instagram.InstagramSession;
import com.facebook.FacebookSdk;
import com.library.account.bean.AccountParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

/** What AccountBootstrap starts: the account SDK with its config and the Facebook sign-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountInitializerTest {

    @Test
    public void initLoadsTheAccountConfigAndStartsFacebook() {
        // Default AccountParams and both flags false.
        AccountInitializer.init(RuntimeEnvironment.getApplication(), new AccountParams(), false, false);

        assertEquals("video-master-local", ConfigLoader.getClientId());
        assertTrue(FacebookSdk.isInitialized());
    }

    @Test
    public void instagramSignInReturnsTheSessionOfTheTokenAnswer() throws Exception {
        // the token request goes to Instagram itself, which is not reachable here: keep the task and answer it
        AtomicReference<HttpTask> sent = new AtomicReference<>();
        // The singleton is read and saved first so the finally block can restore it. Without that
        // restore, later tests in the same JVM would get the capturing manager.
        Field instance = HttpManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object previous = instance.get(null);
        // execute only stores the task, so nothing is sent and the test answers it by hand.
        instance.set(null, new HttpManager() {
            @Override
            public void execute(HttpTask task) {
                sent.set(task);
            }
        });
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), InsLoginActivity.class)
                    .putExtra("client_id", "local-client").putExtra("client_secret", "local-secret")
                    .putExtra("redirect_uri", "http://localhost/ins");
            // setup runs the activity through create, start and resume, so its WebView is in
            // place.
            Activity activity = Robolectric.buildActivity(InsLoginActivity.class, intent).setup().get();
            // Expects the WebView to be the first child of the content view.
            WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            // Loading the redirect URI with a code query parameter is what makes the activity send
            // its token request.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/ins?code=c0de");

            // The captured request body must carry the code from the redirect.
            assertTrue(sent.get().getRequest().getBody().contains("code=c0de"));
            // The response is handed straight to the task's callback with status 200.
            sent.get().getCallback().onResponse(new HttpResponse(200, "{\"access_token\":\"t0ken\",\"user\":{\"id\":\"1574083\","
                    + "\"username\":\"snoop\",\"full_name\":\"Snoop\",\"profile_picture\":\"http://localhost/p.jpg\"}}"));
            // Runs work the callback posted to the main looper, such as setting the result and
            // finishing, before the asserts read them.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            InstagramSession session = (InstagramSession) shadowOf(activity).getResultIntent().getSerializableExtra("session");
            assertEquals("1574083", session.getUserId());
            assertEquals("t0ken", session.getAccessToken());
            assertTrue(activity.isFinishing());
        } finally {
            instance.set(null, previous);
        }
    }
}
