/*
 * Empty event with no fields; only its type carries meaning.
 */
package com.video.master.function.edit.music.event;

public class MusicDownloadFailedEvent {
}
