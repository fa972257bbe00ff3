/*
 * Runs a TensorFlow Lite model over bitmaps. The constructor gets the model bytes in one of two
 * ways: from a static per-path cache filled through the config, or by memory-mapping the asset. It
 * then builds a single-threaded interpreter and a direct input buffer. Each classify call scales
 * the bitmap to the configured size, writes its pixels into that buffer through the config, and
 * runs the interpreter into a new output object that the config creates. Because classify needs
 * the interpreter, it must not be called after close.
 */
package com.video.master.function.magicvideo.tensorflow;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

import org.tensorflow.lite.Interpreter;

public class ImageClassifier {
  /**
   * Shared by all instances and keyed by model path. Entries are added only when the config
   * enables caching, so later classifiers for the same path reuse the first buffer.
   */
  private static Map<String, ByteBuffer> modelBufferCache = new HashMap<>();

  private final Interpreter.Options interpreterOptions = new Interpreter.Options();

  private ClassifierConfig config;

  private int inputWidth;
  private int inputHeight;
  /**
   * Scratch array of inputWidth*inputHeight packed ARGB pixels, read from the scaled bitmap.
   */
  private int[] intValues;

  private ByteBuffer modelBuffer;
  private Interpreter interpreter;

  private ByteBuffer inputBuffer;

  private Matrix scaleMatrix;
  private Bitmap croppedBitmap;

  public ImageClassifier(
      Context context,
      ClassifierConfig config
  ) throws IOException {
    this.config = config;

    // The cached route reuses stored bytes or loads them through the native loader; otherwise the
    // asset is memory-mapped, and openFd throws on compressed assets.
    if (config.isModelCacheEnabled()) {
      initialize(loadCachedModel(context));
    } else {
      initialize(mapModelFile(context));
    }
  }

  private void convertBitmapToInput(final Bitmap bitmap) {
    if (null == inputBuffer) {
      return;
    }
    // Rewinding makes each frame write from position 0, overwriting the previous frame.
    inputBuffer.rewind();

    // The config may fill the input buffer itself
    if (config.fillPixelBuffer(bitmap, inputBuffer)) {
      return;
    }

    // The bitmap here is already inputWidth x inputHeight, so intValues has exactly enough room.
    bitmap.getPixels(intValues, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

    int pixel = 0;
    // pixel advances once per iteration, so pixels go to the config in getPixels row-major order,
    // width times height of them.
    for (int i = 0; i < config.getInputWidth(); ++i) {
      for (int j = 0; j < inputHeight; ++j) {
        final int val = intValues[pixel++];
        config.putPixel(inputBuffer, val);
      }
    }
  }

  private Bitmap scaleBitmap(final Bitmap bitmap) {
    final float scaleX = (float) inputWidth / (float) bitmap.getWidth();
    final float scaleY = (float) inputHeight / (float) bitmap.getHeight();

    scaleMatrix = new Matrix();
    scaleMatrix.setScale(scaleX, scaleY);

    // Filtered scaling to the exact model size, ignoring aspect ratio; for example, a 640x480
    // frame becomes 224x224 if the config asks for that.
    return Bitmap.createScaledBitmap(bitmap, inputWidth, inputHeight, true);
  }

  private void initialize(ByteBuffer modelBuffer) {
    inputWidth = config.getInputWidth();
    inputHeight = config.getInputHeight();
    intValues = new int[inputWidth * inputHeight];

    this.modelBuffer = modelBuffer;
    interpreterOptions.setNumThreads(1);
    interpreter = new Interpreter(this.modelBuffer, interpreterOptions);

    // Batch of 1 with 3 channels; for example, 224x224 at 4 bytes per channel gives 224*224*3*4 =
    // 602,112 bytes.
    inputBuffer =
        ByteBuffer.allocateDirect(1 * inputWidth * inputHeight * 3 * config.getBytesPerChannel());
    // Native order, so the multi-byte channel values the config writes match what the interpreter
    // reads.
    inputBuffer.order(ByteOrder.nativeOrder());

    // Only the first buffer for a path is stored, so a buffer served from the cache is not put
    // again.
    if (config.isModelCacheEnabled() && !modelBufferCache.containsKey(config.getModelPath())) {
      modelBufferCache.put(config.getModelPath(), modelBuffer);
    }
  }

  private ByteBuffer loadCachedModel(Context context) {
    ByteBuffer cached = modelBufferCache.get(config.getModelPath());
    if (null != cached) {
      return cached;
    }

    byte[] bytes = FaceSdkWrapper.INSTANCE.loadEncryptedModel(config.getModelPath(), context.getAssets());

    // The config receives the raw bytes before they are copied into the direct buffer.
    config.cacheModelBytes(bytes);

    ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
    buffer.order(ByteOrder.nativeOrder());
    buffer.put(bytes);
    return buffer;
  }

  /**
   * Maps read-only just the asset's own range inside the package, from its start offset for its
   * declared length.
   */
  private MappedByteBuffer mapModelFile(Context context) throws IOException {
    AssetFileDescriptor fileDescriptor = context.getAssets().openFd(config.getModelPath());
    FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor());
    FileChannel fileChannel = inputStream.getChannel();
    long startOffset = fileDescriptor.getStartOffset();
    long declaredLength = fileDescriptor.getDeclaredLength();

    return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
  }

  /**
   * A second call finds interpreter null and skips it. Errors from close are printed and
   * swallowed, and the static cache keeps its buffer.
   */
  public void close() {
    if (null != interpreter) {
      try {
        interpreter.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
      interpreter = null;
    }

    modelBuffer = null;
  }

  public Bitmap getCroppedBitmap() {
    return croppedBitmap;
  }

  /**
   * The output's type is whatever the config creates, so callers cast it. The scaled bitmap is
   * kept for getCroppedBitmap.
   */
  public Object classify(final Bitmap bitmap) {
    croppedBitmap = scaleBitmap(bitmap);
    convertBitmapToInput(croppedBitmap);
    Object output = config.createOutput();
    interpreter.run(inputBuffer, output);
    return output;
  }
}
