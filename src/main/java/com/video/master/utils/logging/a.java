/*
 * Declares a single method p that takes a boolean and returns nothing.
 */
package com.video.master.utils.logging;

public interface a {
    void p(boolean value);
}
