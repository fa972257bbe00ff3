package com.velvotec.face;

/**
 * Thrown when creating the GPU cut interpreter raises an Error; initialize maps it to error code
 * 404.
 */
public class InitTensorGPUError extends Error {
    /**
     * Extends Error, so catch (Exception) blocks never catch it.
     */
    public InitTensorGPUError(String msg) {
        super(msg);
    }
}
