/*
 * Draws one full-screen quad that samples two textures made from a list of bitmaps, passing each a
 * per-bitmap 4x4 matrix plus a mix ratio to a shader pair loaded from assets. Bitmaps must be
 * supplied through setBitmaps before the GL surface is created. onSurfaceCreated builds the
 * program and one texture per bitmap, and onSurfaceChanged builds one matrix per bitmap from its
 * aspect ratio against the view's. onDrawFrame binds the textures and matrices at texIndex1 and
 * texIndex2 to units 0 and 1, relying on the id array and the matrix list sharing the same bitmap
 * order.
 */
package com.video.master.function.home.home2

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import com.video.master.gpuimage.util.GlUtils
import com.video.master.utils.file.FileUtils
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class BitmapSwitchRenderer(context: Context) : GLSurfaceView.Renderer {

    /**
     * Two floats per vertex, ordered for GL_TRIANGLE_STRIP as bottom-left, top-left, bottom-right,
     * top-right, so the strip covers all of clip space.
     */
    private val vertexCoords = floatArrayOf(
        -1f, -1f,
        -1f, 1f,
        1f, -1f,
        1f, 1f
    )

    /**
     * Four floats per vertex (read with size 4 and stride 16), of which only the first two are
     * nonzero. The vertex at y = -1 gets t = 1 and the one at y = 1 gets t = 0, so t runs opposite
     * to y.
     */
    private val textureCoords1 = floatArrayOf(0f, 1f, 0f, 0f, 0f, 0f, 0f, 0f,
                                              1f, 1f, 0f, 0f, 1f, 0f, 0f, 0f)

    private val textureCoords2 = floatArrayOf(0f, 1f, 0f, 0f, 0f, 0f, 0f, 0f,
                                              1f, 1f, 0f, 0f, 1f, 0f, 0f, 0f)

    private val context = context.applicationContext
    
    private var vertexBuffer: FloatBuffer
    private lateinit var textureCoords1Buffer: FloatBuffer
    private lateinit var textureCoords2Buffer: FloatBuffer
    private var vertexLocation = 0
    private var textureCoords1Location = 0
    private var textureCoords2Location = 0
    private var texture1Location = 0
    private var texture2Location = 0
    private var mixRatioLocation = 0
    /**
     * Stays null until onSurfaceCreated finds a non-empty bitmap list, and onDrawFrame treats null
     * as the signal to only clear.
     */
    private var textureIds: IntArray? = null

    private var program = 0
    /**
     * Index into both textureIds and matrices; at their initial 0, both samplers read the first
     * bitmap.
     */
    private var texIndex1 = 0
    private var texIndex2 = 0
    private var mixRatio = 1f
    private var texMatrix1Location = 0
    private var texMatrix2Location = 0
    private var matrices = mutableListOf<FloatArray>()
    private var bitmaps: List<Bitmap>? = null

    /**
     * Direct buffers in native byte order are needed because GL reads client-side arrays outside
     * the Java heap. Each position(0) rewinds past the put, since glVertexAttribPointer reads from
     * the current position.
     */
    init {
        // vertex
        vertexBuffer =
            ByteBuffer.allocateDirect(vertexCoords.size * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer().put(vertexCoords)
        vertexBuffer.position(0)

        // texture 1
        textureCoords1Buffer =
            ByteBuffer.allocateDirect(textureCoords1.size * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer().put(textureCoords1)
        textureCoords1Buffer.position(0)

        // texture 2
        textureCoords2Buffer =
            ByteBuffer.allocateDirect(textureCoords2.size * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer().put(textureCoords2)
        textureCoords2Buffer.position(0)
    }

    /**
     * Only stores the list. Textures and matrices are made from it in the next onSurfaceCreated
     * and onSurfaceChanged, so a list set after those calls is not drawn until the surface is
     * rebuilt.
     */
    fun setBitmaps(bitmaps: List<Bitmap>) {
        this.bitmaps = bitmaps
    }

    override fun onDrawFrame(gl: GL10?) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // No bitmaps at surface creation means no textures, so the frame stays cleared.
        if (textureIds == null) {
            return
        }

        GLES20.glUseProgram(program);
        GLES20.glEnableVertexAttribArray(vertexLocation)
        GLES20.glEnableVertexAttribArray(textureCoords1Location)
        GLES20.glEnableVertexAttribArray(textureCoords2Location)

        // Strides are in bytes: 8 is 2 floats for positions, and 16 is 4 floats for each texture
        // coordinate set.
        GLES20.glVertexAttribPointer(vertexLocation, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glVertexAttribPointer(textureCoords1Location, 4, GLES20.GL_FLOAT, false, 16, textureCoords1Buffer);
        GLES20.glVertexAttribPointer(textureCoords2Location, 4, GLES20.GL_FLOAT, false, 16, textureCoords2Buffer);

        // matrices must already hold entries at both indices; onSurfaceChanged supplies them
        // because GLSurfaceView calls it before the first frame.
        GLES20.glUniformMatrix4fv(texMatrix1Location, 1, false, matrices[texIndex1], 0)
        GLES20.glUniformMatrix4fv(texMatrix2Location, 1, false, matrices[texIndex2], 0)

        // Texture 1 goes on unit 0 and texture 2 on unit 1; the sampler uniforms take the unit
        // number, not the texture id.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds!![texIndex1]);
        GLES20.glUniform1i(texture1Location, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds!![texIndex2]);
        GLES20.glUniform1i(texture2Location, 1);

        GLES20.glUniform1f(mixRatioLocation, mixRatio);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(vertexLocation)
        GLES20.glDisableVertexAttribArray(textureCoords1Location)
        GLES20.glDisableVertexAttribArray(textureCoords2Location)
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
        // One matrix per bitmap, each sized from its own bitmap's ratio. For a 1080x1920 view
        // (0.5625) and a 1.5 image, x spans ±2.667.
        if (bitmaps != null && bitmaps!!.isNotEmpty()) {
            for (i in bitmaps!!) {
                val matrix = FloatArray(16)
                // Multiplying by 1f makes the division floating point, whereas 1080 / 1920 in Int
                // arithmetic would give 0.
                val viewRatio = width * 1f / height
                val imageRatio = i.width * 1f / i.height
                Matrix.setIdentityM(matrix, 0)
                // A taller or equal image takes the y branch: a 1000x2000 image (0.5) in the
                // 0.5625 view gives y bounds of ±1.125 and x bounds of ±1, and equal ratios give
                // ±1 on both axes.
                if (imageRatio > viewRatio) {
                    Matrix.orthoM(matrix, 0, -imageRatio / viewRatio, imageRatio / viewRatio, -1f, 1f, 3f, 5f)
                } else {
                    Matrix.orthoM(matrix, 0, -1f, 1f, -viewRatio / imageRatio, viewRatio / imageRatio, 3f, 5f)
                }
                matrices.add(matrix)
            }
        }
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        // Both shader sources are read from app assets and linked by GlUtils, and every location
        // below is looked up by name from that program.
        program =
            GlUtils.createProgram(FileUtils.readAssetText("glsl/switch_bitmap_vertex_shader.glsl"), FileUtils.readAssetText("glsl/switch_bitmap_frag_shader.glsl"))
        vertexLocation = GLES20.glGetAttribLocation(program, "aVertex")
        textureCoords1Location = GLES20.glGetAttribLocation(program, "aTextureCoords1")
        textureCoords2Location = GLES20.glGetAttribLocation(program, "aTextureCoords2")
        texture1Location = GLES20.glGetUniformLocation(program, "uTexture1")
        texture2Location = GLES20.glGetUniformLocation(program, "uTexture2")
        mixRatioLocation = GLES20.glGetUniformLocation(program, "uMixRatio")
        texMatrix1Location = GLES20.glGetUniformLocation(program, "uTexMat1")
        texMatrix2Location = GLES20.glGetUniformLocation(program, "uTexMat2")

        // Textures are created here because this callback runs with the GL context current. A
        // recreated surface runs this again and replaces the ids.
        if (bitmaps != null && bitmaps!!.isNotEmpty()) {
            textureIds = IntArray(bitmaps!!.size)
            for (i in bitmaps!!.indices) {
                textureIds!![i] = GlUtils.createTexture(bitmaps!![i])
            }
        }
    }

}
