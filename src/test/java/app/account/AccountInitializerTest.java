package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cs.account.ConfigLoader;
import com.facebook.FacebookSdk;
import com.library.account.bean.AccountParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** What AccountBootstrap starts: the account SDK with its config and the Facebook sign-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountInitializerTest {

    /**
     * A plain Application is configured, so the account SDK and Facebook start only from the init
     * call below.
     */
    @Test
    public void initLoadsTheAccountConfigAndStartsFacebook() {
        AccountInitializer.init(RuntimeEnvironment.getApplication(), new AccountParams(), false, false);

        // Both checks read process-wide static state set by init.
        assertEquals("video-master-local", ConfigLoader.getClientId());
        assertTrue(FacebookSdk.isInitialized());
    }
}
