package com.video.master.gpuimage.filter.art.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.video.master.function.edit.artfilter.ArtFilterConfig;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.BitmapGpuFilter;
import com.video.master.gpuimage.filter.art.ArtStickerConfigBean;
import com.video.master.gpuimage.util.GlUtils;
import com.video.master.utils.file.FileUtils;

import java.io.File;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Art filter made of downloaded resources (the config.json in its folder): a lookup table image
 * (lookupFilter), drawn through the folder's own fragment shader (fsh) when it has one, else
 * through the standard lookup shader. The shader reads the table as inputImageTexture2 and the
 * filter's opacity as intensity. Table textures are shared by all filters of a folder until
 * releaseTexture.
 */
public class ArtResourceFilter extends BaseFilter {
    /**
     * Keyed by table file path, so filters reading the same file share one texture. Every access
     * locks on the map itself.
     */
    private static final Map<String, Integer> textures = new HashMap<>();

    private final String lookupPath;
    private float intensity;
    private int lookupLocation;
    private int intensityLocation;

    public ArtResourceFilter(ArtFilterConfig config) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader(config));
        ArtStickerConfigBean sticker = config.getResourceExtractor().getStickerConfig();
        // null when there is no sticker config or no table. Drawing then passes the picture
        // through.
        lookupPath = sticker == null || sticker.lookupFilter == null ? null
                : new File(config.getDownloadFolderPath(), sticker.lookupFilter).getPath();
        intensity = config.getIntensity();
    }

    private static String fragmentShader(ArtFilterConfig config) {
        ArtStickerConfigBean sticker = config.getResourceExtractor().getStickerConfig();
        if (sticker != null && sticker.fsh != null) {
            String path = new File(config.getDownloadFolderPath(), sticker.fsh).getPath();
            // A missing or empty shader file falls back to the standard lookup shader.
            if (FileUtils.isFileNonEmpty(path)) {
                return FileUtils.readFileText(path);
            }
        }
        return BitmapGpuFilter.LOOKUP_FRAGMENT_SHADER;
    }

    /**
     * Frees the table textures of every resource filter; run on the GL thread.
     */
    public static void releaseTexture() {
        // Deletes the textures of every path. The next draw of any filter decodes its file again.
        synchronized (textures) {
            for (int texture : textures.values()) {
                GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            }
            textures.clear();
        }
    }

    private int lookupTexture() {
        if (lookupPath == null) {
            return GlUtils.NO_TEXTURE;
        }
        synchronized (textures) {
            Integer texture = textures.get(lookupPath);
            if (texture == null) {
                // A file that fails to decode is not stored, so each draw tries to decode it
                // again.
                Bitmap bitmap = BitmapFactory.decodeFile(lookupPath);
                if (bitmap == null) {
                    return GlUtils.NO_TEXTURE;
                }
                texture = GlUtils.loadBitmapTexture(bitmap, GlUtils.NO_TEXTURE, true);
                textures.put(lookupPath, texture);
            }
            return texture;
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        lookupLocation = GLES20.glGetUniformLocation(program, "inputImageTexture2");
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity");
    }

    @Override
    public void setOpacity(float opacity) {
        // Only stored, because onDrawArrays uploads it on every draw.
        intensity = opacity;
    }

    /**
     * Without a table the picture passes unchanged (intensity 0).
     */
    @Override
    public void onDrawArrays(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // glUniform calls apply to the program in use, so this must come first.
        GLES20.glUseProgram(program);
        int lookup = lookupTexture();
        GLES20.glUniform1f(intensityLocation, lookup == GlUtils.NO_TEXTURE ? 0f : intensity);
        if (lookup != GlUtils.NO_TEXTURE) {
            // Unit 3 must match the value given to inputImageTexture2 below.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookup);
            GLES20.glUniform1i(lookupLocation, 3);
        }
        super.onDrawArrays(textureId, cubeBuffer, textureBuffer);
    }
}
