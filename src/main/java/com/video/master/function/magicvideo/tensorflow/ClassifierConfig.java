/*
 * Supplies a classifier with its model asset path, input size and per-pixel encoding, and can fill
 * the input buffer or keep the model bytes itself.
 */
package com.video.master.function.magicvideo.tensorflow;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public interface ClassifierConfig {

  String getModelPath();

  int getInputWidth();

  int getInputHeight();

  int getBytesPerChannel();

  boolean isModelCacheEnabled();

  void cacheModelBytes(byte[] bytes);

  boolean fillPixelBuffer(Bitmap bitmap, ByteBuffer byteBuffer);

  void putPixel(ByteBuffer byteBuffer, int value);

  Object createOutput();
}
