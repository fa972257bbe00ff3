/*
 * Callback pair for reporting progress as a float, then completion.
 */
package com.video.master.function.home;

public interface ProgressListener {
    void onProgressChanged(float progress);

    void onProgressComplete();
}
