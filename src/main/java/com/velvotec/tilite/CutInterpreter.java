package com.velvotec.tilite;

import java.nio.ByteBuffer;
import java.util.Map;

/** Face box model: the frame is written into its input buffer, inference gives boxes, indices and count. */
public class CutInterpreter extends BaseClassifier {
    /**
     * One buffer for the interpreter's whole life: each frame overwrites it before running, and
     * run rewinds it.
     */
    private final ByteBuffer inputBuffer;

    CutInterpreter(Device device, int numThreads, byte[] model) {
        super(device, numThreads, model);
        inputBuffer = newInputBuffer(interpreter);
    }

    public ByteBuffer getInputBuffer() {
        return inputBuffer;
    }

    /** The same input buffer, under the name the frame writer uses. */
    public ByteBuffer getFrameHandle() {
        return inputBuffer;
    }

    public Map<Integer, Object> runInference() {
        return run(inputBuffer);
    }

    /**
     * Identical to runInference.
     */
    public Map<Integer, Object> recognizeMap() {
        return run(inputBuffer);
    }
}
