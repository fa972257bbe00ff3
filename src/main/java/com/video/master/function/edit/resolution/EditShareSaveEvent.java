/*
 * No fields or methods; instances differ from others only by type.
 */
package com.video.master.function.edit.resolution;

public class EditShareSaveEvent {
}
