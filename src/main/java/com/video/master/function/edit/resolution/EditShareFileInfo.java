/*
 * Plain holder pairing a file path with an int type code, both public and mutable.
 */
package com.video.master.function.edit.resolution;

public class EditShareFileInfo {
    public String path;
    public int type;
}
