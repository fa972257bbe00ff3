/*
 * Starts FunctionAdvanceActivity from the intent its companion builds. It checks the result code
 * the activity has set once it is set up, and that back finishes it.
 */
package com.video.master.function.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.video.master.function.advance.main.FunctionAdvanceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdvanceScreenTest {

    /** Home's "new" card opens the advance screen, which answers 175 and closes on back. */
    @Test
    public void newCardOpensTheAdvanceScreen() {
        Intent intent = FunctionAdvanceActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), 1);
        FunctionAdvanceActivity advance = Robolectric.buildActivity(FunctionAdvanceActivity.class, intent).setup().get();
        // setup() has already run create, start and resume, so the result code must be set during
        // that lifecycle rather than on exit.
        assertEquals(175, shadowOf(advance).getResultCode());

        advance.onBackPressed();
        // isFinishing only shows that finish() was called; Robolectric does not destroy the
        // activity on its own.
        assertTrue(advance.isFinishing());
    }
}
