/*
 * Robolectric tests for the VIP introduction screen and one of its intro fragments. The first test
 * starts the screen from its companion's createIntent and drains the main looper so the fragment
 * transactions settle. It then checks which fragment sits in each container, that the main button
 * starts no activity, and that back finishes the screen. The second test hosts the old filter
 * fragment in a bare activity and drives that activity through pause, stop, restart and destroy,
 * checking that the fragment is resumed again.
 */
package com.video.master.function.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.video.master.function.guide.vip_guide.GlitchIntroFragment;
import com.video.master.function.guide.vip_guide.OldFilterIntroFragment;
import com.video.master.function.guide.vip_guide.StickerIntroFragment;
import com.video.master.function.guide.vip_guide.ThemeStyleIntroFragment;
import com.video.master.function.guide.vip_guide.VipTopFragment;
import com.zalmevik.video.master.R;
import com.zalmevik.video.master.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VipIntroduceTest {

    /** The VIP card's intro shows the vip_guide sections; its button buys nothing; back closes it. */
    @Test
    public void introShowsTheGuideSectionsAndBuysNothing() {
        VipIntroduce intro = Robolectric.buildActivity(VipIntroduce.class,
                VipIntroduce.Companion.createIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
        // Fragments added during setup may be committed by posted messages, so idling runs them
        // before the fragment count is read.
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fragments = intro.getSupportFragmentManager();
        assertEquals(11, fragments.getFragments().size());
        assertTrue(fragments.findFragmentById(R.id.art) instanceof VipTopFragment);
        // isAllowed() (user type) decides the order: theme style second, glitch third.
        assertTrue(fragments.findFragmentById(R.id.arx) instanceof ThemeStyleIntroFragment);
        assertTrue(fragments.findFragmentById(R.id.ary) instanceof GlitchIntroFragment);
        assertTrue(fragments.findFragmentById(R.id.arv) instanceof StickerIntroFragment);

        intro.findViewById(R.id.e4).performClick();
        // getNextStartedActivity returns null when nothing was started, so null shows the click
        // opened no other screen.
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertFalse(intro.isFinishing());

        intro.findViewById(ResourceIds.vip_back_btn).performClick();
        assertTrue(intro.isFinishing());
    }

    /** The old filter intro page shows, pauses, comes back and closes with its player. */
    @Test
    public void oldFilterIntroRunsItsPlayerThroughItsLifecycle() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = controller.get();
        OldFilterIntroFragment page = new OldFilterIntroFragment();
        // commitNow attaches the page synchronously, so after idling it has reached resumed along
        // with its host.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isResumed());

        // Going through stop and then start again makes the fragment pause and resume its player.
        controller.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isResumed());
        // Destroying the host carries the fragment through its own stop and destroy callbacks.
        controller.pause().stop().destroy();
    }
}
