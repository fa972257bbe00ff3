/*
 * Draws flame sprites as animated particles over a region. For each point handed to drawPoint, it
 * makes a FlameParticle with a random texture index from 0 to 7 and a size tied to that index. A
 * KeyframeAnimationFilter then moves the particle along one of eight fixed keyframe tracks, with a
 * start offset taken from its horizontal position. initRender decodes eight PNGs from the source's
 * magic folder into GL textures held in a static array, and renderPoints sets each particle's
 * layer from that array by index. initRender must run before renderPoints so the array holds real
 * texture ids.
 */
package com.video.master.function.magicvideo.video.flame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.opengl.GLES20;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.magicvideo.video.compose.KeyframeAnimationFilter;
import com.video.master.function.magicvideo.video.compose.KeyframePoint;
import com.video.master.function.magicvideo.video.compose.VideoComposeSource;
import com.video.master.function.magicvideo.video.region.BodyPointEffect;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.util.GlUtils;

import java.util.ArrayList;
import java.util.List;

public class FlameParticleEffect
  extends BodyPointEffect
{
  /**
   * Static, so every instance shares it, and a later initRender overwrites the ids. Index i holds
   * the texture made from flame_(i+1).png.
   */
  private static int[] flameTextures = new int[8];
  private int pointCount;
  /**
   * These initializers run after the super constructor returns and before the constructor body, so
   * all eight tracks exist by the time spawnPoints reaches drawPoint.
   */
  private List<KeyframePoint> flameTrack0 = buildTrack0();
  private List<KeyframePoint> flameTrack1 = buildTrack1();
  private List<KeyframePoint> flameTrack2 = buildTrack2();
  private List<KeyframePoint> flameTrack3 = buildTrack3();
  private List<KeyframePoint> flameTrack4 = buildTrack4();
  private List<KeyframePoint> flameTrack5 = buildTrack5();
  private List<KeyframePoint> flameTrack6 = buildTrack6();
  private List<KeyframePoint> flameTrack7 = buildTrack7();
  /**
   * The trim duration cast to int, passed unchanged to every particle's KeyframeAnimationFilter.
   */
  private int totalFrames;
  
  public FlameParticleEffect(VideoComposeSource source, int width, int height, EditMediaItem editData, Rect region, int pointCount)
  {
    super(source, width, height, editData, region);
    this.pointCount = pointCount;
    totalFrames = ((int)editData.getTrimInfo().getDuration());
    // spawnPoints runs after pointCount and totalFrames are set, because getPointCount and
    // drawPoint read them.
    spawnPoints();
  }
  
  /**
   * Eleven keyframes in each track. The fourth argument rises by 20 per keyframe from 0 to 100 and
   * holds at 100 for the last six, the same as in every other track here.
   */
  private List<KeyframePoint> buildTrack0() {
      List<KeyframePoint> keyframePoints = new ArrayList<>();
      keyframePoints.add(new KeyframePoint(420.0f, 196.0f, 16.0f, 0.0f));
      keyframePoints.add(new KeyframePoint(456.338f, 199.647f, 30.6f, 20.0f));
      keyframePoints.add(new KeyframePoint(492.485f, 194.94f, 13.0f, 40.0f));
      keyframePoints.add(new KeyframePoint(525.515f, 179.611f, 0.0f, 60.0f));
      keyframePoints.add(new KeyframePoint(553.354f, 155.993f, -23.0f, 80.0f));
      keyframePoints.add(new KeyframePoint(580.0f, 131.0f, -11.0f, 100.0f));
      keyframePoints.add(new KeyframePoint(615.173f, 113.655f, 11.0f, 100.0f));
      keyframePoints.add(new KeyframePoint(653.828f, 106.463f, 22.0f, 100.0f));
      keyframePoints.add(new KeyframePoint(693.189f, 106.327f, 29.0f, 100.0f));
      keyframePoints.add(new KeyframePoint(732.27f, 111.167f, 34.0f, 100.0f));
      keyframePoints.add(new KeyframePoint(770.616f, 120.131f, 27.0f, 100.0f));
      return keyframePoints;
  }

  private List<KeyframePoint> buildTrack1() {
      List<KeyframePoint> keyframePoints = new ArrayList<>();
      keyframePoints.add(new KeyframePoint(447.774f, 159.645f, -34.2747f, 0.0f));
      keyframePoints.add(new KeyframePoint(460.62f, 128.151f, -23.1319f, 20.0f));
      keyframePoints.add(new KeyframePoint(478.89f, 99.482f, -11.989f, 40.0f));
      keyframePoints.add(new KeyframePoint(502.823f, 75.3611f, 3.32527f, 60.0f));
      keyframePoints.add(new KeyframePoint(531.913f, 57.886f, 20.7253f, 80.0f));
      keyframePoints.add(new KeyframePoint(564.774f, 49.5f, 36.3253f, 100.0f));
      keyframePoints.add(new KeyframePoint(613.781f, 54.1772f, 44.5253f, 100.0f));
      keyframePoints.add(new KeyframePoint(662.421f, 62.6341f, 37.9253f, 100.0f));
      keyframePoints.add(new KeyframePoint(700.447f, 61.3799f, 31.3253f, 100.0f));
      keyframePoints.add(new KeyframePoint(732.267f, 54.91f, 24.7253f, 100.0f));
      keyframePoints.add(new KeyframePoint(762.898f, 44.1467f, 24.7253f, 100.0f));
      return keyframePoints;
  }

  private List<KeyframePoint> buildTrack2() {
      List<KeyframePoint> keyframePoints = new ArrayList<>();
      keyframePoints.add(new KeyframePoint(436.0f, 310.899f, 14.0f, 0.0f));
      keyframePoints.add(new KeyframePoint(468.122f, 291.914f, 3.28571f, 20.0f));
      keyframePoints.add(new KeyframePoint(493.233f, 264.262f, -7.42857f, 40.0f));
      keyframePoints.add(new KeyframePoint(511.363f, 231.536f, -15.5f, 60.0f));
      keyframePoints.add(new KeyframePoint(524.329f, 196.405f, -18.75f, 80.0f));
      keyframePoints.add(new KeyframePoint(533.942f, 160.197f, -15.0f, 100.0f));
      keyframePoints.add(new KeyframePoint(548.71f, 116.965f, -11.25f, 100.0f));
      keyframePoints.add(new KeyframePoint(571.362f, 77.2718f, -7.77778f, 100.0f));
      keyframePoints.add(new KeyframePoint(600.154f, 41.7607f, -4.44444f, 100.0f));
      keyframePoints.add(new KeyframePoint(633.612f, 10.5909f, -1.11111f, 100.0f));
      // Unlike the other tracks, this one ends at a negative y (-15.8029).
      keyframePoints.add(new KeyframePoint(670.942f, -15.8029f, 0.0f, 100.0f));
      return keyframePoints;
  }

  private List<KeyframePoint> buildTrack3() {
      List<KeyframePoint> keyframePoints = new ArrayList<>();
      keyframePoints.add(new KeyframePoint(487.0f, 569.0f, -39.0f, 0.0f));
      keyframePoints.add(new KeyframePoint(515.037f, 523.97f, -29.25f, 20.0f));
      keyframePoints.add(new KeyframePoint(549.013f, 483.256f, -20.0f, 40.0f));
      keyframePoints.add(new KeyframePoint(588.75f, 448.136f, -11.3333f, 60.0f));
      keyframePoints.add(new KeyframePoint(632.004f, 417.382f, -7.0f, 80.0f));
      keyframePoints.add(new KeyframePoint(674.0f, 385.0f, -10.0f, 100.0f));
      keyframePoints.add(new KeyframePoint(699.921f, 358.207f, -18.0f, 100.0f));
      keyframePoints.add(new KeyframePoint(723.084f, 328.989f, -27.0f, 100.0f));
      keyframePoints.add(new KeyframePoint(743.682f, 297.916f, -36.0f, 100.0f));
      keyframePoints.add(new KeyframePoint(761.802f, 265.322f, -42.0f, 100.0f));
      keyframePoints.add(new KeyframePoint(772.291f, 242.778f, -42.0f, 100.0f));
      return keyframePoints;
  }

  private List<KeyframePoint> buildTrack4() {
      List<KeyframePoint> keyframePoints = new ArrayList<>();
      keyframePoints.add(new KeyframePoint(441.266f, 542.355f, 0.0f, 0.0f));
      keyframePoints.add(new KeyframePoint(485.406f, 518.014f, 3.0f, 20.0f));
      keyframePoints.add(new KeyframePoint(522.558f, 483.811f, 0.857143f, 40.0f));
      keyframePoints.add(new KeyframePoint(553.595f, 443.924f, -3.85714f, 60.0f));
      keyframePoints.add(new KeyframePoint(579.67f, 400.61f, -7.0f, 80.0f));
      keyframePoints.add(new KeyframePoint(601.5f, 355.0f, -7.0f, 100.0f));
      keyframePoints.add(new KeyframePoint(625.151f, 307.974f, -7.0f, 100.0f));
      keyframePoints.add(new KeyframePoint(654.414f, 264.215f, -7.0f, 100.0f));
      keyframePoints.add(new KeyframePoint(688.5f, 224.096f, -7.0f, 100.0f));
      keyframePoints.add(new KeyframePoint(726.812f, 187.989f, -7.0f, 100.0f));
      keyframePoints.add(new KeyframePoint(754.731f, 166.717f, -7.0f, 100.0f));
      return keyframePoints;
  }

  private List<KeyframePoint> buildTrack5() {
      List<KeyframePoint> keyframePoints = new ArrayList<>();
      keyframePoints.add(new KeyframePoint(386.735f, 400.573f, -14.0f, 0.0f));
      keyframePoints.add(new KeyframePoint(429.067f, 386.259f, -11.4286f, 20.0f));
      keyframePoints.add(new KeyframePoint(468.518f, 365.232f, -8.85714f, 40.0f));
      keyframePoints.add(new KeyframePoint(504.311f, 338.449f, -14.5f, 60.0f));
      keyframePoints.add(new KeyframePoint(535.597f, 306.509f, -23.0f, 80.0f));
      keyframePoints.add(new KeyframePoint(561.36f, 269.999f, -29.0f, 100.0f));
      keyframePoints.add(new KeyframePoint(592.679f, 222.228f, -27.0f, 100.0f));
      keyframePoints.add(new KeyframePoint(628.762f, 177.947f, -20.0f, 100.0f));
      keyframePoints.add(new KeyframePoint(669.524f, 137.937f, -11.3333f, 100.0f));
      keyframePoints.add(new KeyframePoint(714.816f, 103.149f, -4.5f, 100.0f));
      keyframePoints.add(new KeyframePoint(764.75f, 75.5308f, 0.0f, 100.0f));
      return keyframePoints;
  }

  private List<KeyframePoint> buildTrack6() {
      List<KeyframePoint> keyframePoints = new ArrayList<>();
      keyframePoints.add(new KeyframePoint(472.789f, 678.896f, -13.0f, 0.0f));
      keyframePoints.add(new KeyframePoint(495.981f, 623.357f, -6.4f, 20.0f));
      keyframePoints.add(new KeyframePoint(533.773f, 576.51f, 10.6667f, 40.0f));
      keyframePoints.add(new KeyframePoint(580.359f, 538.605f, 13.3333f, 60.0f));
      keyframePoints.add(new KeyframePoint(622.509f, 496.673f, 0.666667f, 80.0f));
      keyframePoints.add(new KeyframePoint(658.767f, 449.522f, -12.6667f, 100.0f));
      keyframePoints.add(new KeyframePoint(683.089f, 403.784f, -9.4f, 100.0f));
      keyframePoints.add(new KeyframePoint(703.479f, 373.436f, 4.4f, 100.0f));
      keyframePoints.add(new KeyframePoint(728.416f, 346.65f, 5.25f, 100.0f));
      keyframePoints.add(new KeyframePoint(756.09f, 322.683f, 24.0f, 100.0f));
      keyframePoints.add(new KeyframePoint(785.799f, 301.289f, 12.0f, 100.0f));
      return keyframePoints;
  }

  private List<KeyframePoint> buildTrack7() {
      List<KeyframePoint> keyframePoints = new ArrayList<>();
      keyframePoints.add(new KeyframePoint(488.0f, 723.152f, -20.0f, 0.0f));
      keyframePoints.add(new KeyframePoint(514.109f, 691.103f, 2.0f, 20.0f));
      keyframePoints.add(new KeyframePoint(542.22f, 660.79f, 6.2f, 40.0f));
      keyframePoints.add(new KeyframePoint(572.172f, 632.306f, 10.75f, 60.0f));
      keyframePoints.add(new KeyframePoint(604.086f, 606.025f, 16.0f, 80.0f));
      keyframePoints.add(new KeyframePoint(638.5f, 583.152f, 21.25f, 100.0f));
      keyframePoints.add(new KeyframePoint(669.661f, 564.439f, 19.8f, 100.0f));
      keyframePoints.add(new KeyframePoint(699.422f, 543.578f, 15.0f, 100.0f));
      keyframePoints.add(new KeyframePoint(727.126f, 520.066f, 9.75f, 100.0f));
      keyframePoints.add(new KeyframePoint(751.47f, 493.121f, 2.0f, 100.0f));
      // Here the y value rises again (493.121 to 508.152) after falling through the earlier
      // keyframes.
      keyframePoints.add(new KeyframePoint(774.5f, 508.152f, -1.0f, 100.0f));
      return keyframePoints;
  }

  /**
   * Deletes the eight shared ids one glDeleteTextures call at a time, which needs a current GL
   * context. The ids stay in the array afterwards. Any exception thrown in the loop is swallowed
   * and ends it.
   */
  public static void releaseTextures()
  {
    int i = 0;
    try
    {
      for (; i < flameTextures.length; i++)
      {
        int[] textureIds = new int[1];
        textureIds[0] = flameTextures[i];
        GLES20.glDeleteTextures(1, textureIds, 0);
      }
    }
    catch (Exception ignored) {}
  }
  
  // Share of the region's width that lies to the right of the given x.
  private float normalizeX(int x)
  {
    // Example: with bounds.right 500 and width 400, x = 300 gives 200 / 400 = 0.5. A point on the
    // right edge gives 0 and one on the left edge gives 1.
    return (float)(bounds.right - x) / bounds.width();
  }
  
  /**
   * Indexes 1 to 7 map to their own tracks. Index 0, and any value outside 0 to 7, falls to the
   * default, flameTrack0.
   */
  private List<KeyframePoint> getTrack(int textureIndex)
  {
    switch (textureIndex)
    {
    default: 
      return flameTrack0;
    case 7: 
      return flameTrack7;
    case 6: 
      return flameTrack6;
    case 5: 
      return flameTrack5;
    case 4: 
      return flameTrack4;
    case 3: 
      return flameTrack3;
    case 2: 
      return flameTrack2;
    case 1: 
      return flameTrack1;
    }
  }
  
  @Override
  public void drawPoint(int pointX, int pointY, int index)
  {
    // The point is moved 60 to the left. The shifted x feeds both the particle position and the
    // start offset.
    int x = pointX - 60;
    FlameParticle particle = new FlameParticle();
    // Rounding Math.random() * 7 yields 0 to 7, but the end values get half the share. 0 comes
    // only from [0, 0.5) and 7 only from [6.5, 7), so each has a chance of 1/14, while 1 to 6 each
    // get 1/7.
    particle.textureIndex = ((int)Math.round(Math.random() * 7.0D));
    List<KeyframePoint> track = getTrack(particle.textureIndex);
    // Each flame texture has its own size.
    switch (particle.textureIndex)
    {
    case 0: 
      particle.setWidth(69.12F);
      particle.setHeight(54.720005F);
      break;
    case 1: 
      particle.setWidth(53.280003F);
      particle.setHeight(47.520004F);
      break;
    case 2: 
      particle.setWidth(46.08F);
      particle.setHeight(47.520004F);
      break;
    case 3: 
      particle.setWidth(60.000004F);
      particle.setHeight(49.2F);
      break;
    case 4: 
      particle.setWidth(42.0F);
      particle.setHeight(43.2F);
      break;
    case 5: 
      particle.setWidth(58.800003F);
      particle.setHeight(46.800003F);
      break;
    case 6: 
      particle.setWidth(54.000004F);
      particle.setHeight(58.800003F);
      break;
    case 7: 
      particle.setWidth(52.800003F);
      particle.setHeight(57.600002F);
      break;
    default: 
      break;
    }
    particle.setGravity(1.0F);
    float posX = x;
    particle.setPosX(posX);
    float posY = pointY;
    particle.setPosY(posY);
    // The animation start is shifted by the point's horizontal position.
    float offset = normalizeX(x) * 3600.0F;
    // The cast binds before the minus sign, so the offset is truncated and then negated. Example:
    // normalizeX 0.5 gives 1800 and a start of -1800. A point on the left edge gets -3600, one on
    // the right edge gets 0, so offsets span the 3600 passed as the next argument.
    particle.addAnimation(new KeyframeAnimationFilter(track, targetWidth, targetHeight, posX, posY, -(int)offset, 3600, true, totalFrames));
    // Registers the particle with this effect; renderPoints later receives it as a GLImageView.
    addItem(particle);
  }
  
  @Override
  public int getPointCount()
  {
    // The count given to the constructor; FlameBackgroundEffect passes 450.
    return pointCount;
  }
  
  @Override
  public void initRender()
  {
    // BitmapFactory.decodeFile returns null when a file cannot be decoded. The files are read in
    // order, so flame_N lands at index N-1, the same index drawPoint uses for that texture's size
    // and track.
    Bitmap bitmap1 = BitmapFactory.decodeFile(source.getMagicFilePath() + "/flame_1.png");
    Bitmap bitmap2 = BitmapFactory.decodeFile(source.getMagicFilePath() + "/flame_2.png");
    Bitmap bitmap3 = BitmapFactory.decodeFile(source.getMagicFilePath() + "/flame_3.png");
    Bitmap bitmap4 = BitmapFactory.decodeFile(source.getMagicFilePath() + "/flame_4.png");
    Bitmap bitmap5 = BitmapFactory.decodeFile(source.getMagicFilePath() + "/flame_5.png");
    Bitmap bitmap6 = BitmapFactory.decodeFile(source.getMagicFilePath() + "/flame_6.png");
    Bitmap bitmap7 = BitmapFactory.decodeFile(source.getMagicFilePath() + "/flame_7.png");
    Bitmap bitmap8 = BitmapFactory.decodeFile(source.getMagicFilePath() + "/flame_8.png");
    flameTextures[0] = GlUtils.loadBitmapTexture(bitmap1, -1, false);
    flameTextures[1] = GlUtils.loadBitmapTexture(bitmap2, -1, false);
    flameTextures[2] = GlUtils.loadBitmapTexture(bitmap3, -1, false);
    flameTextures[3] = GlUtils.loadBitmapTexture(bitmap4, -1, false);
    flameTextures[4] = GlUtils.loadBitmapTexture(bitmap5, -1, false);
    flameTextures[5] = GlUtils.loadBitmapTexture(bitmap6, -1, false);
    flameTextures[6] = GlUtils.loadBitmapTexture(bitmap7, -1, false);
    flameTextures[7] = GlUtils.loadBitmapTexture(bitmap8, -1, false);
  }
  
  @Override
  public void onDestroy()
  {
    // Frees only this instance's output texture and program. The shared flame textures are left
    // for the static releaseTextures. Setting outputTexture to -1 and programHandle to 0 marks
    // both as gone.
    int[] textureIds = new int[1];
    textureIds[0] = outputTexture;
    GLES20.glDeleteTextures(1, textureIds, 0);
    outputTexture = -1;
    GLES20.glDeleteProgram(getProgram());
    programHandle = 0;
  }
  
  @Override
  public void renderPoints(GLImageView imageView)
  {
    // drawPoint adds only FlameParticle items, so the cast holds for those. The stored index picks
    // the texture id loaded by initRender.
    int i = ((FlameParticle)imageView).textureIndex;
    imageView.setLayer(flameTextures[i]);
  }
  
  /**
   * A GLImageView that also carries the texture index chosen in drawPoint. The enclosing class can
   * read the private field because FlameParticle is nested in it.
   */
  private static class FlameParticle
    extends GLImageView
  {
    private int textureIndex;
  }
}
