package com.velvotec.face;

/**
 * Thrown when creating the CPU cut interpreter raises an Error; initialize maps it to error code
 * 406.
 */
public class InitTensorCPUError extends Error {
    /**
     * Extends Error, so catch (Exception) blocks never catch it.
     */
    public InitTensorCPUError(String msg) {
        super(msg);
    }
}
