/*
 * Builds the point-sprite shader pair for the trail particles, caches its uniform and attribute
 * locations, and loads per-frame uniforms. loadProgram has to run first, while the GL context is
 * current; until then the program id and every location stay 0. ParticleBuffer reads the attribute
 * getters to bind its interleaved data. The renderer calls setUniforms each frame before binding
 * and drawing, because that call makes this program current. All motion, size and fade come from
 * u_Time in the vertex shader, so particle data is written once and not rewritten per frame.
 */
package com.video.master.function.magicvideo.video.trail;

import android.opengl.GLES20;

import com.video.master.gpuimage.util.GlUtils;

public class ParticleProgram {
    /**
     * Program handle from GlUtils.createProgram; it is 0 until loadProgram runs.
     */
    private int programId;
    private int matrixLocation;
    private int timeLocation;
    private int endPositionLocation;
    private int translateStartTimeLocation;
    private int translateEndTimeLocation;
    private int startPositionLocation;
    private int colorLocation;
    private int pointSizeLocation;
    private int appearTimeLocation;

    public int getAppearTimeLocation() {
        return appearTimeLocation;
    }

    public int getColorLocation() {
        return colorLocation;
    }

    public int getEndPositionLocation() {
        return endPositionLocation;
    }

    public int getPointSizeLocation() {
        return pointSizeLocation;
    }

    public int getStartPositionLocation() {
        return startPositionLocation;
    }

    public int getTranslateEndTimeLocation() {
        return translateEndTimeLocation;
    }

    public int getTranslateStartTimeLocation() {
        return translateStartTimeLocation;
    }

    /**
     * Besides the easing, the vertex shader grows each point from 14 px to a_PointSize during the
     * 500 ms after a_TranslateStartTime, holds that size for 200 ms, then shrinks it linearly over
     * 300 ms. With a_TranslateStartTime 600 and a_PointSize 30, the size is 30 from u_Time 1100 to
     * 1300 and 15 at 1450. Between appearing and the start of its move, a point sits at
     * a_StartPosition at 14 px.
     */
    public void loadProgram() {
        // Times are in milliseconds and compared with u_Time. Before a_appearTime the vertex
        // returns early, placed outside the clip volume. Movement eases out as 1-(1-t)^20, so
        // about 90% of the distance is covered in the first tenth of the move.
        String vertexShader = ""
                + "uniform mat4 u_Matrix;\n"
                + "uniform float u_Time;  \n"
                + "attribute vec2 a_StartPosition;  \n"
                + "attribute vec2 a_EndPosition;  \n"
                + "attribute float a_TranslateStartTime;  \n"
                + "attribute float a_TranslateEndTime;  \n"
                + "attribute float a_appearTime;  \n"
                + "attribute vec3 a_Color;  \n"
                + "attribute float a_PointSize; \n"
                + "varying vec3 v_Color; \n"
                + "varying float v_alpha; \n"
                + " \n"
                + "void main() {  \n"
                + "    v_Color = a_Color; \n"
                + "    if(u_Time < a_appearTime){  \n"
                + "        v_alpha = 0.0;  \n"
                + "        gl_PointSize = 0.0;  \n"
                + "        gl_Position = vec4(2.0, 2.0, 2.0, 1.0);  \n"
                + "        return;  \n"
                + "    } \n"
                + "    vec2 currentPosition = a_StartPosition; \n"
                + "    float varPointSize = 14.0;\n"
                + "    if(u_Time >= a_TranslateStartTime){ \n"
                + "        mediump float animPercent = (u_Time - a_TranslateStartTime) / (a_TranslateEndTime - a_TranslateStartTime);\n"
                + "        if (animPercent > 1.0){\n"
                + "            animPercent = 1.0;\n"
                + "        }\n"
                + "        animPercent = 1.0 - pow((1.0 - animPercent), 20.0);\n"
                + "        currentPosition = a_StartPosition + (a_EndPosition - a_StartPosition) * animPercent;\n"
                + "        float scaleBigEndTime = a_TranslateStartTime + 500.0;\n"
                + "        if (u_Time <= scaleBigEndTime){\n"
                + "            float sizePercent = (u_Time - a_TranslateStartTime) / 500.0;\n"
                + "            sizePercent = 1.0 - pow((1.0 - sizePercent), 20.0);\n"
                + "            varPointSize = 14.0 + (a_PointSize - 14.0) * sizePercent;\n"
                + "        }else if (u_Time >= scaleBigEndTime + 200.0){\n"
                + "            varPointSize = a_PointSize * (1.0 - (u_Time - scaleBigEndTime - 200.0) / 300.0);\n"
                + "        }else {\n"
                + "            varPointSize = a_PointSize;\n"
                + "        }\n"
                + "    } \n"
                + "    if (u_Time >= 1500.0){\n"
                + "        if (u_Time <= 2000.0){\n"
                + "            v_alpha = 1.0 - (u_Time - 1500.0) / 500.0;\n"
                + "        }else {\n"
                + "            v_alpha = 0.0;\n"
                + "        }\n"
                + "    }else {\n"
                + "        v_alpha = 1.0;\n"
                + "    }\n"
                + "    gl_Position = u_Matrix * vec4(currentPosition, 1.0, 1.0);  \n"
                + "    gl_PointSize = varPointSize; \n"
                + "}";
        // Fragments more than 0.5 from the point centre in gl_PointCoord units are discarded,
        // which turns square points into discs. The whole RGBA is multiplied by v_alpha, so the
        // colour is premultiplied; this matches the GL_ONE, GL_ONE_MINUS_SRC_ALPHA blend the
        // renderer sets. v_alpha is the same for every visible particle: 1 until u_Time 1500,
        // falling linearly to 0 at 2000 (0.5 at 1750), then 0.
        String fragmentShader = "" +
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
        // The queries below need the linked program id; a name that is not an active variable in
        // the linked program gives -1.
        programId = GlUtils.createProgram(vertexShader, fragmentShader);
        matrixLocation = GLES20.glGetUniformLocation(programId, "u_Matrix");
        timeLocation = GLES20.glGetUniformLocation(programId, "u_Time");
        colorLocation = GLES20.glGetAttribLocation(programId, "a_Color");
        pointSizeLocation = GLES20.glGetAttribLocation(programId, "a_PointSize");
        startPositionLocation = GLES20.glGetAttribLocation(programId, "a_StartPosition");
        endPositionLocation = GLES20.glGetAttribLocation(programId, "a_EndPosition");
        translateStartTimeLocation = GLES20.glGetAttribLocation(programId, "a_TranslateStartTime");
        translateEndTimeLocation = GLES20.glGetAttribLocation(programId, "a_TranslateEndTime");
        // The name uses lower-case "appear", unlike the other attributes, and must match the
        // shader declaration exactly.
        appearTimeLocation = GLES20.glGetAttribLocation(programId, "a_appearTime");
    }

    /**
     * Call this each frame before ParticleBuffer.bindAttributes and draw. It makes this program
     * current, so both uniform calls and the later draw apply to it. time is compared directly
     * with the per-particle millisecond times.
     */
    public void setUniforms(float[] matrix, float time) {
        GLES20.glUseProgram(programId);
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0);
        GLES20.glUniform1f(timeLocation, time);
    }
}
