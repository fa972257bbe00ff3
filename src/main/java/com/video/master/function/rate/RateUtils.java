package com.video.master.function.rate;

/**
 * Posted on the event bus once the user has rated the app, so lists showing rate-locked items
 * redraw them.
 */
public class RateUtils {
}
