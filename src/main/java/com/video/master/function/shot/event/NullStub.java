package com.video.master.function.shot.event;

/**
 * Posted by the shot button when it is pressed during the countdown before recording; carries
 * nothing.
 */
public class NullStub {
}
