/*
 * Point model built through BaseClassifier with no extra behaviour.
 */
package com.velvotec.tilite;

/** Face point model. */
public class PointInterpreter extends BaseClassifier {

    PointInterpreter(Device device, int numThreads, byte[] model) {
        super(device, numThreads, model);
    }
}
