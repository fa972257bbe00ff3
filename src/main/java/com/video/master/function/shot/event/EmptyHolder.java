package com.video.master.function.shot.event;

/**
 * Posted when a super shot really starts recording; carries nothing.
 */
public class EmptyHolder {
}
