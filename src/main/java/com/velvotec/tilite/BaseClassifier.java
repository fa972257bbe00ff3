/*
 * Loads a TensorFlow Lite model from bytes and runs it on a single input buffer. Output holders
 * are allocated to match each output tensor's type and shape. create picks the subclass by Model,
 * and subclasses size their input with newInputBuffer. Only the CPU path can be built.
 */
package com.velvotec.tilite;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.Interpreter;
import org.tensorflow.lite.Tensor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/**
 * A TensorFlow Lite model held in memory. Outputs come back by index: 2-D float tensors as
 * float[][], 1-D int tensors as int[], everything else as a direct ByteBuffer.
 */
public abstract class BaseClassifier {

    public enum Model {
        CUT, POINT, features
    }

    public enum Device {
        CPU, GPU
    }

    protected final Interpreter interpreter;

    protected BaseClassifier(Device device, int numThreads, byte[] model) {
        // A GPU request throws before any interpreter exists, so create with Device.GPU always
        // fails.
        if (device == Device.GPU) {
            // the GPU delegate (tensorflow-lite-gpu) is not part of this build
            throw new UnsupportedOperationException("GPU delegate not available");
        }
        // The model is copied into a direct, native-order buffer and rewound, so the interpreter
        // reads it from position 0.
        ByteBuffer buffer = ByteBuffer.allocateDirect(model.length).order(ByteOrder.nativeOrder());
        buffer.put(model).rewind();
        interpreter = new Interpreter(buffer, new Interpreter.Options().setNumThreads(numThreads));
    }

    public static BaseClassifier create(Model model, Device device, int numThreads, byte[] bytes) {
        switch (model) {
            case CUT:
                return new CutInterpreter(device, numThreads, bytes);
            case POINT:
                return new PointInterpreter(device, numThreads, bytes);
            // features, and any Model not named above, maps to FeatureInterpreter.
            default:
                return new FeatureInterpreter(device, numThreads, bytes);
        }
    }

    protected static ByteBuffer newInputBuffer(Interpreter interpreter) {
        // The buffer is sized to input tensor 0's byte count.
        return ByteBuffer.allocateDirect(interpreter.getInputTensor(0).numBytes()).order(ByteOrder.nativeOrder());
    }

    protected Map<Integer, Object> run(ByteBuffer input) {
        Map<Integer, Object> outputs = new HashMap<>();
        // For example, a FLOAT32 tensor of shape [1,4] gets float[1][4], and an INT32 tensor of
        // shape [10] gets int[10]. A FLOAT32 tensor of shape [1,10,4] gets a direct buffer of
        // numBytes.
        for (int i = 0; i < interpreter.getOutputTensorCount(); i++) {
            Tensor tensor = interpreter.getOutputTensor(i);
            int[] shape = tensor.shape();
            if (tensor.dataType() == DataType.FLOAT32 && shape.length == 2) {
                outputs.put(i, new float[shape[0]][shape[1]]);
            } else if (tensor.dataType() == DataType.INT32 && shape.length == 1) {
                outputs.put(i, new int[shape[0]]);
            } else {
                outputs.put(i, ByteBuffer.allocateDirect(tensor.numBytes()).order(ByteOrder.nativeOrder()));
            }
        }
        // Rewinding lets the interpreter read from the start after the caller has written the
        // input. Fresh holders on each call keep earlier results intact.
        input.rewind();
        interpreter.runForMultipleInputsOutputs(new Object[]{input}, outputs);
        return outputs;
    }
}
