package com.video.master.gpuimage.util;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.IntBuffer;

/**
 * Texture uploads and shader program building. All calls need a current GL context.
 */
public class GlUtils {
    private static final String TAG = "GlUtils";
    /**
     * Passed as usedTexId to ask for a new texture, and returned when nothing was uploaded.
     */
    public static final int NO_TEXTURE = -1;

    /**
     * Uploads the bitmap into usedTexId, or into a new texture when usedTexId is -1. Returns -1 for
     * a null or recycled bitmap. With recycle the bitmap is recycled after upload.
     */
    public static int loadBitmapTexture(Bitmap bitmap, int usedTexId, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            return NO_TEXTURE;
        }
        int[] textures = new int[1];
        if (usedTexId == NO_TEXTURE) {
            // A new texture gets linear filtering and edge clamping. texImage2D sizes its storage
            // from the bitmap.
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            setLinearClamp(GLES20.GL_LINEAR);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
            // texSubImage2D writes into storage that already exists, so the bitmap must fit inside
            // the texture as first uploaded. The filter settings stay as they were.
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
            textures[0] = usedTexId;
        }
        if (recycle) {
            // Recycled only after the upload, since GLUtils reads the pixels during the call.
            bitmap.recycle();
        }
        return textures[0];
    }

    /**
     * Like loadBitmapTexture with recycle, the way one-off textures are loaded.
     */
    public static int loadTexture(Bitmap bitmap, int usedTexId) {
        return loadBitmapTexture(bitmap, usedTexId, true);
    }

    /**
     * Leaves the bitmap to the caller, unlike loadTexture.
     */
    public static int createTexture(Bitmap bitmap) {
        return loadBitmapTexture(bitmap, NO_TEXTURE, false);
    }

    /**
     * Uploads the bitmap with a mipmap chain, for frames drawn smaller than their size. path only
     * names the frame in the log when the bitmap cannot be used.
     */
    public static int loadMipmapTexture(String path, Bitmap bitmap, int usedTexId, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            Log.w(TAG, "No bitmap for " + path);
            return NO_TEXTURE;
        }
        int[] textures = new int[1];
        if (usedTexId == NO_TEXTURE) {
            GLES20.glGenTextures(1, textures, 0);
        } else {
            textures[0] = usedTexId;
        }
        // Bound and set up in both branches, so a reused texture also gets the mipmap filter.
        // texImage2D reallocates level 0 at the bitmap's size.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        setLinearClamp(GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // Builds the smaller levels from level 0. Without them the mipmap min filter leaves the
        // texture incomplete. In GLES 2.0 this needs power-of-two sizes.
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        if (recycle) {
            bitmap.recycle();
        }
        return textures[0];
    }

    /**
     * Uploads RGBA pixels of the preview size into usedTexId, or into a new texture when it is -1.
     */
    public static int loadTextureFromBuffer(IntBuffer data, Camera.Size size, int usedTexId) {
        // data must hold width * height pixels of 4 bytes each, with no row padding.
        int[] textures = new int[1];
        if (usedTexId == NO_TEXTURE) {
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            setLinearClamp(GLES20.GL_LINEAR);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, size.width, size.height,
                    0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, size.width, size.height,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data);
            textures[0] = usedTexId;
        }
        return textures[0];
    }

    /**
     * Clamp to edge lets non-power-of-two textures sample in GLES 2.0. With repeat wrapping, such
     * textures are incomplete.
     */
    private static void setLinearClamp(int minFilter) {
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * Compiles and links both shaders. Returns 0 when either fails to compile or the link fails.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            // The vertex shader already compiled, so it is deleted here rather than left behind.
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Deleting after the link is allowed. Attached shaders live on until the program itself is
        // deleted.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Link failed: " + GLES20.glGetProgramInfoLog(program));
            // 0 is never a valid program name, so callers test for it.
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "Compile failed: " + GLES20.glGetShaderInfoLog(shader));
            // 0 tells createProgram that compiling failed.
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Throws when GL has recorded an error since the last check.
     */
    public static void checkGlError(String op) {
        // Each call returns and clears one recorded flag. Other recorded errors wait for the next
        // check.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            Log.e(TAG, msg);
            throw new RuntimeException(msg);
        }
    }
}
