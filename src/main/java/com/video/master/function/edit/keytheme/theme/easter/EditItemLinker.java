package com.video.master.function.edit.keytheme.theme.easter;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.data.ImageInfo;

/**
 * Editor Item Linker
 */
public class EditItemLinker {
    /**
     * Connect several items to a primary item
     * The media info of the other items is set as children of the main item's media info
     * @param main: First scene element
     * @param others: Other picture data (can be an array)
     */
    public static void linkItems(EditMediaItem main, EditMediaItem... others) {
        // The cast assumes the main item and every other item carry ImageInfo; any other media
        // info type throws ClassCastException here.
        ImageInfo imageInfo = (ImageInfo) main.getMediaInfo();
        // With no others the main item gets an empty children array, which replaces any children
        // it had.
        ImageInfo[] childrenImages = new ImageInfo[others.length];
        for (int i = 0; i < childrenImages.length; i++) {
            childrenImages[i] = (ImageInfo) others[i].getMediaInfo();
        }
        imageInfo.setChildren(childrenImages);
    }
}
