/*
 * Stateless class with one accessor, getIndex, and no fields.
 */
package com.video.master.function.edit.keytheme.download;

public class DownloadSource {
    public int getIndex() {
        throw new NullPointerException();
    }
}
