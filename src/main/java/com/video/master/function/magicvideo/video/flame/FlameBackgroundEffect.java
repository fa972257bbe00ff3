package com.video.master.function.magicvideo.video.flame;

import android.graphics.Rect;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.magicvideo.video.compose.AlphaFadeFilter;
import com.video.master.function.magicvideo.video.compose.VideoComposeSource;
import com.video.master.function.magicvideo.video.region.CenterFitEffect;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.OverlayFilter;
import com.video.master.gpuimage.animation.FloatAnimation;
import com.video.master.gpuimage.animation.GLImageView;

/**
 * Background layer of the flame effect. It plays flame_bg.mp4 from the magic folder, fitted to the
 * center, and hands the particle drawing to FlameParticleEffect.
 */
public class FlameBackgroundEffect
  extends CenterFitEffect
{
  public FlameBackgroundEffect(VideoComposeSource paramVideoComposeSource)
  {
    super(paramVideoComposeSource);
  }
  
  @Override
  public EditMediaItem createEditData()
  {
    String str = getSource().getMagicFilePath();
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append(str);
    // The folder path is joined with a leading slash, so it is expected to have no trailing slash.
    localStringBuilder.append("/flame_bg.mp4");
    return new EditMediaItem(localStringBuilder.toString());
  }
  
  @Override
  protected BaseFilter applyFilter(GLImageView paramGLImageView)
  {
    // Two animations go on the view: a rise to 1 from 0 to 750 ms, then a fall from 1 to 0 from
    // 750 ms to 4500 ms (9 * 500).
    OverlayFilter localOverlayFilter = new AlphaFadeFilter();
    FloatAnimation localFloatAnimation1 = new FloatAnimation();
    localFloatAnimation1.setStartValue(1.0F);
    localFloatAnimation1.setEndValue(0.0F);
    localFloatAnimation1.setStartTime(750L);
    localFloatAnimation1.setEndTime(9 * 500L);
    paramGLImageView.addAnimation(localFloatAnimation1);
    FloatAnimation localFloatAnimation2 = new FloatAnimation();
    localFloatAnimation2.setEndValue(1.0F);
    // Only this animation is marked absolute, and its start value is left at its default.
    localFloatAnimation2.setAbsolute(true);
    localFloatAnimation2.setStartTime(0L);
    localFloatAnimation2.setEndTime(750L);
    paramGLImageView.addAnimation(localFloatAnimation2);
    localOverlayFilter.addItem(paramGLImageView);
    return localOverlayFilter;
  }
  
  @Override
  public BaseFilter getFilter()
  {
    VideoComposeSource localVideoComposeSource = getSource();
    int i = getTargetWidth();
    int j = getTargetHeight();
    EditMediaItem localEditMediaItem = getEditData();
    Rect localRect = getRegion();
    // 900 / 2.0F = 450. This is passed as the count that FlameParticleEffect returns from
    // getPointCount.
    int k = (int)(900 / 2.0F);
    return new FlameParticleEffect(localVideoComposeSource, i, j, localEditMediaItem, localRect, k);
  }
}
