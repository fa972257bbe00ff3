/*
 * Wraps Android logging behind an enabled flag and a tag fixed at construction; error writes to
 * the error log only when enabled and the message is non-empty.
 */
package com.velvotec.face;

import android.text.TextUtils;
import android.util.Log;

public class FaceLogger {
    private String tag;
    Boolean enabled = false;

    FaceLogger(String tag, boolean enabled) {
        this.tag = tag;
        this.enabled = enabled;
    }

    void error(String message) {
        if (this.enabled && !TextUtils.isEmpty(message)) {
            Log.e(this.tag, message);
        }
    }

    void debug(String message) {
        if (this.enabled && TextUtils.isEmpty(message)) {
        }
    }
}
