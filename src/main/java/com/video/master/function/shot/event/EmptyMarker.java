package com.video.master.function.shot.event;

/**
 * Posted when a super shot pauses its recording; carries nothing.
 */
public class EmptyMarker {
}
