package com.video.master.function.shot.event;

/**
 * Posted when back is pressed on the floating countdown tip; carries nothing.
 */
public class NoOpTask {
}
