/*
 * Checked IOException subtype that carries player failures. It can be built from a message, a
 * cause or both, and onError receives it.
 */
package com.video.master.function.edit.player;

import java.io.IOException;

public class MediaPlayerException extends IOException {
    public MediaPlayerException(String message) {
        super(message);
    }

    public MediaPlayerException(String message, Throwable cause) {
        super(message, cause);
    }

    public MediaPlayerException(Throwable cause) {
        super(cause);
    }
}
