// Plain stand-in for the face SDK (faceapp.api.FaceApp): not the library. Its models run on a native
// library and TensorFlow Lite, neither of which loads here, so model loading reports the SDK's
// native-init failure (401) and detection finds no faces.
package faceapp.api;

import android.content.Context;

import com.velvotec.bean.FaceFeatures;
import com.velvotec.face.OptimizationRecognize;

public final class FaceApp {
    private static OptimizationRecognize.ResultListener listener;

    private FaceApp() {
    }

    public static void init(Context context, OptimizationRecognize.ResultListener resultListener) {
        listener = resultListener;
    }

    public static void initModels(int status, OptimizationRecognize.Model... models) {
        if (listener != null) listener.onError(401);
    }

    public static FaceFeatures[] detectFeatures(byte[] rgb, int width, int height) {
        return new FaceFeatures[0];
    }
}
