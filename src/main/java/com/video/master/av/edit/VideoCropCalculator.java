/*
 * Works out the crop placement and output size for a video shown or encoded at a chosen crop
 * ratio. computeCropOffset returns a translation for drawing the video inside a view, and it
 * depends on the scale type and on whether the video is wider or narrower than the target ratio.
 * getOutputSize picks encoder dimensions from the source size, the scale type and two orientation
 * flags, and works in a landscape-normalised frame. It swaps the sizes into that frame before the
 * maths and swaps the result back afterwards. Both methods are static and keep no state.
 */
package com.video.master.av.edit;

import android.graphics.PointF;

import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.utils.CropSize;
import com.video.master.utils.logging.DebugLog;

public class VideoCropCalculator {
    /**
     * Only a positive odd size is rounded up, for example 5 becomes 6. A negative odd value has
     * remainder -1 in Java and is returned unchanged.
     */
    private static int makeEven(int size) {
        return size % 2 == 1 ? size + 1 : size;
    }

    public static PointF computeCropOffset(float videoWidth, float videoHeight, VideoCropRatio videoCropRatio, GPUImageScaleType type, float viewWidth, float viewHeight) {
        float offsetX = 0.0f;
        float offsetY = 0.0f;
        float newRatio;
        // With FIT, only one axis gets an offset: horizontal when the video is relatively narrower
        // than the crop ratio, otherwise vertical.
        if (type == GPUImageScaleType.FIT) {
            if (videoWidth / videoHeight < videoCropRatio.getRatio()) {
                offsetX = (viewWidth - videoWidth) * 0.5f;
            } else {
                offsetY = (viewHeight - videoHeight) * 0.25f;
            }
        } else if (type == GPUImageScaleType.FULL || type == GPUImageScaleType.NONE) {
            float dstHeight;
            float dstWidth;
            float ratio;
            float cropOffsetX;
            // The shorter side of the video sets the crop box, and the other side follows from the
            // ratio. For example, 1920x1080 at ratio 1.0 gives dstWidth 1080 and dstHeight 1080.
            float minDimensions = videoWidth >= videoHeight ? videoHeight : videoWidth;
            if (videoWidth >= videoHeight) {
                dstHeight = minDimensions;
                dstWidth = videoCropRatio.getRatio() * minDimensions;
            } else {
                dstHeight = minDimensions / videoCropRatio.getRatio();
                dstWidth = minDimensions;
            }
            ratio = videoWidth / videoHeight;
            newRatio = videoCropRatio.getRatio();
            // Continuing 1920x1080 at ratio 1.0: the video ratio 1.78 is wider, so cropOffsetX =
            // -(1920-1080)*0.5 = -420, which shifts the frame left to centre the crop.
            if (ratio > newRatio) {
                cropOffsetX = 0.0f - (videoWidth - dstWidth) * 0.5f;
                offsetY = Math.abs((viewHeight - videoHeight) * 0.25f);
            } else {
                cropOffsetX = Math.abs((viewWidth - videoWidth) * 0.5f);
                offsetY = 0.0f - (videoHeight - dstHeight) * 0.25f;
            }
            // When the two ratios are within 0.01, no crop is needed: offsetX stays 0 and the
            // vertical offset is cleared too.
            if (!(Math.abs(newRatio - ratio) <= 0.01d)) {
                offsetX = cropOffsetX;
            } else {
                offsetY = 0.0f;
            }
        }
        return new PointF(offsetX, offsetY);
    }

    public static CropSize getOutputSize(GPUImageScaleType scaleType, VideoCropRatio videoCropRatio, int width, int height, boolean isPortrait, boolean activityIsPortrait) {
        int outputWidth = Math.min(width, height);
        float currentRatio = videoCropRatio.getRatio();
        float oriRatio = ((float) width) * 1.0f / ((float) height);
        int videoCropWidth;
        int videoCropHeight;
        // Each orientation flag inverts the ratio and swaps the working sizes. When both flags are
        // set, the two swaps cancel and the source frame is used as is.
        if (isPortrait) {
            oriRatio = 1.0f / oriRatio;
            videoCropHeight = width;
            videoCropWidth = height;
        } else {
            videoCropWidth = width;
            videoCropHeight = height;
        }
        if (activityIsPortrait) {
            oriRatio = 1.0f / oriRatio;
            int swap = videoCropHeight;
            videoCropHeight = videoCropWidth;
            videoCropWidth = swap;
        }
        // Exact float equality is used here, and this early return gives the source size
        // unswapped, rounded to even.
        if (oriRatio == currentRatio) {
            return new CropSize(makeEven(width), makeEven(height));
        }
        DebugLog.info("video_crop", "getOutputSize: " + videoCropWidth + " : " + videoCropHeight + " : " + oriRatio + " : " + currentRatio + " : " + isPortrait + " : " + activityIsPortrait);
        CropSize cropSize = new CropSize(videoCropWidth, videoCropHeight);
        int outputHeight = videoCropHeight;
        // The FULL branch sizes from the shorter side. For example, 1920x1080 at ratio 1.0:
        // outputWidth starts at 1080, the ratio 1.78 is not below 1.0, so the output is 1080x1080.
        if (scaleType != GPUImageScaleType.FULL) {
            if (scaleType == GPUImageScaleType.FIT) {
                if (oriRatio > currentRatio) {
                    if (videoCropWidth <= videoCropHeight) {
                        outputWidth = videoCropWidth;
                    }
                    outputHeight = (int) (outputWidth / currentRatio);
                } else if (oriRatio < currentRatio) {
                    if (videoCropWidth >= videoCropHeight) {
                        outputWidth = videoCropHeight;
                    }
                    outputHeight = outputWidth;
                    outputWidth = (int) (outputWidth * currentRatio);
                } else {
                    outputWidth = videoCropWidth;
                }
            } else {
                outputWidth = videoCropWidth;
            }
        } else if (!(oriRatio < currentRatio)) {
            outputHeight = outputWidth;
            outputWidth = (int) (outputWidth * currentRatio);
        } else {
            outputHeight = (int) (outputWidth / currentRatio);
        }
        DebugLog.info("video_crop", "getOutputSize: " + outputWidth + " : " + outputHeight);
        // The swaps are undone in reverse order, and sizes are then rounded up to even.
        if (activityIsPortrait) {
            int swap = outputWidth;
            outputWidth = outputHeight;
            outputHeight = swap;
        }
        if (isPortrait) {
            int swap = outputWidth;
            outputWidth = outputHeight;
            outputHeight = swap;
        }
        cropSize.setWidth(makeEven(outputWidth));
        cropSize.setHeight(makeEven(outputHeight));
        return cropSize;
    }
}
