package base.framework.core.model;

import android.graphics.Bitmap;

import com.video.master.function.magicvideo.tensorflow.ClassifierConfig;

import java.nio.ByteBuffer;

/**
 * Settings of the body segmentation model that HumanBodySegmenter runs: a square RGB input of
 * getImageSize() pixels a side, one float per channel scaled to 0..1, and an output of the same
 * size holding one foreground probability per pixel. The model is read from the assets through
 * the face SDK, which stores it encrypted.
 */
public class ModelOptions implements ClassifierConfig {
    private static final String MODEL_PATH = "human_segment.tflite";
    /**
     * Input size: 256 × 256 pixels × 3 channels × 4 bytes = 786,432 bytes per image.
     */
    private static final int IMAGE_SIZE = 256;

    public int getImageSize() {
        return IMAGE_SIZE;
    }

    @Override
    public String getModelPath() {
        return MODEL_PATH;
    }

    @Override
    public int getInputWidth() {
        return IMAGE_SIZE;
    }

    @Override
    public int getInputHeight() {
        return IMAGE_SIZE;
    }

    @Override
    public int getBytesPerChannel() {
        return 4;
    }

    @Override
    public boolean isModelCacheEnabled() {
        return true;
    }

    @Override
    public void cacheModelBytes(byte[] bytes) {
        // ImageClassifier keeps the decoded buffer per model path itself.
    }

    @Override
    public boolean fillPixelBuffer(Bitmap bitmap, ByteBuffer byteBuffer) {
        return false;
    }

    @Override
    public void putPixel(ByteBuffer byteBuffer, int value) {
        // ARGB int: red is bits 16–23, green 8–15, blue 0–7, and alpha is dropped. E.g. 0xFF8000FF
        // gives about 0.502, 0 and 1.
        byteBuffer.putFloat(((value >> 16) & 0xFF) / 255f);
        byteBuffer.putFloat(((value >> 8) & 0xFF) / 255f);
        byteBuffer.putFloat((value & 0xFF) / 255f);
    }

    @Override
    public Object createOutput() {
        // Shaped [batch 1][rows][columns][1 probability] to match the input size.
        return new float[1][IMAGE_SIZE][IMAGE_SIZE][1];
    }
}
