package com.video.master.function.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.video.master.function.advance.main.FunctionAdvanceActivity;
import com.video.master.function.home.HomeScreen;
import com.video.master.function.home.home2.HomeFunction2Activity;
import com.zalmevik.video.master.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AdvanceScreenTest {

    /** J18: home's "new" card opens the advance screen, which answers 175 and closes on back. */
    @Test
    public void newCardOpensTheAdvanceScreen() {
        HomeFunction2Activity home = HomeScreen.open();
        // The card is shown to subscribers only (HomeVipFragment.setVipState); its tap is the same.
        ShadowActivity.IntentForResult opened = HomeScreen.tap(home, home.findViewById(ResourceIds.cardViewNew));
        assertEquals(171, opened.requestCode);
        FunctionAdvanceActivity advance = Robolectric.buildActivity(FunctionAdvanceActivity.class, opened.intent).setup().get();
        assertEquals(175, shadowOf(advance).getResultCode());

        advance.onBackPressed();
        assertTrue(advance.isFinishing());
    }
}
