package com.velvotec.tilite;

import java.nio.ByteBuffer;
import java.util.Map;

/** Age, gender and race model of one face's point data. */
public class FeatureInterpreter extends BaseClassifier {

    FeatureInterpreter(Device device, int numThreads, byte[] model) {
        super(device, numThreads, model);
    }

    /**
     * run rewinds pointData, so the caller need not reset its position.
     */
    public Map<Integer, Object> runInference(ByteBuffer pointData) {
        return run(pointData);
    }
}
