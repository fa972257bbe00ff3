/*
 * Reports whether a material list load succeeded; the list fragment only logs the flag.
 */
package com.video.master.function.superpower.e;

public class ResultEvent {
    public boolean success = false;
    public ResultEvent(boolean success) {
        this.success = success;
    }
}
