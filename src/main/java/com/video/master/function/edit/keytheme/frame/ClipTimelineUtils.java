/*
 * Lays out a list of clips on a timeline and turns each clip's bitmap into a full-frame overlay
 * that is shown only during that clip's key time ranges. shiftClipTimes places the clips back to
 * back once, starting from an offset. assignClipRanges instead repeats the whole sequence at every
 * given start time. One of these must run first, because createClipFilter and
 * createClipTransformFilter only copy the clip's key start and end arrays onto a GLImageView or
 * WatermarkBean. Both builders set the overall window to 0..Long.MAX_VALUE, so only the key times
 * limit when the overlay shows.
 */
package com.video.master.function.edit.keytheme.frame;

import com.video.master.av.edit.VideoCropRatio;
import com.video.master.function.edit.animbackground.AnimBackgroundItem;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.watermark.WatermarkBean;
import com.video.master.gpuimage.scale.GPUImageScaleType;

import java.util.List;

public class ClipTimelineUtils {
  /**
   * 从offset开始依次排列这些clip的播放时间
   */
  public static void shiftClipTimes(List<AnimBackgroundItem> clips, long offset) {
    // t is a running cursor that advances by each duration, so the clips are contiguous. With
    // offset 1000 and durations 500 and 300, clip 0 spans 1000–1500 with key end 1499, and clip 1
    // spans 1500–1800 with key end 1800 because it is last.
    long t = offset;
    for (int i = 0; i < clips.size(); i++) {
      AnimBackgroundItem clip = clips.get(i);

      clip.setStartTime(t);

      clip.setEndTime(t + clip.getDuration());

      long[] startTimes = new long[]{clip.getStartTime()};
      // 除最后一个clip外，结束时间减1
      long[] endTimes = new long[]{i == clips.size() - 1 ? clip.getEndTime() : clip.getEndTime() - 1};
      clip.setKeyStartTimes(startTimes);
      clip.setKeyEndTimes(endTimes);
      t += clip.getDuration();
    }
  }

  /**
   * 按各clip在序列中的偏移，为每个起始时间生成clip的开始和结束时间
   */
  public static void assignClipRanges(List<AnimBackgroundItem> clips, long[] repeatTimes) {
    // totalOffset[i] is the sum of the durations of all clips before clip i; an empty list fails
    // here at index 0.
    long[] totalOffset = new long[clips.size()];
    totalOffset[0] = 0;
    for (int i = 1; i < clips.size(); i++) {
      totalOffset[i] = totalOffset[i - 1] + clips.get(i - 1).getDuration();
    }
    for (int i = 0; i < clips.size(); i++) {
      long[] startTimeMillis = new long[repeatTimes.length];
      long[] endTimeMillis = new long[repeatTimes.length];
      // Each clip gets one range per repeat, shifted by its offset within the sequence. With
      // durations 500 and 300 and repeatTimes {0, 5000}, clip 0 gets [0,500] and [5000,5500], and
      // clip 1 gets [500,800] and [5500,5800]. Ends are not reduced by 1 here, and the clips' own
      // start and end times are left untouched.
      for (int time = 0; time < repeatTimes.length; time++) {
        startTimeMillis[time] = repeatTimes[time] + totalOffset[i];
        endTimeMillis[time] = repeatTimes[time] + totalOffset[i] + clips.get(i).getDuration();
      }
      clips.get(i).setKeyStartTimes(startTimeMillis);
      clips.get(i).setKeyEndTimes(endTimeMillis);
    }
  }

  /**
   * 生成按clip时间段显示其图片、铺满整个画面的滤镜
   */
  public static GLImageView createClipFilter(AnimBackgroundItem clip, int width, int height, boolean stretch,
                                             GPUImageScaleType scaleType, VideoCropRatio cropRatio) {
    GLImageView imageView = new GLImageView();
    imageView.setBitmap(clip.getBitmap());

    imageView.getBitmap().getWidth();
    imageView.getBitmap().getHeight();
    // The image fills the whole output from the origin, so the bitmap is stretched to width by
    // height whatever its aspect ratio.
    imageView.setWidth(width);
    imageView.setHeight(height);
    imageView.setPosX(0);
    imageView.setPosY(0);
    imageView.setTimeStamps(clip.getKeyStartTimes());
    imageView.setTimeSpans(clip.getKeyEndTimes());
    imageView.setStartTime(0);
    imageView.setEndTime(Long.MAX_VALUE);
    imageView.setAlpha(1.0f);
    return imageView;
  }

  public static WatermarkBean createClipTransformFilter(AnimBackgroundItem clip, int width, int height, boolean stretch) {
    WatermarkBean transform = new WatermarkBean();
    transform.setBitmap(clip.getBitmap());

    float bitmapWidth = transform.getBitmap().getWidth();
    float bitmapHeight = transform.getBitmap().getHeight();
    float bitmapRatio = bitmapWidth / bitmapHeight;
    int transformWidth = width;
    int transformHeight = height;
    int transformX = 0;
    int transformY = 0;
    // 不拉伸时，按图片比例放大到覆盖画面并居中
    if (!stretch) {
      // The image keeps its aspect ratio and is scaled so that it covers the whole frame.
      if (bitmapRatio > (float) width / height) {
        transformWidth = (int)(height * bitmapRatio);
        transformHeight = height;
        transformX = -(transformWidth - width) / 2;
      } else {
        transformHeight = (int)(width / bitmapRatio);
        transformWidth = width;
        transformY = -(transformHeight - height) / 2;
      }
    }
    transform.setWidth(stretch ? width : transformWidth);
    transform.setHeight(stretch ? height : transformHeight);
    transform.setX(transformX);
    transform.setY(transformY);
    transform.setStartTimes(clip.getKeyStartTimes());
    transform.setEndTimes(clip.getKeyEndTimes());
    transform.setStartTime(0);
    transform.setEndTime(Long.MAX_VALUE);
    return transform;
  }
}
