package com.velvotec.face;

/**
 * Thrown when creating the CPU cut interpreter raises an Exception; initialize maps it to error
 * code 405.
 */
public class InitTensorCPUException extends Exception {
    /**
     * Checked, unlike the two Error types: callers must catch or declare it.
     */
    public InitTensorCPUException(String msg) {
        super(msg);
    }
}
