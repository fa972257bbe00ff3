/*
 * Compiles the particle shaders, caches their uniform and attribute locations, and on draw
 * activates the program and sets the projection and time. The vertex shader hides each point until
 * its appear time, moves it linearly from start to end during its translate window, and ramps
 * alpha from 1 to 0 across its fade window. The fragment shader cuts each point into a disc. init
 * must run with a current GL context before any getter or draw is used.
 */
package com.video.master.function.magicvideo.video.particle;

import android.opengl.GLES20;

import com.video.master.gpuimage.util.GlUtils;

public class ParticleProgram {
    private int programId;
    private int matrixLocation;
    private int timeLocation;
    
    /**
     * The attribute locations below are filled by init; glGetAttribLocation yields -1 for a name
     * the linked program does not use.
     */
    private int startPosLocation;
    private int endPosLocation;
    private int colorLocation;
    private int pointSizeLocation;
    private int translateStartLocation;
    private int translateEndLocation;
    private int fadeStartLocation;
    private int fadeEndLocation;
    private int appearTimeLocation;

    public int getAppearTimeLocation() {
        return appearTimeLocation;
    }

    public int getColorLocation() {
        return colorLocation;
    }

    public int getEndPosLocation() {
        return endPosLocation;
    }

    public int getFadeEndLocation() {
        return fadeEndLocation;
    }

    public int getFadeStartLocation() {
        return fadeStartLocation;
    }

    public int getPointSizeLocation() {
        return pointSizeLocation;
    }

    public int getStartPosLocation() {
        return startPosLocation;
    }

    public int getTranslateEndLocation() {
        return translateEndLocation;
    }

    public int getTranslateStartLocation() {
        return translateStartLocation;
    }

    public void init() {
        // Before u_Time reaches a_appearTime, a point gets size 0 and a position outside the clip
        // volume, so nothing is rasterised. Alpha example: a fade from 2700 to 4700 at u_Time 3700
        // gives 1 - 1000 / 2000 = 0.5.
        String vertexCode =
            "uniform mat4 u_Matrix;\n" +
                "uniform float u_Time;\n" +

                "attribute vec2 a_StartPosition;\n" +
                "attribute vec2 a_EndPosition;\n" +
                "attribute float a_TranslateStartTime;\n" +
                "attribute float a_TranslateEndTime;\n" +
                "attribute float a_appearTime;\n" +
                "attribute vec3 a_Color;\n" +
                "attribute float a_PointSize;\n" +
                "attribute float a_fadeStartTime;\n" +
                "attribute float a_fadeEndTime;\n" +

                "varying vec3 v_Color;\n" +
                "varying float v_alpha;\n" +
                "\n" +
                "void main() {\n" +
                "    v_Color = a_Color;\n" +
                "    if(u_Time < a_appearTime){\n" +
                "        v_alpha = 0.0;\n" +
                "        gl_PointSize = 0.0;\n" +
                "        gl_Position = vec4(2.0, 2.0, 2.0, 1.0);\n" +
                "        return;\n" +
                "    }\n" +
                "    vec2 currentPosition = a_StartPosition;\n" +
                "    if(u_Time >= a_TranslateStartTime && u_Time <= a_TranslateEndTime){\n" +
                "        mediump float animPercent = (u_Time - a_TranslateStartTime) / (a_TranslateEndTime - a_TranslateStartTime);\n" +
                "        currentPosition = a_StartPosition + (a_EndPosition - a_StartPosition) * animPercent;\n" +
                "    }\n" +
                "    if (u_Time >= a_fadeStartTime && u_Time <= a_fadeEndTime){\n" +
                "        v_alpha = 1.0 - (u_Time - a_fadeStartTime) / (a_fadeEndTime - a_fadeStartTime);\n" +
                "    }else if (u_Time > a_fadeEndTime){\n" +
                "        v_alpha = 0.0;\n" +
                "    }else {\n" +
                "        v_alpha = 1.0;\n" +
                "    }\n" +
                "    gl_Position = u_Matrix * vec4(currentPosition, 1.0, 1.0);\n" +
                "    gl_PointSize = a_PointSize;\n" +
                "}";

        // gl_PointCoord runs 0..1 across the point, so fragments more than 0.5 from the centre are
        // discarded; a corner at (0, 0) lies about 0.71 away and is cut, which leaves a round
        // point.
        String fragmentCode =
            "precision mediump float;\n" +
                "varying vec3 v_Color;\n" +
                "varying float v_alpha;\n" +
                "\n" +
                "void main() {\n" +
                "    float xDistance = 0.5 - gl_PointCoord.x;\n" +
                "    float yDistance = 0.5 - gl_PointCoord.y;\n" +
                "    float distanceFromCenter = sqrt(xDistance * xDistance + yDistance * yDistance);\n" +
                "    if (distanceFromCenter > 0.5){\n" +
                "        discard;\n" +
                "    }\n" +
                "    gl_FragColor = v_alpha * vec4(v_Color, 1.0);\n" +
                "}";

        programId = GlUtils.createProgram(vertexCode, fragmentCode);
        // The uniform and attribute names here must match the shader source exactly.
        matrixLocation = GLES20.glGetUniformLocation(programId, "u_Matrix");

        timeLocation = GLES20.glGetUniformLocation(programId, "u_Time");
        colorLocation = GLES20.glGetAttribLocation(programId, "a_Color");
        pointSizeLocation = GLES20.glGetAttribLocation(programId, "a_PointSize");
        startPosLocation = GLES20.glGetAttribLocation(programId, "a_StartPosition");
        endPosLocation = GLES20.glGetAttribLocation(programId, "a_EndPosition");
        translateStartLocation = GLES20.glGetAttribLocation(programId, "a_TranslateStartTime");
        translateEndLocation = GLES20.glGetAttribLocation(programId, "a_TranslateEndTime");
        appearTimeLocation = GLES20.glGetAttribLocation(programId, "a_appearTime");
        fadeStartLocation = GLES20.glGetAttribLocation(programId, "a_fadeStartTime");
        fadeEndLocation = GLES20.glGetAttribLocation(programId, "a_fadeEndTime");
    }

    /**
     * Only activates the program and sets uniforms; the caller then binds attributes and issues
     * the draw call.
     */
    public void draw(float[] matrix, float timestamp) {
        GLES20.glUseProgram(programId);
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0);
        // u_Time is compared against per-vertex times, so both must use the same unit.
        GLES20.glUniform1f(timeLocation, timestamp);
    }
}
