/*
 * Checks the shared collage list's time ranges and selection against a video span of 1000 to 9000
 * ms. A new range starts where asked, clamped to the span's start, and ends at the span's end. The
 * newest range is selected, drags move only the selected one, and removal clears the selection.
 */
package com.video.master.function.edit.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.video.master.function.edit.text.bean.TextBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollageManagerTest {

    /**
     * One instance serves every test, so its state is cleared before each.
     */
    private final CollageManager manager = CollageManager.getInstance();

    @Before
    public void reset() {
        manager.reset();
        manager.setDefaultRange(1000, 9000);
    }

    @Test
    public void aNewCollageRunsFromItsStartToTheEndOfTheVideoAndIsSelected() {
        // Ranges are kept in insertion order: index 0 is this 3000 ms range, index 1 the clamped
        // one.
        manager.addRange(3000, new TextBean());
        // A start before the video's start is moved up to it.
        manager.addRange(200, new TextBean());

        List<CollageManager.CollageItem> items = manager.getItems();
        assertEquals(3000, items.get(0).getRange().getStartTime());
        assertEquals(9000, items.get(0).getRange().getEndTime());
        assertEquals(1000, items.get(1).getRange().getStartTime());
        assertFalse(items.get(0).isSelected());
        assertTrue(items.get(1).isSelected());
    }

    @Test
    public void dragsChangeOnlyTheSelectedCollageAndRemovingClearsTheSelection() {
        manager.addRange(3000, new TextBean());
        manager.addRange(4000, new TextBean());
        manager.setSelectedIndex(0);
        manager.updateSelectedRange(3500, 7000);
        assertEquals(3500, manager.getRange(0).getStartTime());
        assertEquals(7000, manager.getRange(0).getEndTime());
        assertEquals(4000, manager.getRange(1).getStartTime());

        manager.removeAt(0);
        assertEquals(-1, manager.getSelectedIndex());
        // With nothing selected this drag is ignored, and the range that was at index 1 now sits
        // at index 0.
        manager.updateSelectedRange(0, 1);
        assertEquals(4000, manager.getRange(0).getStartTime());
        // A position past the list reads as an empty span.
        assertEquals(0, manager.getRange(5).getEndTime());
    }
}
