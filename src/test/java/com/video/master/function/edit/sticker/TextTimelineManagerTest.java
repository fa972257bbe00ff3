/*
 * Tests the shared text timeline: items added at a play position get a start and end from the base
 * range, and updateRange retimes only the selected item. Because the manager is a single shared
 * instance, setUp empties it and sets the base range 1000 to 5000 before each test, so no items or
 * selection carry over between tests.
 */
package com.video.master.function.edit.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.video.master.function.edit.text.bean.TextBean;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class TextTimelineManagerTest {
    private final TextTimelineManager manager = TextTimelineManager.getInstance();

    @Before
    public void setUp() {
        manager.clear();
        manager.setBaseRange(1000, 5000);
    }

    @Test
    public void addedTextRunsFromPlayPositionToEndAndOnlyTheSelectedOneIsRetimed() {
        TextBean early = new TextBean();
        TextBean late = new TextBean();
        manager.addItem(200, early);
        manager.addItem(3000, late);

        // A start before the base range is moved up to it; every item ends with the base range.
        assertEquals(1000, manager.getTimeRange(0).getStartTime());
        assertEquals(3000, manager.getTimeRange(1).getStartTime());
        assertEquals(5000, manager.getTimeRange(1).getEndTime());

        // The last added item is selected, so only it takes the new range.
        manager.updateRange(3500, 4500);
        // The first item is not selected, so it keeps the base end of 5000.
        assertEquals(5000, manager.getTimeRange(0).getEndTime());
        assertEquals(3500, manager.getTimeRange(1).getStartTime());
        assertEquals(4500, manager.getTimeRange(1).getEndTime());

        List<TextTimelineManager.TimelineItem> items = manager.getItems();
        assertTrue(items.get(1).isSelected());
        assertSame(late, items.get(1).getTextBean());
    }

    @Test
    public void removingAnItemKeepsTextsAndRangesPairedAndClearsTheSelection() {
        TextBean first = new TextBean();
        TextBean second = new TextBean();
        manager.addItem(1500, first);
        manager.addItem(2500, second);

        // Removing index 0 shifts the second item to index 0. The test expects the selection to be
        // gone, so updateRange(0, 100) changes nothing.
        manager.removeAt(0);
        manager.updateRange(0, 100);

        List<TextTimelineManager.TimelineItem> items = manager.getItems();
        assertEquals(1, items.size());
        // assertSame together with the unchanged start of 2500 shows that the text and its range
        // shifted down together after the removal.
        assertSame(second, items.get(0).getTextBean());
        assertEquals(2500, items.get(0).getTimeRange().getStartTime());
    }
}
