/*
 * Static bridge to the native "face" library. loadLibrary must run before any native method
 * resolves. init yields the handle that every other call takes, and the other methods turn asset
 * paths into model bytes or fill direct buffers for the interpreters.
 */
package com.velvotec.face;

import android.content.Context;
import android.content.res.AssetManager;

import java.nio.ByteBuffer;

public class NativeFaceApi {

    static public void loadLibrary(){
        System.loadLibrary("face");
    }

    static public native long init(Context context);

    static public native byte[] handlePointDataEx(long handle, float[][] points, int totalFace, int pointNum);

    static public native void setBuffer(long handle, ByteBuffer byteBuffer, byte[] bytes);

    static public native byte[] decryptModel(long handle, String path, AssetManager assets);

    static public native void writeFrameInputBuffer(long handle, ByteBuffer byteBuffer, byte[] pixels,
        int width, int height, int rotation);


}
