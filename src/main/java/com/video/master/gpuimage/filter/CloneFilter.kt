/*
 * Tiles copies of the central part of the image across the frame. isVertical repeats the image
 * along x and isHorizontal along y: each cell of width 1/cloneCount wraps its coordinate with mod
 * and shifts it to sample the centered slice of the same width. The constructor's flags and count
 * are sent as float uniforms in onPostInit, after onInit has looked up their locations.
 */
package com.video.master.gpuimage.filter

import android.opengl.GLES20

class CloneFilter(
    private val vertical: Boolean,
    private val horizontal: Boolean,
    private val cloneCount: Int
) : BaseFilter(
    "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}",
    FRAGMENT_SHADER
) {

    private var verticalLocation = 0
    private var horizontalLocation = 0
    private var cloneCountLocation = 0

    override fun onInit() {
        super.onInit()
        verticalLocation = GLES20.glGetUniformLocation(program, "isVertical")
        horizontalLocation = GLES20.glGetUniformLocation(program, "isHorizontal")
        cloneCountLocation = GLES20.glGetUniformLocation(program, "cloneCount")
    }

    override fun onPostInit() {
        super.onPostInit()
        // Flags are sent as exactly 1.0 or 0.0 because the shader tests them with == 1.0.
        setUniform1f(verticalLocation, if (vertical) 1.0f else 0.0f)
        setUniform1f(horizontalLocation, if (horizontal) 1.0f else 0.0f)
        setUniform1f(cloneCountLocation, cloneCount.toFloat())
    }

    companion object {
        /**
         * With cloneCount 3, width is 1/3 and start is 1/3, so x = 0.1 samples 0.433 and x = 0.5
         * samples 0.5; every third of the frame shows the middle third. A count of 1 leaves the
         * coordinates unchanged.
         */
        private const val FRAGMENT_SHADER = """
            precision mediump float;
            varying vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform float isVertical;
            uniform float isHorizontal;
            uniform float cloneCount;
            void main() {
                vec4 source = texture2D(inputImageTexture, textureCoordinate);
                float coordX = textureCoordinate.x;
                float coordY = textureCoordinate.y;
                if (isVertical == 1.0) {
                    float startX = (1.0 - 1.0 / cloneCount) / 2.0;
                    float width = 1.0 / cloneCount;
                    coordX = mod(textureCoordinate.x, width) + startX;
                }
                if (isHorizontal == 1.0) {
                    float startY = (1.0 - 1.0 / cloneCount) / 2.0;
                    float height = 1.0 / cloneCount;
                    coordY = mod(textureCoordinate.y, height) + startY;
                }
                gl_FragColor = texture2D(inputImageTexture, vec2(coordX, coordY));
            }
        """
    }
}
