package com.video.master.function.edit.keytheme.shorttheme.base;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.keytheme.theme.ThemeDataConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps media items one-to-one into themed items, keeping the input order and passing each position
 * as the index.
 */
public abstract class ShortThemeItemMapper implements ThemeDataConverter {
    @Override
    public List<EditMediaItem> applyTheme(List<? extends EditMediaItem> s) {
        // Applying the theme rebuilds every item, the same as expanding.
        return expandEditInfo(s);
    }

    @Override
    public List<EditMediaItem> mergeEditInfo(List<? extends EditMediaItem> original, List<? extends EditMediaItem> updated) {
        return buildItems(original, updated);
    }

    @Override
    public List<EditMediaItem> expandEditInfo(List<? extends EditMediaItem> s) {
        // With no original list, expanding is the same as merging and rebuilds every item from
        // scratch.
        return buildItems(null, s);
    }

    /**
     * The original list is ignored, so merging always rebuilds from the updated list. Each source
     * item's adjust values are reset in place before createItem sees it.
     */
    private List<EditMediaItem> buildItems(List<? extends EditMediaItem> original, List<? extends EditMediaItem> updated) {
        List<EditMediaItem> mapping = new ArrayList<>(updated.size());
        for (int index = 0; index < updated.size(); index++) {
            EditMediaItem item = updated.get(index);
            item.getSpeedInfo().reset();
            EditMediaItem result = createItem(item, index);
            mapping.add(result);
        }
        return mapping;
    }

    public abstract EditMediaItem createItem(EditMediaItem source, int index);
}
