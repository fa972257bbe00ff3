/*
 * Checked exception for player errors, built from a message, a message with a cause, or a cause
 * alone.
 */
package com.video.master.function.materialstore.widget;

public class MPlayerException extends Exception {

    public MPlayerException(String detailMessage) {
        super(detailMessage);
    }

    public MPlayerException(String message, Throwable cause) {
        super(message, cause);
    }

    public MPlayerException(Throwable cause) {
        super(cause);
    }
}
