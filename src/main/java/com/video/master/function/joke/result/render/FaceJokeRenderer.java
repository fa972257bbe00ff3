package com.video.master.function.joke.result.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.video.master.function.edit.data.VideoInfo;
import com.video.master.function.joke.entity.FaceJokeResource;
import com.video.master.function.joke.entity.FaceJokeResources;
import com.video.master.function.joke.entity.FaceTransformData;
import com.video.master.function.joke.entity.UserFaceInfo;
import com.video.master.function.joke.helper.FilterFactory;
import com.video.master.function.joke.helper.JokeOffsetFilter;
import com.video.master.function.joke.model.JokeRepository;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.filter.AnimatedRectFilter;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.GPUEmptyFilter;
import com.video.master.gpuimage.filter.OverlayFilter;

import java.util.List;

/**
 * Builds the three layers of a joke video at one output size: the joke video, the user's face
 * moved along the joke's face track, and the joke's subtitle.
 */
public class FaceJokeRenderer {

    private final int outputWidth;
    private final int outputHeight;
    private final VideoInfo videoInfo;
    private final boolean showSubtitle;
    private final FaceJokeResource resource;
    private final UserFaceInfo userFaceInfo;

    public FaceJokeRenderer(int outputWidth, int outputHeight, VideoInfo videoInfo, boolean showSubtitle,
                            FaceJokeResource resource, UserFaceInfo userFaceInfo) {
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        this.videoInfo = videoInfo;
        this.showSubtitle = showSubtitle;
        this.resource = resource;
        this.userFaceInfo = userFaceInfo;
    }

    /**
     * The joke video as it is.
     */
    public BaseFilter createBackgroundFilter() {
        return new GPUEmptyFilter();
    }

    /**
     * The user's face, scaled from video to output pixels and moved frame by frame; without a face
     * (none chosen, or its file unreadable) the video passes through unchanged.
     */
    public BaseFilter createForegroundFilter() {
        Bitmap face = userFaceInfo == null ? null : BitmapFactory.decodeFile(userFaceInfo.getFacePath());
        if (face == null) {
            return new GPUEmptyFilter();
        }
        // The face track is in video pixels. E.g. a 720x1280 video drawn at 360x640 gives 0.5 on
        // both axes.
        float scaleX = outputWidth / (float) videoInfo.getWidth();
        float scaleY = outputHeight / (float) videoInfo.getHeight();
        List<FaceTransformData> frames = resource.getFaceFrames();
        // Done before the animation is built, so the pivots are in place. The list is the
        // resource's cached one, shared with every later call.
        JokeRepository.getInstance().centerOffsets(frames, face);
        GLImageView faceView = FilterFactory.createBitmapFilter(face, scaleX, scaleY);
        faceView.setStartTime(0);
        // Shown for the whole video: from time 0 with no end.
        faceView.setEndTime(Long.MAX_VALUE);
        faceView.setAnimation(new JokeOffsetFilter(frames, scaleX, scaleY, 0, true));
        OverlayFilter faceFilter = new AnimatedRectFilter();
        faceFilter.addItem(faceView);
        return faceFilter;
    }

    /**
     * The subtitle image over the whole frame, or null when it is not shown or the joke has none;
     * FaceJokeResources.addSubFlag tells which.
     */
    public BaseFilter createOverlayFilter() {
        // Set before the early return, so the flag follows every overlay build, shown or not.
        FaceJokeResources.addSubFlag = showSubtitle && resource.getSubtitlePath() != null;
        if (!FaceJokeResources.addSubFlag) {
            return null;
        }
        GLImageView subtitle = FilterFactory.createFileFilter(resource.getSubtitlePath());
        // Stretched to the whole output frame, whatever the image's own size.
        subtitle.setWidth(outputWidth);
        subtitle.setHeight(outputHeight);
        OverlayFilter subtitleFilter = new AnimatedRectFilter();
        subtitleFilter.addItem(subtitle);
        return subtitleFilter;
    }
}
