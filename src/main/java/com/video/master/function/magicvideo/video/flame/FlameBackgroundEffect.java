/*
 * Builds a flame effect from two layers. The background is the clip flame_bg.mp4 in the source's
 * magic-file folder, drawn through an AlphaFadeFilter whose image fades in from time 0 to 750 and
 * then out from 750 to 4500. The particle layer is a FlameParticleEffect that gets this effect's
 * source, target size, edit data and region, plus a point count of 450.
 */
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

public class FlameBackgroundEffect
  extends CenterFitEffect
{
  public FlameBackgroundEffect(VideoComposeSource source)
  {
    super(source);
  }
  
  @Override
  public EditMediaItem createEditData()
  {
    String magicFilePath = getSource().getMagicFilePath();
    StringBuilder pathBuilder = new StringBuilder();
    pathBuilder.append(magicFilePath);
    pathBuilder.append("/flame_bg.mp4");
    return new EditMediaItem(pathBuilder.toString());
  }
  
  @Override
  protected BaseFilter applyFilter(GLImageView imageView)
  {
    OverlayFilter overlayFilter = new AlphaFadeFilter();
    FloatAnimation fadeOut = new FloatAnimation();
    fadeOut.setStartValue(1.0F);
    fadeOut.setEndValue(0.0F);
    fadeOut.setStartTime(750L);
    // 9 * 500 = 4500, so the fade-out lasts 3750 and begins exactly where the fade-in ends.
    fadeOut.setEndTime(9 * 500L);
    imageView.addAnimation(fadeOut);
    FloatAnimation fadeIn = new FloatAnimation();
    fadeIn.setEndValue(1.0F);
    fadeIn.setAbsolute(true);
    fadeIn.setStartTime(0L);
    fadeIn.setEndTime(750L);
    imageView.addAnimation(fadeIn);
    overlayFilter.addItem(imageView);
    return overlayFilter;
  }
  
  @Override
  public BaseFilter getFilter()
  {
    VideoComposeSource source = getSource();
    int targetWidth = getTargetWidth();
    int targetHeight = getTargetHeight();
    EditMediaItem editData = getEditData();
    Rect region = getRegion();
    // 900 / 2.0F = 450.0F, which the cast turns into 450 points.
    int pointCount = (int)(900 / 2.0F);
    return new FlameParticleEffect(source, targetWidth, targetHeight, editData, region, pointCount);
  }
}
