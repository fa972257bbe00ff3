/*
 * Checked exception for a failed GPU model setup; initialize reports it as code 403.
 */
package com.velvotec.face;

public class InitTensorGPUException extends Exception {
    public InitTensorGPUException(String msg) {
        super(msg);
    }
}
